/*
 * Shows a flat list of category names, each with an arrow that is visible only for child items.
 * The adapter renders rows only and has no click or toggle handling. getCount and getItem read
 * directly from the given item list. A recycled view is reused when its tag is a RowHolder;
 * otherwise a fresh layout is inflated and its holder stored in the tag.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting.Category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

public class CategoryTextAdapter extends ArrayAdapter<CategoryItem> {
    private Context context;
    private LayoutInflater inflater;
    private List<CategoryItem> items;
    private int selectIndex;

    static class RowHolder {
        TextView label;
        ImageView arrow;
    }

    public CategoryTextAdapter(Context context, List<CategoryItem> items, int selectIndex) {
        // The layout id given to super is not used for rows, because getView inflates its own
        // layout.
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
        return buildRow(convertView, position);
    }

    private View buildRow(View view, int position) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** cellForRowSetting1AtIndexPath ****");

        RowHolder holder = null;
        CategoryItem rowData = items.get(position);
        // Only a view carrying a RowHolder is reused; any other or null view is replaced.
        if (view != null && view.getTag() instanceof RowHolder) {
            holder = (RowHolder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.setting_category_detail_item2, null);
            holder = new RowHolder();
            holder.label = (TextView) view.findViewById(R.id.labelTxt);
            holder.arrow = this.createArrowImage(view);
            view.setTag(holder);
        }
        // INVISIBLE keeps the arrow's space, so labels line up whether or not the arrow shows.
        if (rowData.child) {
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setVisibility(View.INVISIBLE);
        }

        holder.label.setText(rowData.name);
        return view;
    }

    /**
     * Loads the arrow bitmap centered without scaling. If decoding throws, the trace is printed
     * and the view stays without an image.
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
