/*
 * Flattens sectioned category data, a header list plus one row list per header, into one ListView
 * position space in which each position maps to a (section, row) pair. The constructor builds that
 * mapping once. getCount, getItem, getItemViewType, getView and isEnabled all resolve positions
 * through it. Header paths carry row index -1, so they report view type 0 and are disabled. Rows
 * of section 1 report type 2 and other rows type 1. getView sends each kind to one of three hooks,
 * which subclasses override and which here return convertView unchanged. The mapping is not
 * rebuilt later, so list sizes must stay as they were at construction.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting.Category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.ui.setting.IntPairHolderH;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.LabeledValue;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

public class CategoryBaseAdapter extends BaseAdapter {
    /**
     * Row index that marks a header path; real row indexes start at 0, so it cannot collide with
     * one.
     */
    private static final int NO_INDEX = -1;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;
    private static final int TYPE_SPECIAL_ROW = 2;

    protected Context context;
    protected LayoutInflater inflater;
    protected List<LabeledValue> headers;
    /**
     * Row lists aligned by index with headers: itemGroups.get(i) holds the rows under
     * headers.get(i).
     */
    protected List<List<CategoryItem>> itemGroups;

    /**
     * One entry per visible list position, in display order; first is the section and second the
     * row, or NO_INDEX for the header.
     */
    private List<IntPairHolderH> indexPaths;

    public CategoryBaseAdapter(Context context, List<LabeledValue> headers, List<List<CategoryItem>> rowGroups) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.headers = headers;
        this.itemGroups = rowGroups;
        this.indexPaths = buildIndexPaths(headers, rowGroups);
    }

    /**
     * Each header is followed by its rows. For example, headers [A,B] and rowGroups [[x],[y,z]]
     * give (0,-1),(0,0),(1,-1),(1,0),(1,1), a count of 5. A header with no matching row group gets
     * only its header entry, and row groups beyond the header count are never listed.
     */
    private List<IntPairHolderH> buildIndexPaths(List<LabeledValue> headers, List<List<CategoryItem>> rowGroups) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** getIndexPathList ****");

        List<IntPairHolderH> paths = new ArrayList<>();
        for (int i = 0; i < headers.size(); i++) {
            IntPairHolderH headerIdx = new IntPairHolderH();
            headerIdx.first = i;
            headerIdx.second = NO_INDEX;
            paths.add(headerIdx);

            if (rowGroups.size() > i) {
                List<CategoryItem> items = rowGroups.get(i);
                for (int j = 0; j < items.size(); j++) {
                    IntPairHolderH itemIdx = new IntPairHolderH();
                    itemIdx.first = i;
                    itemIdx.second = j;
                    paths.add(itemIdx);
                }
            }
        }
        return paths;
    }

    private boolean isHeaderPosition(int position) {
        IntPairHolderH indexPath = indexPaths.get(position);
        return isHeaderPath(indexPath);
    }

    private boolean isHeaderPath(IntPairHolderH indexPath) {
        return NO_INDEX == indexPath.second;
    }

    @Override
    public int getCount() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** getCount ****");
        return indexPaths.size();
    }

    @Override
    public Object getItem(int position) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** getItem ****");
        IntPairHolderH indexPath = indexPaths.get(position);
        if (isHeaderPath(indexPath)) {
            return headers.get(indexPath.first);
        }
        List<CategoryItem> items = itemGroups.get(indexPath.first);
        return items.get(indexPath.second);
    }

    @Override
    public long getItemId(int position) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** getItemId ****");
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0, 1 and 2), so the
        // list keeps a separate recycled-view pool for each layout kind.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are tested first because their path has row -1, which the section check below
        // would otherwise treat as a row.
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        }
        IntPairHolderH indexPath = indexPaths.get(position);
        // rows of section 1 use the special row layout
        if (indexPath.first == 1) {
            return TYPE_SPECIAL_ROW;
        } else {
            return TYPE_ROW;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** getView ****");
        IntPairHolderH indexPath = indexPaths.get(position);
        if (isHeaderPath(indexPath)) {
            return getHeaderView(convertView, indexPath.first);
        } else if (indexPath.first == 1) {
            return getSpecialRowView(convertView, indexPath);
        } else {
            return getRowView(convertView, indexPath);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled headers cannot be clicked or selected; rows fall back to the BaseAdapter
        // default.
        if (isHeaderPosition(position)) {
            return false;
        }
        return super.isEnabled(position);
    }

    /**
     * Hook for rows of section 1; subclasses return a bound view, and this default passes
     * convertView through.
     */
    public View getSpecialRowView(View convertView, IntPairHolderH indexPath) {
        return convertView;
    }

    public View getRowView(View convertView, IntPairHolderH indexPath) {
        return convertView;
    }

    /**
     * position here is the header index (the section), not the flat list position.
     */
    public View getHeaderView(View convertView, int position) {
        return convertView;
    }

}
