/*
 * Defines the splash screen's presenter requests (login, ad, categories, articles, flash news and
 * tab menu) and the view callbacks they report to: progress messages, error codes, ad loading and
 * display, and finishing.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.splash;

import jp.norbeza.smartphone.fukuishimbun.base.BaseView;
import jp.norbeza.smartphone.fukuishimbun.model.InAppAdService;

public interface SplashContract {

  interface View2 extends BaseView {

    void showMessage(int messageId);

    void showErrorCode(String errorType);

    void showLoginError();

    void showArticlesError();

    void finishSplash();

    void onAdServiceLoaded(InAppAdService inAppAdService);

    void showInAppAd(InAppAdService inAppAdService);
  }

  interface Presenter {

    /**
     * The password values are passed as varargs, so a call with none is allowed.
     */
    void login(String... password);

    void loadCategories();

    void loadArticles();

    void loadAd();

    void loadFlashNews();

    void loadTabMenu();
  }
}
