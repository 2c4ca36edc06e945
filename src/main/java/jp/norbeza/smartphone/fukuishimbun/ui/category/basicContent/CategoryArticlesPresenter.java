/*
 * Loads a category's newest articles from CategoryDao on a new background thread and hands them to
 * the attached view, if any. The string given to showError is used as the category id for that
 * lookup. showArticles is called on the worker thread, so the view must move to the UI thread
 * itself.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent;

import android.content.Context;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.base.BasePresenter;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;

public class CategoryArticlesPresenter extends BasePresenter<ArticleContract.ArticleView> implements ArticleContract.ArticleCallback {

    private CategoryDao dao;

    public CategoryArticlesPresenter(Context context) {
        super(context);
        dao = new CategoryDao();
    }

    @Override
    public void showError(String errorMsg) {
        new Thread(()->{
            List<Article> articles;
            articles = dao.getListNewOfCategory(errorMsg);
            // The view may have been detached while the query ran, so it is checked only after
            // loading.
            if (getView() != null){
                getView().showArticles(articles);
            }
        }).start();
    }

    @Override
    public void showMessage(String content) {

    }
}
