/*
 * Runs the chain of downloads that follows a login and reports each outcome to the attached View2.
 * A successful login leads to loadCategories and then loadArticles. An article status of 2
 * registers a migration listener whose finish hands adService to the view the first time and posts
 * an AppEvent after that. adService and adShown are shared across these callbacks, so the ad
 * hand-off happens once per presenter. Most failures clear the download restriction in
 * AppPreferences and call onDownloadFailed; a login failure calls onLoginFailed instead.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.login;

import android.content.Context;
import android.util.Log;

import jp.norbeza.smartphone.fukuishimbun.events.AppEvent;
import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.base.BasePresenter;
import jp.norbeza.smartphone.fukuishimbun.migration.MigrationManager;
import jp.norbeza.smartphone.fukuishimbun.model.InAppAdService;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetAdServiceInterator;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetArticleInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetCategoryInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetFlashNewsInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetTabMenuInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetTopCategoryInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.LoginUserInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.RequestCallback;
import jp.norbeza.smartphone.fukuishimbun.service.response.AdServiceResponse;
import jp.norbeza.smartphone.fukuishimbun.service.response.LoginUserResponse;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.co.kochinews.smartphone.R;

import org.greenrobot.eventbus.EventBus;

public class LoginPresenter extends BasePresenter<LoginContract.View2> implements LoginContract.Presenter {

    /**
     * Set only by a successful loadAdService; otherwise onAdServiceReady receives null.
     */
    private InAppAdService adService;
    /**
     * Final and set to false in the constructor. When it is true, login also loads the tab menu,
     * and the migration finish goes to loadTopCategory instead.
     */
    private final boolean syncPending;
    /**
     * Becomes true after the first onAdServiceReady call, so later completions post an AppEvent
     * instead.
     */
    private boolean adShown = false;

    LoginPresenter(Context context) {
        super(context);
        this.syncPending = false;
    }

    @Override
    public void loadArticles() {
        new GetArticleInteractor(getContext(), false).request(new RequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                // Only status 2 sets up the migration listener; any other status ends the chain
                // here without a view callback.
                if (status == 2) {
                    addMigrationListener(new MigrationManager.MigrationManagerListener() {
                        @Override
                        public void onStarted() {
                            if (getView() != null) {
                                getView().onDataMigrating();
                            }
                        }

                        @Override
                        public void onAllFinished( ) {
                            if (syncPending) {
                                loadTopCategory();
                                return;
                            }
                            if (getView() != null) {
                                if (!adShown) { // 広告を未表示ならば表示
                                    getView().onAdServiceReady(adService);
                                    adShown = true;
                                } else {
                                    // The view already has the ad service, so later completions
                                    // are announced on the EventBus.
                                    EventBus.getDefault().post(new AppEvent());
                                }

                                getView().onDataMigrated();
                            } else {
                                // With no view attached, the completion is still broadcast.
                                EventBus.getDefault().post(new AppEvent());
                            }
                            // The early return for syncPending skips this reset.
                            AppPreferences.getInstance().setDownloadRestrict("");
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                if (getView() != null) {
                    getView().onDownloadFailed();
                }
                AppPreferences.getInstance().setDownloadRestrict("");
            }

            @Override
            public void onCancelRetry() {

            }
        });
    }

    @Override
    public void loadCategories() {
        // A duplicate launch fails at once through onDownloadFailed, without any request.
        if (BaseApp.isDuplicateLaunch()) {
            if (getView() != null) {
                getView().onDownloadFailed();
            }
            return;
        }

        LoginContract.View2 view = getView();
        if (view != null) view.showStatus(R.string.SYN_DATA);

        new GetCategoryInteractor(getContext(), false).request(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void response) {
                // Articles are requested only after categories succeed.
                loadArticles();
            }

            @Override
            public void onError(String error) {
                Log.e(className, "onError: " + error);
                AppPreferences.getInstance().setDownloadRestrict("");
                if (getView() != null) {
                    getView().onDownloadFailed();
                }

            }

            @Override
            public void onCancelRetry() {

            }
        });
    }

    @Override
    public void login(String... params) {
        new LoginUserInteractor(getContext(), false).request(new RequestCallback<LoginUserResponse>() {

            @Override
            public void onSuccess(LoginUserResponse response) {
                // Success starts the download chain; the login response itself is not read here.
                loadCategories();
                if (syncPending) {
                    loadTabMenu();
                }
            }

            @Override
            public void onError(String error) {
                if (getView() != null) {
                    getView().onLoginFailed();
                }
            }

            @Override
            public void onCancelRetry() {

            }
        }, params);

    }

    @Override
    public void loadAdService() {
        if (getView() != null) {
            getView().showStatus(R.string.LOGGING_IN);
        }

        new GetAdServiceInterator(getContext(), false).request(new RequestCallback<AdServiceResponse>() {
            @Override
            public void onSuccess(AdServiceResponse response) {
                adService = response.getAdService();
                loadCategories();
            }

            @Override
            public void onError(String error) {
                // Failure still goes on to categories and leaves adService as it was.
                loadCategories();
            }

            @Override
            public void onCancelRetry() {

            }
        });

    }

    @Override
    public void loadTabMenu() {
        new GetTabMenuInteractor(getContext(), false).request(new RequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                // Tab menu success only clears the download restriction.
                AppPreferences.getInstance().setDownloadRestrict("");
            }

            @Override
            public void onError(String error) {
                if (getView() != null) {
                    getView().onDownloadFailed();
                }
                AppPreferences.getInstance().setDownloadRestrict("");
            }

            @Override
            public void onCancelRetry() {

            }
        });
    }

    @Override
    public void loadFlashNews() {
        new GetFlashNewsInteractor(getContext(), false).request(new RequestCallback<Void>() {

            @Override
            public void onSuccess(Void response) {
                if (!adShown) { // 広告を未表示ならば表示
                    getView().onAdServiceReady(adService);
                    adShown = true;
                }
            }

            @Override
            public void onError(String error) {
                AppPreferences.getInstance().setDownloadRestrict("");
                if (getView() != null) {
                    getView().onDownloadFailed();
                }
            }

            @Override
            public void onCancelRetry() {

            }
        });
    }

    @Override
    public void loadTopCategory() {
        new GetTopCategoryInteractor(getContext(), false).request(new RequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer status) {
                // Status 2 moves on to flash news; other statuses stop without a view callback.
                if (status == 2) {
                    loadFlashNews();
                }
            }

            @Override
            public void onError(String error) {
                AppPreferences.getInstance().setDownloadRestrict("");
                if (getView() != null) {
                    getView().onDownloadFailed();
                }
            }

            @Override
            public void onCancelRetry() {

            }
        });
    }
}
