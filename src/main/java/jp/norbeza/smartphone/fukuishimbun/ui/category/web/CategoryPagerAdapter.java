/*
 * Supplies one web-page fragment per category to a view pager. Each fragment's arguments come from
 * the category's id and URL, and the adapter passes its touch-intercept callback on to that
 * fragment. The list given to the constructor drives the page count, the titles and fragment
 * creation, and the superclass receives the same list. Because getItemPosition reports every page
 * as removed, the pager recreates all pages whenever it is told the data changed.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.ui.category.CategoryPagerAdapter2;

class CategoryPagerAdapter extends CategoryPagerAdapter2 {

    /**
     * Same list object that is handed to the superclass, kept here so this class can read it
     * directly.
     */
    private final List<Category> categories2;
    private final Context        context2;
    /**
     * Stays null when the three-argument constructor is used, and then no fragment receives a
     * callback.
     */
    private MultipleWebFragment.TouchInterceptListener callback;

    public CategoryPagerAdapter(FragmentManager fm, List<Category> categories, Context context) {
        super(fm, categories, context);
        categories2 = categories;
        context2    = context;
    }


    public CategoryPagerAdapter(FragmentManager fm, List<Category> categories, Context context, MultipleWebFragment.TouchInterceptListener callback) {
        super(fm, categories, context);
        categories2 = categories;
        context2    = context;
        this.callback = callback;
    }

    /**
     * Wraps the position by the list size, so position 5 with three categories reads index 2. An
     * empty list, or any exception while reading, yields null, which getPageTitle returns as no
     * title.
     */
    private String getCategoryName(int position) {
        try {
            String categoryName = null;

            if (categories2.size() == 0) {
                return categoryName;
            }

            final Category category = categories2.get(position%categories2.size());
            categoryName = category.getName();

            return categoryName;

        } catch (Exception e) {
            return null;
        }

    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        return getCategoryName(position);
    }

    @Override
    public int getCount() {
        return categories2.size();
    }

    /**
     * CATEGORY_ID is always put into the arguments. CATEGORY_URL is added only when the category's
     * URL is non-empty, and the callback is attached only for those URL-bearing categories and
     * only when one was supplied.
     */
    @NonNull
    @Override
    public Fragment getItem(int position) {
        final Category category   = categories2.get(position);

        String type = category.getId();

        Bundle bundle = new Bundle();
        bundle.putString("CATEGORY_ID", type);

        final Category   category2   = categories2.get(position%categories2.size());

        if (category2 != null) {
            if (!category2.getUrl().isEmpty()) {
                bundle.putString("CATEGORY_URL", category2.getUrl());
            }
        }

        final CategoryWebFragment fragment = CategoryWebFragment.newInstance(bundle);

        if (category2 != null) {
            if (!category2.getUrl().isEmpty()) {
                if (callback != null) {
                    fragment.setCallback(callback);
                }
            }
        }

        return fragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;   // 強制的に再生成する
    }
}
