/*
 * Splits the category screen into two sides. The presenter requests categories, articles and each
 * special content stream, builds the demo category, handles pull-to-refresh on a given
 * SwipeRefreshLayout and reports changes. The view answers with loading, empty, error, refresh and
 * content states, and shows, selects or refreshes the category tabs. The interfaces fix no call
 * order themselves.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.base.BaseView;
import jp.norbeza.smartphone.fukuishimbun.model.Category;

/**
 * Presenter and view methods for the category screen; the view side extends BaseView.
 */
interface CategoryContract {
	
	interface CategoryPresenter {
		void requestCategories();
		void requestArticles();
		void loadSlideShow();
		void loadFlashNews();
		void loadShimenArticle001();
		void loadShimenArticle005();
		void loadTopCategory();
		void showDemoCategory();
		void refreshLayout(SwipeRefreshLayout swipeRefreshLayout);
		void notifyChanged();
	}
	
	interface CategoryView extends BaseView {
		void showLoading();
		void hideLoading();
		void showEmpty();
		void showError(String error);
		void onRefreshStart();
		void onRefreshEnd();
		void showContent();
		void clearContent();
		void loadCategories();
		void selectCategory(String categoryId);		
		void showCategories(List<Category> categories);
		void refreshCategories();
	}
}
