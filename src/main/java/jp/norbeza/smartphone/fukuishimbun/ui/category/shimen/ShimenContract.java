/*
 * Declares the presenter call that loads paper entries, given a reverse flag and a category, and
 * the view call that receives the resulting mixed entry list.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.shimen;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.base.BaseView;

interface ShimenContract {

    interface ShimenPresenterContract {
        void loadArticles(boolean reverse, String category);
    }

    interface ShimenView2 extends BaseView {
        void showItems(List<Object> items);
    }
}
