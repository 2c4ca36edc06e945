/*
 * Shows one category's pages as a two-column grid inside a pull-to-refresh layout. onCreateView
 * reads the category, builds the adapter over the fragment's own items list, sets up click
 * handling, spans and spacing, then asks the presenter to load. The presenter calls back into
 * showItems, which refills that list and redraws it. A refresh gesture is forwarded to the
 * registered hint listener. Between onStart and onStop a scroll listener allows refreshing only
 * while the list is at its top, and item clicks are gated by flags on the hosting
 * CategoryActivity.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.shimen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.CategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.base.BaseFragment;
import jp.norbeza.smartphone.fukuishimbun.model.Shimen;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.widget.SwipeRefreshHintLayout;
import jp.co.kochinews.smartphone.R;

public class ShimenListFragment extends BaseFragment<ShimenPresenter> implements ShimenContract.ShimenView2 {

    /**
     * Shown only when showItems receives an empty list.
     */
    private TextView emptyText;

    public interface OnItemClickListener {
        void onItemClick(View view, Object object);
    }
    public interface OnRefreshHintListener {
        void onRefreshHint(SwipeRefreshLayout refreshView, SwipeRefreshHintLayout view);
    }

    public SwipeRefreshLayout refreshLayout;
    /**
     * With no listener set, onRefreshRequested does nothing with the refresh gesture.
     */
    private OnRefreshHintListener listener;
    /**
     * Kept so that onStop removes the same listener instance that onStart added.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private RecyclerView recyclerView;

    private ShimenAdapter adapter;

    /**
     * Stays "" until onCreateView reads the arguments.
     */
    private String categoryId = "";
    /**
     * The adapter holds this same list instance, so showItems edits it in place and never
     * reassigns the field.
     */
    private List<Object> items = new ArrayList<>();

    public static ShimenListFragment newInstance(Bundle bundle) {
        ShimenListFragment fragment = new ShimenListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets isUpdating on the activity before forwarding, so item taps made while the refresh runs
     * are refused with a snackbar. The cast assumes the host is a CategoryActivity.
     */
    private void onRefreshRequested() {
        if (listener != null) {
            ((CategoryActivity) getActivity()).isUpdating = true;
            listener.onRefreshHint(refreshLayout, null);
        }
    }

    /**
     * An offset of 0 means the list is scrolled to the top. Anywhere else, refresh is disabled so
     * that a downward swipe scrolls the list instead of starting a refresh.
     */
    private void updateRefreshEnabled() {
        if (recyclerView.computeVerticalScrollOffset() == 0) {
            refreshLayout.setEnabled(true);
        } else {
            refreshLayout.setEnabled(false);
        }
    }

    /**
     * Clears and refills the shared list rather than replacing it, then rebinds everything. It
     * needs emptyText and adapter, which onCreateView sets.
     */
    @Override
    public void showItems(List<Object> list) {

        items.clear();
        items.addAll(list);
        if (items.size() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();

    }

    public String getCategoryId() {
        return this.categoryId;
    }

    public void setRefreshHintListener(OnRefreshHintListener listener) {
        this.listener = listener;
    }

    /**
     * Only the presenter is created here. onCreateView later calls presenter.loadArticles, so this
     * method must have run before that.
     */
    @Override
    protected void initViews() {

        presenter = new ShimenPresenter(getContext());
    }

    /**
     * Sets each cell's margins from its adapter view type, with spacing given in pixels.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }
        /**
         * Converts a dimension resource id to whole pixels.
         */
        public SpacingItemDecoration(Context context, int id) {
            this(context.getResources().getDimensionPixelSize(id));
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            // -1: ヘッダー, 1: TOP, 2: 通常項目
            switch (parent.getAdapter().getItemViewType(position)) {
                case -1:
                    // Headers sit flush with both sides and get spacing only below.
                    outRect.set(0, 0, 0, spacing);
                    break;
                case 1:
                    // TOP cells span the full width, with spacing on the left, right and bottom.
                    outRect.set(spacing, 0, spacing, spacing);
                    break;
                case 2:
                    GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                    // Two-column split: with spacing 16, a cell where lp.getSpanIndex() equals lp.getSpanSize() gets
                    // left 8 and right 16, and any other cell gets left 16 and right 8. Integer
                    // division makes an odd spacing of 15 give 7.
                    boolean isStartSpanColumn = lp.getSpanIndex() == lp.getSpanSize();
                    outRect.set(isStartSpanColumn ? spacing / 2 : spacing, 0, isStartSpanColumn ? spacing : spacing / 2, spacing);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onCreateView ****");

        categoryId = getArguments().getString("CATEGORY_ID");
        // An empty id falls back to "001" before it is passed to the adapter and the presenter.
        if (categoryId.equals("")) {
            categoryId = "001";
        }
        DebugLog.debug(DebugLog.getCallerLocation(), "mCategoryId=[" + categoryId + "]");

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.shimen_item_basic_recycler_view, container, false);

        refreshLayout = layout.findViewById(R.id.refresh);

        // プログレスバーの色指定
        switch (FileStorage.getDefaultValue()) {
            // The value from FileStorage picks only the spinner's background colour. The spinner
            // itself is always white.
            case 1:
                refreshLayout.setColorSchemeResources(R.color.white);
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_passport);
                break;
            case 2:
                refreshLayout.setColorSchemeResources(R.color.white);
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_fast);
                break;
            case 3:
                refreshLayout.setColorSchemeResources(R.color.white);
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_dkan);
                break;
            default:
                refreshLayout.setColorSchemeResources(R.color.white);
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorPrimaryDark);
                break;
        }

        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(this::onRefreshRequested);
        // Both views are looked up inside refreshLayout, not the outer layout.
        emptyText = refreshLayout.findViewById(R.id.noitem_text);
        recyclerView = refreshLayout.findViewById(R.id.recycler_view);
        // Passes the same items list that showItems later refills.
        adapter = new ShimenAdapter(this.items, this.categoryId);
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object object) {
                DebugLog.debug(DebugLog.getCallerLocation(), "**** onRecycleViewClickListener ****");

                // データ更新中は処理しない
                if (((CategoryActivity) getActivity()).isUpdating) {
                    Snackbar.make(view, "更新中のため操作できません。", Snackbar.LENGTH_LONG).show();
                    return;
                }

                // The busy flag is set for this handler and cleared at the end of the same call. A
                // tap is refused only while busy is already true.
                if (((CategoryActivity) getActivity()).busy) {
                    DebugLog.error(DebugLog.getCallerLocation(), "Double Click");
                    return;
                } else {
                    ((CategoryActivity) getActivity()).busy = true;
                }

                if (view.getId() == R.id.card_view) {
                    DebugLog.debug(DebugLog.getCallerLocation(), "詳細へ遷移");
                    if (object instanceof Shimen) {
                        Shimen shimen = (Shimen) object;
                        Intent intent = new Intent(getActivity(), ShimenDetailActivity.class);
                        // If the detail screen is already in the task, the activities above it are
                        // cleared and that instance receives the intent.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("WEB_TITLE", shimen.getPaperTitle());
                        intent.putExtra("WEB_URL", shimen.getPaperUrl());

                        // Started from the activity with request code 2, so the result goes to the
                        // activity rather than to this fragment.
                        getActivity().startActivityForResult(intent, 2);

                    }
                }
                ((CategoryActivity) getActivity()).busy = false;
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        // Two columns: normal items take one each, while headers and TOP items take both through
        // the lookup below.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // ヘッダーとTOPは全幅で表示
                int type = getAdapter(ShimenListFragment.this).getItemViewType(position);
                // Headers and TOP items take the span returned by layoutManager.getSpanCount(). Normal items
                // take one of the two columns.
                return type == -1 || type == 1 ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        SpacingItemDecoration decoration = new SpacingItemDecoration(getContext(), R.dimen.shimen_offset);
        recyclerView.addItemDecoration(decoration);
        // Called last because the presenter may call showItems within this call, which needs
        // emptyText and adapter to be ready.
        presenter.loadArticles(false, categoryId);

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The assignment keeps a reference to the listener for removal in onStop.
        refreshLayout.getViewTreeObserver().addOnScrollChangedListener(scrollListener = this::updateRefreshEnabled);
    }

    @Override
    public void onStop() {
        refreshLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onStop();
    }

    /**
     * Lets the span lookup's anonymous class reach the adapter.
     */
    static ShimenAdapter getAdapter(ShimenListFragment fragment) {
        return fragment.adapter;
    }
}
