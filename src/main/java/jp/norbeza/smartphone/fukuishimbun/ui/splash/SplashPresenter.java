/*
 * Runs the splash-time requests as a callback chain. loadAd, whether it succeeds or fails, and
 * login on success both lead into loadCategories. Its success leads to loadArticles, and a result
 * code of 2 there registers a migration listener. When migration finishes, the listener either
 * loads flash news or shows the stored ad once, posting an AppEvent when the ad can't be shown.
 * The callbacks share inAppAd, adShown and needsFlashNews, and most failure paths report an error
 * code and clear the download restriction.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.splash;

import android.content.Context;

import jp.norbeza.smartphone.fukuishimbun.events.AppEvent;
import jp.norbeza.smartphone.fukuishimbun.events.TopCategoryEvent;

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
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

import org.greenrobot.eventbus.EventBus;

public class SplashPresenter extends BasePresenter<SplashContract.View2> implements SplashContract.Presenter {

  /**
   * Both places that call showInAppAd check this flag first and then set it, so the ad is shown at
   * most once per presenter.
   */
  private boolean adShown = false;

  /**
   * Set only when loadAd succeeds; it stays null if the ad request failed or loadAd never ran, and
   * showInAppAd then receives null.
   */
  private InAppAdService inAppAd = null;

  /**
   * onAllFinished reads this through isFlashNewsNeeded to choose between loading flash news and
   * showing the ad.
   */
  private boolean needsFlashNews = false;

  public SplashPresenter(Context context) {
    super(context);
  }

  @Override
  public void loadArticles() {
    new GetArticleInteractor(getContext(), false).request(new RequestCallback<Integer>() {

      @Override
      public void onSuccess(Integer resultCode) {
        // Only code 2 continues the chain; any other code returns with no view callback and leaves
        // the download restriction as it is.
        if (resultCode != 2) {
          return;
        }

        addMigrationListener(new MigrationManager.MigrationManagerListener() {
          @Override
          public void onStarted() {
            // Migration start is reported to the view as an articles error.
            SplashContract.View2 view = getView();
            if (view != null) {
              view.showArticlesError();
            }
          }

          @Override
          public void onAllFinished() {
            DebugLog.debug(DebugLog.getCallerLocation(), "Loaded articles");
            if (isFlashNewsNeeded()) {
              loadFlashNews();
            } else {
              // With no view, or once the ad has been shown, an AppEvent goes to the default
              // EventBus's post instead of the ad.
              if (getView() != null) {
                if (!isAdShown()) {

                  getView().showInAppAd(getInAppAd());
                  setAdShown(true);
                } else {
                  EventBus.getDefault().post(new AppEvent());
                }
              } else {
                EventBus.getDefault().post(new AppEvent());
              }

              // The restriction is cleared only on this branch; on the flash-news branch,
              // loadFlashNews clears it only if its request fails.
              AppPreferences.getInstance().setDownloadRestrict("");

            }
          }
        });


      }

      @Override
      public void onError(String error) {
        // Like the other failure paths here, this clears the download restriction and reports
        // OTHERS_REQUEST when a view is attached.
        AppPreferences.getInstance().setDownloadRestrict("");
        if (getView() != null) {
          getView().showErrorCode("OTHERS_REQUEST");
        }
      }

      @Override
      public void onCancelRetry() {

      }
    });
  }

  @Override
  public void loadCategories() {
    // A duplicate launch stops before any request and reports OTHERS_REQUEST instead.
    if (BaseApp.isDuplicateLaunch()) {
      SplashContract.View2 v = getView();
      if (v != null) {
        v.showErrorCode("OTHERS_REQUEST");
      }
      return;
    }

    SplashContract.View2 view = getView();
    if (view != null) {
      view.showMessage(R.string.SYN_DATA);
    }

    new GetCategoryInteractor(getContext(), false).request(new RequestCallback<Void>() {
      @Override
      public void onSuccess(Void response) {
        // Successful category loading continues straight into articles.
        loadArticles();
      }

      @Override
      public void onError(String error) {
        if (getView() != null) {
          getView().showErrorCode("OTHERS_REQUEST");
        }
        AppPreferences.getInstance().setDownloadRestrict("");

      }

      @Override
      public void onCancelRetry() {

      }
    });
  }

  @Override
  public void login(String... password) {
    if (getView() != null) {
      getView().showMessage(R.string.LOGGING_IN);
    }

    new LoginUserInteractor(getContext(), false).request(new RequestCallback<LoginUserResponse>() {
      @Override
      public void onSuccess(LoginUserResponse response) {
        // A successful login continues with loadCategories, the same step that follows loadAd.
        loadCategories();
      }

      @Override
      public void onError(String error) {
        if (getView() != null) {
          getView().showLoginError();
        }
      }

      @Override
      public void onCancelRetry() {

      }
    }, password);
  }

  @Override
  public void loadAd() {
    if (getView() != null) {
      getView().showMessage(R.string.LOGGING_IN);
    }

    new GetAdServiceInterator(getContext(), false).request(new RequestCallback<AdServiceResponse>() {
      @Override
      public void onSuccess(AdServiceResponse response) {
        // The ad is stored before the view hears about it, so later showInAppAd calls reuse this
        // instance.
        setInAppAd(response.getAdService());
        if (getView() != null) {
          getView().onAdServiceLoaded(getInAppAd());
        }
        loadCategories();
      }

      // A failed ad request is reported as AD_REQUEST, but the chain still continues to
      // categories, so the ad is not required.
      @Override
      public void onError(String error) {
        if (getView() != null) {
          getView().showErrorCode("AD_REQUEST");
        }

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
      public void onSuccess(Integer response) {
        // The tab menu result itself is not used; success only clears the restriction.
        AppPreferences.getInstance().setDownloadRestrict("");
      }

      @Override
      public void onError(String error) {
        if (getView() != null) {
          getView().showErrorCode("OTHERS_REQUEST");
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
        // With no view attached, or the ad already shown, nothing happens here, unlike
        // onAllFinished, which posts an AppEvent in those cases.
        if (getView() != null) {
          if (!isAdShown()) {
            getView().showInAppAd(getInAppAd());
            setAdShown(true);
          }
        }
      }

      @Override
      public void onError(String error) {
        AppPreferences.getInstance().setDownloadRestrict("");
        if (getView() != null) {
          getView().showErrorCode("OTHERS_REQUEST");
        }
      }

      @Override
      public void onCancelRetry() {

      }
    });
  }

  /**
   * Not part of the contract; it posts a TopCategoryEvent only when the interactor reports code 2,
   * and otherwise does nothing on success.
   */
  public void loadTopCategory() {
    new GetTopCategoryInteractor(getContext(), false).request(new RequestCallback<Integer>() {

      @Override
      public void onSuccess(Integer response) {
        if (response != 2) {
          return;
        }

        EventBus.getDefault().post(new TopCategoryEvent());
      }

      @Override
      public void onError(String error) {
        AppPreferences.getInstance().setDownloadRestrict("");
        if (getView() != null) {
          getView().showErrorCode("OTHERS_REQUEST");
        }
      }

      @Override
      public void onCancelRetry() {

      }
    });
  }

  private InAppAdService getInAppAd() {
    return inAppAd;
  }

  private void setInAppAd(InAppAdService inAppAd) {
    this.inAppAd = inAppAd;
  }

  private boolean isAdShown() {
    return adShown;
  }

  private void setAdShown(boolean adShown) {
    this.adShown = adShown;
  }

  private boolean isFlashNewsNeeded() {
    return needsFlashNews;
  }

}
