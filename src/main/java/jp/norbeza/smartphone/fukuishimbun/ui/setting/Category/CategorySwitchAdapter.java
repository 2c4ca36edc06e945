/*
 * Shows a flat list of category switches used to pick the category for one slot of the user's
 * category list. Each row has a label, a switch bound to the item's checked state, and an arrow
 * that is visible only for child items. Turning a switch on stores the row's category id in slot
 * selectIndex, then unchecks every in-memory item and marks this one checked. Turning one off
 * resets the slot to "0" only while the slot still holds this row's id. The list is saved, a
 * refresh is requested, and the menu settings are flagged as changed when the state differs from
 * the state at bind time.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting.Category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

public class CategorySwitchAdapter extends ArrayAdapter<CategoryItem> {
    private Context context;
    private LayoutInflater inflater;
    private List<CategoryItem> items;
    /**
     * Slot in the user's category list that this screen edits; the listener touches only slots 0
     * to 2, so other values change nothing.
     */
    private int selectIndex;

    static class SwitchHolder {
        TextView label;
        Switch toggle;
        ImageView arrow;
    }

    public CategorySwitchAdapter(Context context, List<CategoryItem> items, int selectIndex) {
        // The layout id given to super is not used for rows, because getView builds its own views;
        // getCount and getItem read from items instead of the superclass's storage.
        super(context, R.layout.setting_category_detail_item1);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.selectIndex = selectIndex;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CategoryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildSwitchRow(convertView, position);
    }

    private View buildSwitchRow(View view, final int position) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** cellForRowSetting1AtIndexPath ****");

        SwitchHolder holder = null;
        final CategoryItem rowData = items.get(position);
        DebugLog.debug(DebugLog.getCallerLocation(), "rowData categoryName=[" + rowData.name + "] categoryId=[" + rowData.categoryId
                + "] isChild=[" + rowData.child + "] isChecked=[" + rowData.isChecked() + "]");
        // Reuses only a view tagged with a SwitchHolder; otherwise a fresh switch row is inflated
        // and its holder attached.
        if (view != null && view.getTag() instanceof SwitchHolder) {
            holder = (SwitchHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.setting_category_detail_item_select2, null);
            holder = new SwitchHolder();
            holder.label = view.findViewById(R.id.labelTxt);
            Switch toggle = view.findViewById(R.id.toggleSwitch);
            toggle.setSwitchTypeface(Typeface.DEFAULT_BOLD, Typeface.ITALIC);
            holder.toggle = toggle;
            holder.arrow = this.createArrowImage(view);

            view.setTag(holder);
        }
        // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without it line up.
        if (rowData.child) {
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setVisibility(View.INVISIBLE);
        }

        // State at bind time; compared with the new state below so the settings-changed flag is
        // raised only on a real change.
        final boolean wasChecked = rowData.isChecked();
        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugLog.debug(DebugLog.getCallerLocation(), "**** onCheckedChanged ****");
                // A missing list starts as an empty list.
                ArrayList<String> mc = User.getInstance(context).getMyCategorys();
                if (mc == null) {
                    mc = new ArrayList<>();
                }

                DebugLog.debug(DebugLog.getCallerLocation(), "mSelectIndex=[" + selectIndex + "]");
                DebugLog.debug(DebugLog.getCallerLocation(), "buttonView.getTag()=[" + buttonView.getTag() + "]");
                // Acts only when n equals selectIndex. For example, with selectIndex 1, turning on
                // a switch tagged "A" sets slot 1 to "A". Turning it off later while slot 1 is "A"
                // sets slot 1 to "0", but leaves slot 1 unchanged if it holds another id.
                for (int n = 0; n < 3; n++) {
                    if (n == selectIndex) {
                        DebugLog.debug(DebugLog.getCallerLocation(), "isChecked=[" + isChecked + "]");
                        if (isChecked) {
                            // The tag is the row's categoryId, set on the switch at bind time.
                            mc.set(n, (String) buttonView.getTag());
                        } else {
                            String cid = (String) buttonView.getTag();
                            String j = mc.get(n);
                            // An empty slot is left as is.
                            if (!"".equals(j)) {
                                if (j.equals(cid)) {
                                    mc.set(n, "0");
                                }
                            }
                        }
                    }
                }
                // The list is saved before the in-memory items are updated.
                User.getInstance(context).setMyCategorys(mc);
                // The redraw this requests happens after the listener returns, so rebound rows
                // pick up the checked states set below.
                CategorySwitchAdapter.this.notifyDataSetChanged();
                if (wasChecked != isChecked) {
                    User.getInstance(context).changeMenuEditSettings();
                }

                //switch系トグル選択時処理
                if (isChecked) {
                    // Clearing every item before checking this one leaves only this item checked
                    // after a switch is turned on; turning one off clears just this row.
                    for (int n = 0; n < CategorySwitchAdapter.this.items.size(); n++) {
                        CategorySwitchAdapter.this.items.get(n).setChecked(false);
                    }
                }
                rowData.setChecked(isChecked);
                CategorySwitchAdapter.this.items.set(position, rowData);
            }
        });

        holder.label.setText(rowData.name);
        holder.toggle.setTag(rowData.categoryId);
        // Listener and tag are set first, so a state change here runs the new listener with this
        // row's id.
        holder.toggle.setChecked(rowData.isChecked());

        return view;

    }

    /**
     * Loads the arrow bitmap centered without scaling. If decoding throws, the trace is printed
     * and the view is returned without an image.
     */
    private ImageView createArrowImage(View view) {
        ImageView arrowView = view.findViewById(R.id.allowImage);
        try {
            Bitmap ico = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_rightallow_b);
            arrowView.setScaleType(ImageView.ScaleType.CENTER);
            arrowView.setImageBitmap(ico);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrowView;
    }

}
