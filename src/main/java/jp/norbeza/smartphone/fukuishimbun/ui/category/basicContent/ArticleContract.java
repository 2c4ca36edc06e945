/*
 * Defines the article screen's contract: a view that receives a list of Article objects to
 * display, and a callback that passes messages and errors.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.base.BaseView;
import jp.norbeza.smartphone.fukuishimbun.model.Article;

public interface ArticleContract {

    interface ArticleView extends BaseView {
        void showArticles(List<Article> articles);
    }

    interface ArticleCallback {
        void showMessage(String msg);
        void showError(String error);
    }
}
