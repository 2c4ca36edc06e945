package jp.norbeza.smartphone.fukuishimbun.ui.category;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.base.BaseView;
import jp.norbeza.smartphone.fukuishimbun.model.Category;

/**
 * Presenter and view methods for the category screen; the presenter side extends BaseView.
 */
interface CategoryContract {
	
	interface CategoryPresenter extends BaseView {
		void loadCategories();
		void selectCategory(String categoryId);		
		void showCategories(List<Category> categories);
		void refreshCategories();
	}
	
	interface CategoryView {
		void showLoading();
		void hideLoading();
		void showEmpty();
		void showError();
		void onRefreshStart();
		void onRefreshEnd();
		void showContent();
		void clearContent();
		void refreshLayout(SwipeRefreshLayout swipeRefreshLayout);
		void notifyChanged();
	}
}
