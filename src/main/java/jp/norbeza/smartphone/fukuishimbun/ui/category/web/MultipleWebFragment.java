/*
 * Hosts a ViewPager of web pages for one tab's sub-categories, with a RecyclerTabLayout strip kept
 * in step with the pager. onCreateView inflates the layout, builds the pager and adapter in
 * setupPager, and then loadTabItems reads the tab index from the arguments, fetches that tab's
 * sub-items from TabItemDao and hands them to the adapter. Child pages report touch state through
 * TouchInterceptListener, which switches whether the pager may take horizontal swipes. Each page
 * that becomes primary turns pager touch back on.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.realm.TabItemDao;
import jp.norbeza.smartphone.fukuishimbun.service.response.Sub;
import jp.norbeza.smartphone.fukuishimbun.service.response.TabItem;
import jp.norbeza.smartphone.fukuishimbun.ui.category.CategoryTabAdapter;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.CustomViewpager;
import jp.norbeza.smartphone.fukuishimbun.widget.RecyclerTabLayout;
import jp.norbeza.smartphone.fukuishimbun.widget.ScrollControlledWebView;
import jp.co.kochinews.smartphone.R;
import lombok.AccessLevel;
import lombok.Getter;

public class MultipleWebFragment extends Fragment {
    /**
     * Lombok makes private getters for the pager and adapter, which the anonymous listener and
     * adapter subclass below call.
     */
    @Getter(AccessLevel.PRIVATE)
    private CustomViewpager viewPager;
    @Getter(AccessLevel.PRIVATE)
    private CategoryPagerAdapter pagerAdapter;

    /**
     * Starts empty and is passed to the adapter as is; the pages shown come from the
     * sub-categories set in loadTabItems.
     */
    private final List<Category> categories = new ArrayList<>();


    private RecyclerTabLayout tabLayout;


    private void initViews(View view) {
        viewPager = view.findViewById(R.id.MultipleFragment_viewpager);
        tabLayout = view.findViewById(R.id.recycler_tab_layout);
        setupPager();
    }

    /**
     * Needs pagerAdapter and tabLayout, so it must run after initViews. With no arguments or no
     * stored tab items, nothing is set and the pager stays as built.
     */
    private void loadTabItems() {

        if (getArguments() != null) {
            // Falls back to the first tab, index 0, when the key is absent. The value is used
            // directly as a list index, so it must lie between 0 and size minus 1.
            int tabNumber = getArguments().getInt("TAB_ITEM_ID", 0);
            TabItemDao tabItemDao = TabItemDao.getInstance();
            List<TabItem> tabItems = tabItemDao.getTabItemList();
            if (tabItems != null && tabItems.size() > 0) {
                TabItem tabItem = tabItems.get(tabNumber);
                RealmList<Sub> listSubItem = tabItem.getListSubItem();
                // A tab with an empty sub-item list leaves the adapter unchanged.
                if (listSubItem.size() > 0) {
                    pagerAdapter.setSubCategories(listSubItem);
                    pagerAdapter.notifyDataSetChanged();
                    // Moves the tab strip back to the first sub-category after the adapter has new
                    // data.
                    tabLayout.setCurrentItem(0, true);
                }
            }
        }
    }


    /**
     * Keeps the given bundle as the fragment arguments, which loadTabItems reads later for
     * TAB_ITEM_ID.
     */
    public static MultipleWebFragment newInstance(Bundle args) {
        MultipleWebFragment fragment = new MultipleWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupPager() {
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), categories
                , getContext()
                , new TouchInterceptListener() {
            @Override
            public void onTouchInterceptChanged(String status) {
                if (status.equals(ScrollControlledWebView.HORIZONTAL_BOUNDARY_REACHED))
                    getViewPager().requestDisallowInterceptTouchEvent(false);
                else if (status.equals(ScrollControlledWebView.WEB_VIEW_HAS_FOCUS))
                    getViewPager().requestDisallowInterceptTouchEvent(true);
            }
        }) {
            // Turns pager touch back on each time a page becomes the current one, so a disabled
            // state does not carry over to the next page.
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                DebugLog.debug(DebugLog.getCallerLocation(), "**** setPrimaryItem ****");
                DebugLog.debug(DebugLog.getCallerLocation(), "position=[" + position + "]");
                super.setPrimaryItem(container, position, object);
                getViewPager().setTouchDisabled(false);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one alive, so their web views are not
        // rebuilt on nearby swipes.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                DebugLog.debug(DebugLog.getCallerLocation(), "Category title number == " + getPagerAdapter().getPageTitle(position));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The strip is tied to the pager first and then gets its adapter, which also holds the
        // same pager.
        tabLayout.setUpWithViewPager(viewPager);
        tabLayout.setUpWithAdapter(new CategoryTabAdapter(getActivity(), viewPager));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multiple_webview, container, false);
        // initViews must come first, because loadTabItems uses the adapter and tab layout it
        // creates.
        initViews(view);
        loadTabItems();
        return view;
    }

    @Override
    public void onDestroy() {
        DebugLog.debug(DebugLog.getCallerLocation(), "*****onDestroy*****");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        DebugLog.debug(DebugLog.getCallerLocation(), "*****onDestroyView*****");
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.debug("queryClass", getClass().getName());
    }

    @Override
    public void onStop() {
        DebugLog.debug(DebugLog.getCallerLocation(), "*****OnStop*****");
        super.onStop();
    }

    /**
     * The channel from pages to this fragment for the touch statuses handled in setupPager.
     */
    public interface TouchInterceptListener {
        void onTouchInterceptChanged(String status);
    }

}
