/*
 * Tab strip and pager are kept in step both ways: a page change reaches setCurrentItem through
 * pageListener, and setCurrentItem called from a tab moves the pager. The adapter holds the
 * indicator position, which setCurrentItem updates before redrawing the tabs. Tab positions are
 * used as page positions, so the adapter must list one tab per page in pager order.
 */
package jp.norbeza.smartphone.fukuishimbun.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

/**
 * Horizontal strip of tabs bound to a ViewPager: the tab of the selected page is marked as the
 * indicator and scrolled into view.
 */
public class RecyclerTabLayout extends RecyclerView {
    private ViewPager viewPager;
    private TabAdapter<?> tabAdapter;
    /**
     * When a swipe selects a page, the pager is already there, so setCurrentItem skips moving it
     * again and only updates the tabs.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrentItem(position, false);
        }
    };

    public RecyclerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in the constructor so the strip lays out horizontally before any adapter is
        // attached.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    public void setUpWithViewPager(ViewPager viewPager) {
        // Unhooking the old pager stops its page changes from moving this strip.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);
    }

    public void setUpWithAdapter(TabAdapter<?> adapter) {
        tabAdapter = adapter;
        // The pager is bound before setCurrentItem reads its current page, so the indicator starts
        // on the page already shown.
        setUpWithViewPager(adapter.getViewPager());
        setAdapter(adapter);
        setCurrentItem(viewPager.getCurrentItem(), false);
    }

    public void setCurrentItem(int position, boolean smoothScroll) {
        // Setting the pager only when it differs avoids re-selecting the page it shows.
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, smoothScroll);
        }
        if (tabAdapter != null) {
            tabAdapter.setCurrentIndicatorPosition(position);
            // Every tab is rebound because both the old and new indicator tabs change; moving from
            // 2 to 5 redraws tabs 0 to count minus one.
            tabAdapter.notifyItemRangeChanged(0, tabAdapter.getItemCount());
        }
        scrollToPosition(position);
    }

    public abstract static class TabAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
        private final ViewPager viewPager;
        /**
         * 0 until setCurrentIndicatorPosition is first called.
         */
        private int currentIndicatorPosition;

        public TabAdapter(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        public ViewPager getViewPager() {
            return viewPager;
        }

        public int getCurrentIndicatorPosition() {
            return currentIndicatorPosition;
        }

        public void setCurrentIndicatorPosition(int currentIndicatorPosition) {
            this.currentIndicatorPosition = currentIndicatorPosition;
        }
    }
}
