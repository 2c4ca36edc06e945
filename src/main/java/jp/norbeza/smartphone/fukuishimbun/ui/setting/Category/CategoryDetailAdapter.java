/*
 * Supplies the concrete row views for the sectioned category settings list. Section 1 rows are
 * title/subtitle rows with an arrow. Other rows are a labelled switch when the item is switchable,
 * or a plain label otherwise, and headers show their label. Toggling a switch updates the
 * in-memory item. It flags the user's menu settings as changed when the new state differs from the
 * state shown at bind time. It then writes the new show flag to the category's Realm record in a
 * transaction. Each row kind keeps its own holder class in the view tag, so a recycled view is
 * reused only when its tag matches the needed layout.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting.Category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import io.realm.Realm;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.IntPairHolderH;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.LabeledValue;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

public class CategoryDetailAdapter extends CategoryBaseAdapter {
    /**
     * Same context as the base class keeps; used here for resource lookups.
     */
    private Context context3;
    /**
     * Same list object the base class holds as itemGroups, so writes through either field affect
     * the same data.
     */
    private List<List<CategoryItem>> rowGroups;

    static class PlainRowHolder {
        TextView label;
    }

    static class DetailRowHolder {
        TextView title;
        TextView subtitle;
        ImageView arrow;
    }

    static class SwitchRowHolder {
        TextView label;
        Switch toggle;
    }

    static class HeaderHolder {
        TextView title;
    }

    public CategoryDetailAdapter(Context context, List<LabeledValue> headers, List<List<CategoryItem>> rowGroups) {
        super(context, headers, rowGroups);
        this.context3 = context;
        this.rowGroups = rowGroups;
    }

    /**
     * Decodes the arrow bitmap into the row's arrow view. If decoding throws, the trace is printed
     * and the view is returned without an image.
     */
    private ImageView createArrowImage(View view) {
        ImageView arrowView = view.findViewById(R.id.allowImage);
        try {
            Bitmap ico = BitmapFactory.decodeResource(context3.getResources(), R.drawable.menu_rightallow_b);
            arrowView.setImageBitmap(ico);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrowView;
    }

    @Override
    public View getSpecialRowView(View view, IntPairHolderH indexPath) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** cellForRowAtIndexPath ****");
        DetailRowHolder holder = null;
        // Only a view tagged with a DetailRowHolder is reused; anything else, including null, is
        // replaced by a freshly inflated layout.
        if (view != null && view.getTag() instanceof DetailRowHolder) {
            holder = (DetailRowHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.setting_category_detail_item3, null);
            holder = new DetailRowHolder();
            holder.title = view.findViewById(R.id.labelTxt1);
            holder.subtitle = view.findViewById(R.id.labelTxt2);
            holder.arrow = this.createArrowImage(view);
            view.setTag(holder);
        }

        List<CategoryItem> rows = rowGroups.get(indexPath.first);
        CategoryItem rowData = rows.get(indexPath.second);
        holder.title.setText(rowData.name);
        holder.subtitle.setText(rowData.summary);
        // The colour is set on every bind, so a reused view always ends up gray.
        holder.subtitle.setTextColor(context3.getResources().getColor(R.color.gray78));

        //全ての行にIDを設定する
        view.setId(indexPath.second);

        return view;
    }

    @Override
    public View getRowView(View view, final IntPairHolderH indexPath) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** cellForRow2AtIndexPath ****");
        List<CategoryItem> rows = rowGroups.get(indexPath.first);
        final CategoryItem rowData = rows.get(indexPath.second);
        DebugLog.debug(DebugLog.getCallerLocation(), "[" + rowData.name + "] rowData.isView=[" + rowData.viewable + "]");

        // Switch rows and plain rows share view type 1, so convertView may carry the other kind's
        // holder. The tag checks below then fall through to inflating the matching layout.
        if (rowData.switchable) {
            SwitchRowHolder holder1 = null;
            if (view != null && view.getTag() instanceof SwitchRowHolder) {
                if (view.getTag() instanceof SwitchRowHolder) {
                    holder1 = (SwitchRowHolder) view.getTag();
                } else {
                    DebugLog.debug(DebugLog.getCallerLocation(), "getClass()=[" + view.getTag().getClass() + "]");
                }
            } else {
                view = inflater.inflate(R.layout.setting_category_detail_item_select, null);
                holder1 = new SwitchRowHolder();
                holder1.label = view.findViewById(R.id.labelTxt);
                Switch toggle = view.findViewById(R.id.toggleSwitch);
                toggle.setSwitchTypeface(Typeface.DEFAULT_BOLD, Typeface.ITALIC);
                holder1.toggle = toggle;

                view.setTag(holder1);
            }

            DebugLog.debug(DebugLog.getCallerLocation(), "rowData.categoryName=[" + rowData.name + "]");
            DebugLog.debug(DebugLog.getCallerLocation(), "rowData.isChecked=[" + rowData.isChecked() + "]");
            DebugLog.debug(DebugLog.getCallerLocation(), "section=[" + indexPath.first + "] row=[" + indexPath.second + "]");
            DebugLog.debug(DebugLog.getCallerLocation(), "rowData.categoryId=[" + rowData.categoryId + "]");

            // Captured at bind time; the listener compares it with the new state so
            // changeMenuEditSettings runs only when they differ. For example, a row bound as
            // checked and switched off gives true != false, so the call is made.
            final boolean wasChecked = rowData.isChecked();
            holder1.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    DebugLog.debug(DebugLog.getCallerLocation(), "**** onCheckedChanged ****");
                    DebugLog.debug(DebugLog.getCallerLocation(), "isChecked=[" + isChecked + "]");

                    List<CategoryItem> rowGroup = rowGroups.get(indexPath.first);
                    rowGroup.set(indexPath.second, rowData);
                    CategoryDetailAdapter.this.itemGroups.set(indexPath.first, rowGroup);
                    // Read back from itemGroups, the same list as rowGroups, so this is rowData
                    // itself; the transaction therefore sees the state set by setChecked just
                    // below.
                    final CategoryItem row = CategoryDetailAdapter.this.itemGroups.get(indexPath.first).get(indexPath.second);
                    DebugLog.debug(DebugLog.getCallerLocation(), "row.isChecked()=[" + row.isChecked() + "]");

                    if (wasChecked != isChecked) {
                        User.getInstance(context3).changeMenuEditSettings();
                    }
                    // Must happen before the transaction, which reads row.isChecked() to decide
                    // the stored show flag.
                    rowData.setChecked(isChecked);

                    // A Realm instance is opened per toggle and closed in finally, even if the
                    // transaction throws. executeTransaction runs the body synchronously on this
                    // thread.
                    Realm realm = Realm.getDefaultInstance();
                    try {
                        realm.executeTransaction(new Realm.Transaction() {

                            @Override
                            public void execute(Realm realm) {
                                CategoryDao.getInstance().getCategoryById(row.categoryId).setShow(row.isChecked());
                            }
                        });
                    } finally {
                        realm.close();
                    }
                }
            });
            holder1.label.setText(rowData.name);
            // The listener is already attached, so if a recycled switch changes state here, the
            // new listener reports that change for this row.
            holder1.toggle.setChecked(rowData.isChecked());
            holder1.toggle.setTag(rowData.categoryId);
        } else {
            PlainRowHolder holder2 = null;
            if (view != null && view.getTag() instanceof PlainRowHolder) {
                if (view.getTag() instanceof PlainRowHolder) {
                    holder2 = (PlainRowHolder) view.getTag();
                } else {
                    DebugLog.debug(DebugLog.getCallerLocation(), "getClass()=[" + view.getTag().getClass() + "]");
                }
            } else {
                view = inflater.inflate(R.layout.setting_category_detail_item_select_non, null);
                holder2 = new PlainRowHolder();
                holder2.label = view.findViewById(R.id.labelTxt);
                view.setTag(holder2);
            }

            if (holder2 != null) {
                holder2.label.setText(rowData.name);
            }
        }
        return view;
    }

    @Override
    public View getHeaderView(View view, int position) {
        HeaderHolder holder = null;
        // Any non-null view is reused and its tag cast to HeaderHolder; this relies on header
        // positions having their own view type, so only header views come back here.
        if (view == null) {
            view = inflater.inflate(R.layout.setting_category_detail_item_header, null);
            holder = new HeaderHolder();
            holder.title = view.findViewById(R.id.titleTxt);
            view.setTag(holder);
        } else {
            holder = (HeaderHolder) view.getTag();
        }
        // position is the section index passed from getView, which is valid for headers.
        LabeledValue header = headers.get(position);
        holder.title.setText(header.label);
        return view;
    }

}
