/*
 * Declares both sides of the login screen: View2 holds the callbacks LoginPresenter sends to
 * LoginActivity as login and data download progress, and Presenter lists the requests the activity
 * can make.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.login;

import jp.norbeza.smartphone.fukuishimbun.base.BaseView;
import jp.norbeza.smartphone.fukuishimbun.model.InAppAdService;

public class LoginContract {
    interface View2 extends BaseView {
        void onAdServiceReady(InAppAdService service);
        void showStatus(int statusResId);
        void onLoginFailed();
        void onDataMigrating();
        void onDataMigrated();
        void onDownloadFailed();
    }

    interface Presenter {
        void loadCategories();
        void loadArticles();
        void login(String... params);
        void loadAdService();
        void loadTabMenu();
        void loadFlashNews();
        void loadTopCategory();
    }
}
