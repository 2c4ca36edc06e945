/*
 * Pairs a presenter that loads a page list by id and returns its pages with a view that adds
 * nothing to BaseView.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow.pageList;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.base.BaseView;
import jp.norbeza.smartphone.fukuishimbun.model.PageList;

public interface PageListContract {
    interface PageListPresenter {
        void loadPageList(String pageListId);
        List<PageList> getPages();
    }

    interface PageListView extends BaseView {

    }
}
