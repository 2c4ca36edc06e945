/*
 * Flattens a list of groups and their per-group child lists into one ListView sequence, where each
 * group header is followed by its children. The constructor builds a list of (group, row) index
 * pairs once. Every adapter call maps its position through that list, and a row of -1 marks a
 * header. Subclasses supply the real views by overriding getHeaderView and getItemView, which here
 * just return the recycled view. The index list is never rebuilt, so later changes to the lists
 * passed in do not change the count or the positions.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting.Area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.ui.setting.IntPairHolderH;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

public class GroupedAdapter extends BaseAdapter {
    // Row index that marks a group header in the flattened index list
    private static final int NO_ROW = -1;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    protected Context context;
    protected List<List<AreaItem>> children;
    protected List<AreaGroup> groups;
    private List<IntPairHolderH> indexPaths;
    protected LayoutInflater inflater;

    private boolean isHeaderPosition(int iPos) {
        return isHeader(indexPaths.get(iPos));
    }

    private boolean isHeader(IntPairHolderH intPairHolderH) {
        return NO_ROW == intPairHolderH.second;
    }

    /**
     * Adds a header entry for each group, then one entry per child when children has a list at
     * that index; a group beyond children's size gets only its header. Example: groups [A, B] with
     * children [[x, y]] gives (0,-1), (0,0), (0,1), (1,-1), so getCount is 4.
     */
    private List<IntPairHolderH> buildIndexPaths(List<AreaGroup> groups, List<List<AreaItem>> children) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** getIndexPathList ****");
        List<IntPairHolderH> paths = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            IntPairHolderH headerPath = new IntPairHolderH();
            headerPath.first = i;
            headerPath.second = NO_ROW;
            paths.add(headerPath);
            if (children.size() > i) {
                List<AreaItem> groupChildren = children.get(i);
                for (int childIndex = 0; childIndex < groupChildren.size(); childIndex++) {
                    IntPairHolderH childPath = new IntPairHolderH();
                    childPath.first = i;
                    childPath.second = childIndex;
                    paths.add(childPath);
                }
            }
        }
        return paths;
    }

    public int getCount() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** getCount ****");
        return this.indexPaths.size();
    }

    /**
     * Returns the AreaGroup at header positions and the child element otherwise, so callers must
     * check which type they received.
     */
    public Object getItem(int iPos) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** getItem ****");
        IntPairHolderH intPairHolderH = this.indexPaths.get(iPos);
        return isHeader(intPairHolderH) ? this.groups.get(intPairHolderH.first) : this.children.get(intPairHolderH.first).get(intPairHolderH.second);
    }

    public long getItemId(int iPos) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** getItemId ****");
        return (long) iPos;
    }

    /**
     * Two types, matching TYPE_HEADER and TYPE_ITEM, let the ListView recycle header rows and item
     * rows separately.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int iPos) {
        // Values must stay between 0 and getViewTypeCount()-1.
        return isHeaderPosition(iPos) ? TYPE_HEADER : TYPE_ITEM;
    }

    public View getView(int iPos, View convertView, ViewGroup parent) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** getView ****");
        IntPairHolderH intPairHolderH = this.indexPaths.get(iPos);
        // A header view gets only the group index, while an item view gets the whole pair so it
        // can look up children.get(first).get(second).
        return isHeader(intPairHolderH) ? getHeaderView(convertView, intPairHolderH.first, parent) : getItemView(convertView, intPairHolderH, parent);
    }

    public View getHeaderView(View convertView, int iPos, ViewGroup parent) {
        return convertView;
    }

    public View getItemView(View convertView, IntPairHolderH intPairHolderH, ViewGroup parent) {
        return convertView;
    }

    /**
     * Header rows are disabled so they cannot be clicked or selected; item rows keep the default
     * behaviour.
     */
    public boolean isEnabled(int iPos) {
        return isHeaderPosition(iPos) ? false : super.isEnabled(iPos);
    }

    public GroupedAdapter(Context context, List<AreaGroup> groups, List<List<AreaItem>> children) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.children = children;
        // Built last, from the parameters, after groups and children are assigned; getCount and
        // every position lookup depend on it.
        this.indexPaths = buildIndexPaths(groups, children);
    }
}
