/*
 * Supplies the category pager with one fragment per page, repeating the category list
 * PAGE_MULTIPLIER times so the pager appears to loop in both directions. Each absolute page maps
 * to a category by position modulo the list size. getItem picks a fragment type in a fixed order:
 * the category's flag, a purchase-code lookup, its id, and finally whether it has a URL. Every
 * fragment gets a refresh listener that ends in CategoryActivity.onRefreshRequested, so the
 * context must be that activity. The categories list is replaced in place by refreshCategories and
 * setSubCategories, and a later notifyDataSetChanged rebuilds every page because getItemPosition
 * always answers POSITION_NONE.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.CategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.constant.AppConstants;
import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.service.response.Sub;
import jp.norbeza.smartphone.fukuishimbun.ui.category.TopCategory.TopCategoryFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent.CategoryArticleFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent.CategoryArticleFragment2;
import jp.norbeza.smartphone.fukuishimbun.ui.category.clipping.ClippingFragment2;
import jp.norbeza.smartphone.fukuishimbun.ui.category.flash.FlashNewsFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.category.gallery.PhotoGalleryFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.category.loco.LocoCategoryFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.category.shimen.ShimenListFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow.SlideShowFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.category.web.MultipleWebFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.category.web.CategoryWebFragment;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.SwipeRefreshHintLayout;

public class CategoryPagerAdapter2 extends FragmentStatePagerAdapter {

    /**
     * Held by reference, not copied: setSubCategories and refreshCategories clear and refill this
     * same list, so the list given to the constructor and the one getCategories returns change
     * along with it.
     */
    private List<Category> categories;
    /**
     * Scratch list that refreshCategories refills from the database before copying it into
     * categories; it starts empty.
     */
    private List<Category> pendingCategories = new ArrayList<Category>();
    private Context context;
    private MultipleWebFragment.TouchInterceptListener listener;

    /**
     * Number of times the category list repeats in the page count. It is even, so size *
     * PAGE_MULTIPLIER / 2 is always the exact middle; with 5 categories there are 1500 pages and
     * the middle start is 750.
     */
    private static final int PAGE_MULTIPLIER = 300;

    public CategoryPagerAdapter2(FragmentManager manager, List<Category> categories, Context context) {
        super(manager);
        this.categories = categories;
        this.context = context;
    }

    public CategoryPagerAdapter2(FragmentManager manager, List<Category> categories, Context context, MultipleWebFragment.TouchInterceptListener listener) {
        super(manager);
        this.categories = categories;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Answering POSITION_NONE for every fragment makes each notifyDataSetChanged destroy and
     * recreate all live pages, so no page keeps showing a category that was replaced in the list.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    /**
     * Title for an absolute page, wrapped by modulo. It returns null for an empty list or on any
     * exception, and CategoryTabAdapter stops binding a tab whose title is null.
     */
    private String getCategoryName(int position) {
        try {
            if (categories.size() == 0) return null;
            return categories.get(position % categories.size()).getName();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * All of the refresh helpers below do the same thing: cast the context to CategoryActivity and
     * forward the SwipeRefreshLayout. The hint layout argument, where present, is not passed on. A
     * context of any other type throws ClassCastException when a refresh fires.
     */
    private void refreshTopCategory(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshHintLayout swipeRefreshHintLayout) {
        ((CategoryActivity) context).onRefreshRequested(swipeRefreshLayout);
    }

    private void refreshTopicCategory(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshHintLayout swipeRefreshHintLayout) {
        ((CategoryActivity) context).onRefreshRequested(swipeRefreshLayout);
    }

    private void refreshLocoCategory(SwipeRefreshLayout swipeRefreshLayout) {
        ((CategoryActivity) context).onRefreshRequested(swipeRefreshLayout);
    }

    private void refreshFlashCategory(SwipeRefreshLayout swipeRefreshLayout) {
        ((CategoryActivity) context).onRefreshRequested(swipeRefreshLayout);
    }

    private void refreshWebCategory(SwipeRefreshLayout swipeRefreshLayout) {
        ((CategoryActivity) context).onRefreshRequested(swipeRefreshLayout);
    }

    private void refreshClippingCategory(SwipeRefreshLayout swipeRefreshLayout) {
        ((CategoryActivity) context).onRefreshRequested(swipeRefreshLayout);
    }

    private void refreshFlashTabCategory(SwipeRefreshLayout swipeRefreshLayout) {
        ((CategoryActivity) context).onRefreshRequested(swipeRefreshLayout);
    }

    private void refreshWebTabCategory(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshHintLayout swipeRefreshHintLayout) {
        ((CategoryActivity) context).onRefreshRequested(swipeRefreshLayout);
    }

    private void refreshBasicCategory(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshHintLayout swipeRefreshHintLayout) {
        ((CategoryActivity) context).onRefreshRequested(swipeRefreshLayout);
    }

    private void refreshContentCategory(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshHintLayout swipeRefreshHintLayout) {
        ((CategoryActivity) context).onRefreshRequested(swipeRefreshLayout);
    }

    private void refreshGalleryCategory(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshHintLayout swipeRefreshHintLayout) {
        ((CategoryActivity) context).onRefreshRequested(swipeRefreshLayout);
    }

    private void refreshSlideshowCategory(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshHintLayout swipeRefreshHintLayout) {
        ((CategoryActivity) context).onRefreshRequested(swipeRefreshLayout);
    }

    private void refreshGokutoraCategory(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshHintLayout swipeRefreshHintLayout) {
        ((CategoryActivity) context).onRefreshRequested(swipeRefreshLayout);
    }

    /**
     * Returns a slideshow for ids found in AppConstants.PURCHASE_CODES_ARRAY, a photo gallery for
     * id 43000000, and null for every other id, so that getItem falls through to its id switch.
     * These bundles carry only CATEGORY_ID, without the category name.
     */
    private Fragment createFragment(String id) {
        Fragment fragment = null;
        String[] array = AppConstants.PURCHASE_CODES_ARRAY;
        List<String> list = Arrays.asList(array);
        if (list.contains(id) != true) {
            Bundle bundle = new Bundle();
            bundle.putString("CATEGORY_ID", id);
            DebugLog.debug(DebugLog.getCallerLocation(), "*** GokutoraCate " + id);
            if ("43000000".equals(id)){
                fragment = new PhotoGalleryFragment();
                fragment.setArguments(bundle);
                PhotoGalleryFragment photoGalleryFragment = (PhotoGalleryFragment) fragment;
                photoGalleryFragment.setRefreshListener(new PhotoGalleryFragment.OnRefreshListener() {
                    @Override
                    public void onRefresh(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshHintLayout swipeRefreshHintLayout) {
                        refreshGalleryCategory(swipeRefreshLayout, swipeRefreshHintLayout);
                    }
                });
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("CATEGORY_ID", id);
            fragment = SlideShowFragment.newInstance(bundle);
            SlideShowFragment slideShowFragment = (SlideShowFragment) fragment;
            slideShowFragment.setRefreshListener((swipeRefreshLayout, swipeRefreshHintLayout) -> refreshGokutoraCategory(swipeRefreshLayout, swipeRefreshHintLayout));
        }
        return fragment;
    }

    /**
     * Reloads the shown categories into pendingCategories and copies them over categories only
     * when at least one was found, so an empty or failed load keeps the current tabs. It does not
     * call notifyDataSetChanged, so the pager only rebuilds its pages once something notifies it.
     */
    public void refreshCategories() {
        if (pendingCategories == null) return;
        loadShowedCategories(pendingCategories);
        if (pendingCategories.size() > 0) {
            categories.clear();
            categories.addAll(pendingCategories);
        }
    }

    /**
     * Clears the given list and fills it with the categories CategoryDao reports as shown, keeping
     * only non-null entries whose URL is empty. The parameter shadows the field, so this changes
     * whichever list is passed in, not necessarily categories. If the DAO returns null, the list
     * stays empty.
     */
    public void loadShowedCategories(List<Category> categories) {
        if (categories == null) return;
        if (categories.size() > 0) {
            categories.clear();
        }
        int prevCount = categories.size();
        CategoryDao categoryDao = new CategoryDao();
        List<Category> categoryList = categoryDao.getShowedCategory();
        if (categoryList == null) return;
        List<Category> webCategoryList = new ArrayList<Category>();
        for (int j = 0; j < categoryList.size(); j++) {
            Category category = categoryList.get(j);
            if (category != null && category.getUrl().isEmpty()) {
                webCategoryList.add(category);
            }
        }
        categories.addAll(webCategoryList);
    }

    /**
     * Uses the same modulo mapping as the page title and returns null for an empty list; with 5
     * categories, page 752 maps to index 752 % 5 = 2.
     */
    public String getCategoryId(int position) {
        if (categories.size() == 0) return null;
        return categories.get(position % categories.size()).getId();
    }

    /**
     * Absolute page for category index position within the middle cycle, which leaves about half
     * the pages to scroll in each direction. With 5 categories, getStartPosition(2) is 5 * 300 / 2
     * + 2 = 752.
     */
    public int getStartPosition(int position) {
        return categories.size() * PAGE_MULTIPLIER / 2 + position;
    }

    /**
     * Searches one cycle from the middle and returns the absolute page of the match. The loop
     * length is categories.size(). Falls back to the middle start when nothing matches or on
     * error.
     */
    public int indexOfCategory(String id) {
        try {
            // With 5 categories the loop runs i from 750 to 754 and reads indices 0 to 4, so a
            // match at index 3 returns 753. An empty list makes the bound 0 < 0 false, and the
            // method returns 0. A null category or id in the list throws, is caught, and yields
            // the middle start.
            for (int i = getStartPosition(0); i < getStartPosition(0) + categories.size(); i++) {
                Category category = categories.get(i % categories.size());
                if (category.getId().equals(id)) return i;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getStartPosition(0);
    }

    /**
     * Returns the live list, so changes made through it show up in the pager.
     */
    public List<Category> getCategories() {
        return categories;
    }

    /**
     * The page count is the category count times PAGE_MULTIPLIER, so an empty list gives 0 pages.
     */
    @Override
    public int getCount() {
        return categories.size() * PAGE_MULTIPLIER;
    }

    /**
     * Replaces every category with one built from each Sub's key, name and URL, using fixed values
     * for the remaining fields. It then notifies, so every page is rebuilt. An empty list clears
     * all tabs and leaves 0 pages.
     */
    public void setSubCategories(RealmList<Sub> w_f_url) {
        List<Category> newCategories = new ArrayList<Category>();
        if (w_f_url.size() > 0) {
            for (int j = 0; j < w_f_url.size(); j++) {
                Sub sub = w_f_url.get(j);
                Category category = new Category(sub.getKey(), sub.getName(), "0", "0", "1", "1", sub.getURL(), "0", null, null);
                newCategories.add(category);
            }
        }
        categories.clear();
        categories.addAll(newCategories);
        notifyDataSetChanged();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return getCategoryName(position);
    }

    /**
     * Chooses the fragment in a fixed order. A flag of 2 means a photo gallery for any id. Next,
     * createFragment may claim the id. Then particular ids get their own fragment. Any other
     * category becomes a web page if it has a URL, and an article list otherwise.
     */
    @Override
    public Fragment getItem(int position) {
        String id = categories.get(position % categories.size()).getId();
        String name = categories.get(position % categories.size()).getName();
        // The flag must be a decimal integer string; otherwise Integer.parseInt throws
        // NumberFormatException.
        int content_type = Integer.parseInt(categories.get(position % categories.size()).getFlg());
        // Generic bundle
        Bundle bundle = new Bundle();
        // The keys CATEGORY_ID and category_name are what the fragments built here receive; the
        // gallery, flash, top, demo, shimen, web and article fragments all get this bundle.
        bundle.putString("CATEGORY_ID", id);
        bundle.putString("category_name", name);
        if (content_type == 2) {
            // Photo gallery fragment
            PhotoGalleryFragment fragment = new PhotoGalleryFragment();
            fragment.setArguments(bundle);
            fragment.setRefreshListener(new PhotoGalleryFragment.OnRefreshListener() {
                @Override
                public void onRefresh(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshHintLayout swipeRefreshHintLayout) {
                    refreshGalleryCategory(swipeRefreshLayout, swipeRefreshHintLayout);
                }
            });
            return fragment;
        }
        // A null result here means createFragment did not claim the id.
        Fragment fragment = createFragment(id);
        if (fragment != null) {
            return fragment;
        }
        switch (id) {
            case "88000000":
                FlashNewsFragment flashNewsFragment = FlashNewsFragment.newInstance(bundle);
                flashNewsFragment.setRefreshListener(new FlashNewsFragment.OnRefreshListener() {
                    @Override
                    public void onRefresh(SwipeRefreshLayout swipeRefreshLayout) {
                        refreshFlashTabCategory(swipeRefreshLayout);
                    }
                });
                return flashNewsFragment;
            case "87000000":
                TopCategoryFragment topCategoryFragment = TopCategoryFragment.newInstance(bundle);
                topCategoryFragment.setRefreshListener(new TopCategoryFragment.OnRefreshListener() {
                    @Override
                    public void onRefresh(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshHintLayout swipeRefreshHintLayout) {
                        refreshTopicCategory(swipeRefreshLayout, swipeRefreshHintLayout);
                    }
                });
                return topCategoryFragment;
            case "90000000":
                // This fragment and the clipping fragment below are created without the bundle, so
                // they receive neither CATEGORY_ID nor the category name.
                LocoCategoryFragment locoCategoryFragment = LocoCategoryFragment.newInstance(null);
                locoCategoryFragment.setListener(new LocoCategoryFragment.TabSwipeListener() {
                    @Override
                    public void tabToLast(SwipeRefreshLayout swipeRefreshLayout) {
                        refreshLocoCategory(swipeRefreshLayout);
                    }
                });
                return locoCategoryFragment;
            case "89000000":
                ClippingFragment2 clippingFragment = ClippingFragment2.newInstance(null);
                clippingFragment.setRefreshListener(new ClippingFragment2.ClippingRefreshListener() {
                    @Override
                    public void onRefreshRequested(SwipeRefreshLayout swipeRefreshLayout) {
                        refreshClippingCategory(swipeRefreshLayout);
                    }
                });
                return clippingFragment;
            case "31000000":
                // The demo (preview) category that the presenter's showDemoCategory builds.
                CategoryArticleFragment2 demoFragment = CategoryArticleFragment2.newInstance(bundle);
                demoFragment.setRefreshCallback(new CategoryArticleFragment.OnRefreshCallback() {
                    @Override
                    public void onRefresh(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshHintLayout swipeRefreshHintLayout) {
                        refreshContentCategory(swipeRefreshLayout, swipeRefreshHintLayout);
                    }
                });
                return demoFragment;
            case "81000000":
            case "82000000":
                // The paper pages (shimen) that the refresh stores for these two ids.
                ShimenListFragment shimenListFragment = ShimenListFragment.newInstance(bundle);
                shimenListFragment.setRefreshHintListener(new ShimenListFragment.OnRefreshHintListener() {
                    @Override
                    public void onRefreshHint(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshHintLayout swipeRefreshHintLayout) {
                        refreshBasicCategory(swipeRefreshLayout, swipeRefreshHintLayout);
                    }
                });
                return shimenListFragment;
            default:
                // All other
                Category category = categories.get(position % categories.size());
                if (category != null && ! category.getUrl().isEmpty()) {
                    // Only the web fragment gets CATEGORY_URL, added to the shared bundle on top
                    // of the id and name.
                    bundle.putString("CATEGORY_URL", category.getUrl());
                    CategoryWebFragment webFragment = CategoryWebFragment.newInstance(bundle);
                    webFragment.setListener(new CategoryWebFragment.TabSwipeListener() {
                        @Override
                        public void tabToLast(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshHintLayout swipeRefreshHintLayout) {
                            refreshWebTabCategory(swipeRefreshLayout, swipeRefreshHintLayout);
                        }
                    });
                    return webFragment;
                } else {
                    CategoryArticleFragment articleFragment = CategoryArticleFragment.newInstance(bundle);
                    articleFragment.setRefreshCallback(new CategoryArticleFragment.OnRefreshCallback() {
                        @Override
                        public void onRefresh(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshHintLayout swipeRefreshHintLayout) {
                            refreshBasicCategory(swipeRefreshLayout, swipeRefreshHintLayout);
                        }
                    });
                    return articleFragment;
                }
        }
    }

}
