/*
 * Runs the launch screen. It hides the system bars, then asks Play for an immediate in-app update.
 * When that check completes, it reads any dynamic link, loads meta-data values and compares the
 * stored and current version codes. From there control goes to a version-up notice followed by the
 * login screen, to the login screen when saved credentials or auto-login are missing, to a
 * presenter login when online, or to a local-data check when offline. A start interstitial is
 * coordinated with the presenter callbacks through the shared adState string and splashFinished
 * flag, so the main screen opens only once both the ad outcome and the splash work are known.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.splash;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.nio.charset.StandardCharsets;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.AppBuildConfig;
import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.base.BaseActivity;
import jp.norbeza.smartphone.fukuishimbun.constant.AppConstants;
import jp.norbeza.smartphone.fukuishimbun.library.Admob.AdCallback;
import jp.norbeza.smartphone.fukuishimbun.library.Admob.AdmobAdProvider;
import jp.norbeza.smartphone.fukuishimbun.library.InAppBillingNew.BillingManager;
import jp.norbeza.smartphone.fukuishimbun.loader.AppUpdateChecker;
import jp.norbeza.smartphone.fukuishimbun.model.Advertise;
import jp.norbeza.smartphone.fukuishimbun.model.InAppAdService;
import jp.norbeza.smartphone.fukuishimbun.model.MyPurchase;
import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.realm.ArticleDao;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.dialog.CommonAlertDialog;
import jp.norbeza.smartphone.fukuishimbun.ui.login.LoginActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.process.ProcessActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.web.TermsActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.NetworkTypeDetector;
import jp.norbeza.smartphone.fukuishimbun.widget.WidgetUtils;
import jp.co.kochinews.smartphone.R;

public class SplashActivity extends BaseActivity<SplashPresenter> implements SplashContract.View2 {
    /**
     * Public static log tag used for every ad-flow debug line in this activity.
     */
    public static String adTag = "InterstitialAd";
    /**
     * Request code passed to startUpdateFlowForResult and matched in onActivityResult. Both places
     * must use this same constant.
     */
    private static final int RC_APP_UPDATE = 11;
    private ProgressBar progressBar;
    private TextView statusText;
    private String email;
    private String password;
    private AdmobAdProvider admobHelper;
    private BillingManager inAppBilling = null;
    /**
     * Ad progress as one of four strings: AD_NOT_LOADED_YET, AD_LOADING_FAILED, AD_LOADED or
     * AD_DISMISSED. It is compared with equals in the ad callbacks and switched on in showInAppAd,
     * where any other value reaches the default branch and does nothing.
     */
    private String adState = "AD_NOT_LOADED_YET";
    /**
     * Stays null until showInAppAd assigns TRUE. Ad callbacks test for non-null and true, so they
     * navigate only after the splash work has reported that it is done.
     */
    private Boolean splashFinished = null;
    private AppUpdateChecker dataLoader;
    /**
     * Filled by loadMetaData from the free_email and free_password meta-data entries. Both stay
     * empty strings if those entries are absent or unreadable.
     */
    public static String freeEmail = "";
    public static String freePassword = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Any exception from the full-screen setup is swallowed, for example when getActionBar()
        // returns null on a theme without a framework action bar. The status-bar colouring below
        // still runs.
        try {
            // Below API 16 the window-flag form is used. From API 16 the decor view's system-UI
            // flags hide both the status and navigation bars.
            if (Build.VERSION.SDK_INT < 16) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                getActionBar().hide();
            }
        } catch (Exception e) {
        }
        // Window.setStatusBarColor only exists from Lollipop, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int colorsuccess = ContextCompat.getColor(this, R.color.colorPrimaryDark);
            getWindow().setStatusBarColor(colorsuccess);
        }
        progressBar = findViewById(R.id.progress_bar);
        statusText = findViewById(R.id.tv_status);
        // The status line stays hidden until showMessage or showMigrating has something to
        // display.
        statusText.setVisibility(View.GONE);
        // Starts the whole startup chain. Every later step is triggered from the update check's
        // completion listener or from what it calls.
        checkAppUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onAdServiceLoaded(final InAppAdService adService) {
        // The service is stored on the application before the checks below, because
        // loadInterstitialAd reads it back from there rather than from this parameter.
        BaseApp.getInstance().setAdService(adService);
        // Acts only while no ad attempt has been made, so a repeated delivery does not load a
        // second ad. A start ad whose mode is false is recorded as failed, and showInAppAd then
        // goes straight to the main screen.
        if (adState.equals("AD_NOT_LOADED_YET") && !isFinishing()
                && adService != null && adService.getStartAd() != null) {
            DebugLog.debug(adTag, "Into loadAd");
            if (adService.getStartAd().getMode()) {
                runOnUiThread(this::loadInterstitialAd);
            } else {
                adState = "AD_LOADING_FAILED";
                DebugLog.debug(adTag, "Ad is not allowed to display");
            }
        }
    }

    /**
     * Re-reads the ad service from BaseApp. If it or its start ad is missing, it returns without
     * touching adState.
     */
    private void loadInterstitialAd() {
        InAppAdService adService = BaseApp.getInstance().getAdService();
        if (adService == null || adService.getStartAd() == null) {
            return;
        }
        // Builds the ad unit path from the publisher id and the start ad's unit id joined by a
        // slash, e.g. publisher "p" and unit "u" give "p/u".
        String unitId = adService.getPublisherID() + "/" + adService.getStartAd().getUnitId();

        if (admobHelper != null) {
            Advertise advertise = new Advertise();
            advertise.setAdvertiseData("1", unitId, adService.getAdFlg());
            admobHelper.loadInterstitial(this, advertise, new AdCallback() {
                @Override
                public void onAdLoaded() {

                }

                // If nothing has been shown yet and the activity is alive, it shows the
                // interstitial and sets AD_LOADED. From then on showInAppAd takes its do-nothing
                // branch.
                @Override
                public void onAdClosed() {
                    DebugLog.debug(adTag, "Ad loaded");
                    if (!isFinishing() && adState.equals("AD_NOT_LOADED_YET")) {
                        admobHelper.showInterstitial(SplashActivity.this, null);
                        adState = "AD_LOADED";
                    }
                }

                // If splash work already finished, it navigates now. Otherwise it records
                // AD_DISMISSED so that the later showInAppAd call navigates instead. Errors here
                // are only printed, so the callback never throws into the ad library.
                @Override
                public void onAdError(Object error) {
                    try {
                        if (!isFinishing() && splashFinished != null && splashFinished) {
                            goToMain();
                        }
                        adState = "AD_DISMISSED";
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Same hand-off as the error path, except the recorded state is AD_LOADING_FAILED.
                // Either state makes showInAppAd go to the main screen.
                @Override
                public void onAdShown(Object error) {
                    DebugLog.debug(adTag, "Fail to load ad, go to main");
                    if (!isFinishing() && splashFinished != null && splashFinished) {
                        goToMain();
                    }
                    adState = "AD_LOADING_FAILED";
                }
            });
        } else {
            // With no ad helper the ad is treated as failed at once. It navigates only if the
            // splash has already finished; otherwise showInAppAd will do it.
            adState = "AD_LOADING_FAILED";
            if (!isFinishing() && splashFinished != null && splashFinished) {
                goToMain();
            }
        }
    }

    @Override
    protected void initData() {
    }

    /**
     * The progress views are hidden on the UI thread because this can be reached from ad or
     * presenter callbacks. The main screen is then opened through the inherited openMainScreen.
     */
    private void goToMain() {
        DebugLog.debug(adTag, "Go to main");
        runOnUiThread(this::hideProgress);
        openMainScreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK for the update request, such as the user backing out,
        // restarts the update check. An immediate update therefore keeps being offered before
        // startup can continue through that path.
        if (requestCode == RC_APP_UPDATE && resultCode != RESULT_OK) {
            checkAppUpdate();
        }
    }


    @Override
    public void closeActivity() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** closeLogined ****");
        super.closeActivity();

        finish();
    }

    @Override
    protected void setLoading(boolean isLoading) {
    }

    @Override
    public void showMessage(int resourceId) {
        final int res = resourceId;
        // The resource id is handed to setStatusText on the UI thread since that method changes
        // view visibility and text.
        runOnUiThread(() -> setStatusText(res));
    }

    public void prepareStart() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        prepareStart();
        // The spinner is shown each time the activity becomes visible, including when it returns
        // from the update flow.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The billing manager is disposed and the field cleared so no callback or later code
            // uses a released instance.
            if (inAppBilling != null) {
                inAppBilling.dispose();
                inAppBilling = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The link path must split into at least five segments, with the value in segment 3 and a
     * numeric id in segment 4. Links with fewer segments or a non-numeric id are ignored.
     */
    private static void handleDeepLink(PendingDynamicLinkData pendingDynamicLinkData) {
        if (pendingDynamicLinkData != null) {
            // The whole link text is split on "/" by WidgetUtils. The guard below rejects results
            // with fewer than five parts before any index is read.
            String[] validPath = WidgetUtils.splitString(pendingDynamicLinkData.getLink().toString(), "/");
            if (validPath.length < 5) {
                return;
            }
            String value = WidgetUtils.getValueAfterEquals(validPath[3]);
            String idText = WidgetUtils.getValueAfterEquals(validPath[4]);
            int id;
            try {
                // A non-numeric id ends handling without recording anything.
                id = Integer.parseInt(idText);
            } catch (NumberFormatException ex) {
                return;
            }
            // An id of -1 is rejected outright. Otherwise the article must already exist in the
            // local database, looked up by the raw id text.
            if (id == -1 || new ArticleDao().getArticleById(idText) == null) {
                return;
            }
            AppPreferences.getInstance();
            // The value, the numeric id and the notification flag are recorded only after every
            // check has passed, so a partial or unknown link changes no preference.
            AppPreferences.lastKnownValue = value;
            AppPreferences.getInstance();
            AppPreferences.lastKnownId = id;
            AppPreferences.getInstance().setNotificationFlag(true);

            ArticleDao.getInstance().getAllArticleNotDeleted().size();
        }
    }

    /**
     * Reached when no version-up notice is needed or when the version comparison threw. It moves
     * on to deciding how to log in.
     */
    public void onVersionCheckOk() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onVersionCheckOk ****");
        checkLoginState();
    }

    @Override
    public void showInAppAd(InAppAdService adService) {
        DebugLog.debug(adTag, "Into finishSplash");
        Log.e(className, "finishSplash: ");
        // The flag is set before the switch so ad callbacks that arrive after this call can
        // navigate themselves.
        splashFinished = Boolean.TRUE;
        switch (adState) {
            case "AD_NOT_LOADED_YET":
                // With a start ad configured, the ad result is still pending. The ad callbacks
                // will open the main screen once they see splashFinished. With no ad service or
                // start ad, there is nothing to wait for.
                if (adService != null && adService.getStartAd() != null) {
                    DebugLog.debug(adTag, "Interstitial ad has not been loaded yet, wait still we get the loading result, do nothing");
                    return;
                }
                DebugLog.debug(adTag, "Interstitial ad couldn't load because of something is null");
                // falls through
            case "AD_LOADING_FAILED":
            case "AD_DISMISSED":
                DebugLog.debug(adTag, "Interstitial ad is not allowed to show, or it was dismissed, go to main");
                // Shared by the three cases where no ad stands in the way. For example, adService
                // null while adState is AD_NOT_LOADED_YET falls through to here and opens the main
                // screen.
                try {
                    if (!isFinishing()) {
                        goToMain();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case "AD_LOADED":
                // The ad on screen owns navigation from here; its callback path handles leaving
                // the splash.
                DebugLog.debug(adTag, "Interstitial ad is displaying, do nothing");
                return;
            default:
                break;
        }
    }

    @Override
    public void showErrorCode(String errorCode) {
        switch (errorCode) {
            // An ad request error only marks the ad as failed so showInAppAd can proceed. It does
            // not navigate or touch the spinner.
            case "AD_REQUEST":
                adState = "AD_LOADING_FAILED";
                break;
            default:
                runOnUiThread(this::hideProgressBar);
                // Any other error code opens the main screen when a user is cached locally.
                // Without one, a retry dialog is shown whose message differs for free users.
                if (UserDao.getInstance().getRealmUser() != null) {
                    openMainScreen();
                } else {
                    String warnMsg = User.getInstance(BaseApp.getInstance()).isFreeUser() ? getResources().getString(R.string.ERROR_MSG_DOWNLOAD_FAILD_FREE) : getResources().getString(R.string.ERROR_MSG_DOWNLOAD_FAILD);
                    showRetryDialog(getResources().getString(R.string.ERROR), warnMsg, new CommonAlertDialog.ResultListener() {
                        @Override
                        public void onDialogClicked(String tag, Bundle args, int which) {
                            // Retrying shows the spinner again and repeats the presenter login
                            // with the email and password currently held in the fields.
                            progressBar.setVisibility(View.VISIBLE);
                            login();
                        }

                        @Override
                        public void onDialogCancelled(String tag, Bundle args) {
                            SplashActivity.this.finish();
                            // Cancelling the retry ends both the activity and the whole process.
                            System.exit(0);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void showLoginError() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** callback Login ****");
        // Delegates to the private overload with localized title and message texts.
        showLoginError(BaseApp.getInstance().getLocalizedText(R.string.ERROR_LOGIN), BaseApp.getInstance().getLocalizedText(R.string.ERROR_MSG_LOGIN));
    }

    @Override
    public void showArticlesError() {
        // Both migration callbacks post their view changes to the UI thread.
        runOnUiThread(this::showMigrating);
    }

    @Override
    public void finishSplash() {
        runOnUiThread(this::clearMigrationStatus);
    }

    @Override
    protected void initViews() {
        // login and verifyPurchase call through presenter, so it must be assigned before either
        // runs.
        presenter = new SplashPresenter(this);
    }

    /**
     * Pressing the dialog button finishes the activity and exits the process, while cancelling
     * leaves everything as is. The spinner is hidden as soon as the dialog is requested.
     */
    private void showLoginError(String title, String message) {
        showInfoDialog(title, message, new CommonAlertDialog.ResultListener() {
            @Override
            public void onDialogClicked(String tag, Bundle args, int which) {
                SplashActivity.this.finish();
                System.exit(0);
            }

            @Override
            public void onDialogCancelled(String tag, Bundle args) {
            }
        });
        progressBar.setVisibility(View.GONE);
    }

    private void checkNetworkAndProceed() {
        // A non-zero connection type, or auto-login being off, goes to ProcessActivity after a
        // delay. Only type 0 with auto-login on falls back to checking locally stored data.
        int type = NetworkTypeDetector.getConnectionType(this, Context.CONNECTIVITY_SERVICE, Context.TELEPHONY_SERVICE);
        if (type != 0) {
            startProcessActivityDelayed();
        } else if (!AppPreferences.getInstance().isLoginAutoLogin()) {
            startProcessActivityDelayed();
        } else {
            checkDataAndLogin();
        }
    }

    private void handleIntent() {
        // Marks launches that came from a flash-news notification. The intent action is checked
        // first and returns early on a match; otherwise the click-action extra is compared.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (intent.getAction() != null && intent.getAction().equals(AppConstants.FLASH_NEWS_KEY)) {
            AppPreferences.getInstance().openedFromFlashNews = true;
            return;
        }
        if (intent.getExtras() == null) return;
        if (intent.hasExtra(AppConstants.CLICK_ACTION_KEY)
                && intent.getExtras().getString(AppConstants.CLICK_ACTION_KEY).equals(AppConstants.FLASH_NEWS_KEY)) {
            AppPreferences.getInstance().openedFromFlashNews = true;
        }
    }

    private void loadMetaData() {
        // Any failure, such as missing meta-data or a missing key, is printed and leaves the free
        // credentials at their previous values.
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            freeEmail = appInfo.metaData.get("free_email").toString();
            freePassword = appInfo.metaData.get("free_password").toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initInAppBilling() {
        try {
            // The public key comes from the InAppPublicKey meta-data entry. Any failure leaves
            // inAppBilling null, which onDestroy tolerates.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String base64EncodedPublicKey = appInfo.metaData.getString("InAppPublicKey");
            inAppBilling = new BillingManager(this, base64EncodedPublicKey, billingListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Billing events drive part of startup. Setup completion goes to the network check, and a
     * restored purchase leads either to receipt verification or to auto-login. A disconnect
     * restarts setup, and loaded purchases are passed back for querying.
     */
    private final BillingManager.BillingManagerCallback billingListener = new BillingManager.BillingManagerCallback() {
        @Override
        public void onInventoryLoaded(List<Object> inv) {
        }

        @Override
        public void onPurchasesLoaded(List<Object> purchases, String orderId) {
            inAppBilling.queryPurchases(purchases);
        }

        @Override
        public void onPurchaseSuccess(MyPurchase purchase) {

        }

        @Override
        public void onPurchaseFailed(Object errorMessage) {
        }

        @Override
        public void onDisconnected() {
            // Setup is started again on disconnect so billing can recover without user action.
            inAppBilling.startSetup();
        }

        @Override
        public void onSetupFinished() {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** callbackPurchasedError ****");
            // Once billing is ready, startup continues by choosing between the process screen and
            // the offline data check.
            checkNetworkAndProceed();
        }

        @Override
        public void onPurchaseRestored(MyPurchase purchase, Boolean isPurchase) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** callbackPurchasedItems ****");
            DebugLog.debug(DebugLog.getCallerLocation(), "isPurchaseFlag=[" + isPurchase + "]");
            // A restored purchase is sent for server-side verification; otherwise normal
            // stored-credential login is tried.
            if (isPurchase) {
                DebugLog.debug(DebugLog.getCallerLocation(), "Purchase=[" + purchase.getSkus().get(0) + "]");
                verifyPurchase(purchase);
            } else {
                doAutoLogin();
            }
        }

        private void onUseFreeAccount() {
            useFreeAccount();
        }
    };

    /**
     * The service id comes from meta-data and stays empty if it cannot be read. The presenter
     * login is called without email or password, carrying the Base64 purchase JSON and its
     * signature instead.
     */
    private void verifyPurchase(MyPurchase p) {
        String service_id = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            service_id = appInfo.metaData.get("service_id").toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The "sp" and "14701" arguments match those in login(), so the two calls must be kept in
        // step.
        presenter.login(null, null, "sp", "14701", service_id, base64Encode(p.getOriginalJson()), p.getSignature());
    }

    /**
     * Encodes with the platform default charset and Base64.DEFAULT, which wraps lines and appends
     * a newline. For example, "abc" becomes "YWJj" followed by "\n". A null input returns null.
     */
    public static String base64Encode(final String str) {
        if (str == null) {
            return null;
        }

        byte[] byteValue = Base64.encode(str.getBytes(), Base64.DEFAULT);

        if (byteValue == null) {
            return null;
        }

        return new String(byteValue, StandardCharsets.UTF_8);
    }

    private void handleDynamicLink() {
        // The listeners are registered with this activity, so Play services drops them when the
        // activity stops. A failure is only logged and does not block startup.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        handleDeepLink(pendingDynamicLinkData);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(className, "getDynamicLink:onFailure", e);
                    }
                });
    }

    private void checkAppUpdate() {
        // A fresh manager is created on each call, including the repeat from onActivityResult.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // The update flow starts only when an update is available and the IMMEDIATE type is
            // allowed. Otherwise startup simply continues from the completion listener.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, SplashActivity.this, RC_APP_UPDATE);
                    DebugLog.debug(DebugLog.getCallerLocation(), "Available version code in store: " + appUpdateInfo.availableVersionCode());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DebugLog.debug(DebugLog.getCallerLocation(), "Version update flow exception: " + ex.getMessage());
                }
            } else {
                DebugLog.debug(DebugLog.getCallerLocation(), "No new version for update");
            }
        }).addOnFailureListener(e -> {
            DebugLog.debug(DebugLog.getCallerLocation(), "Check update failed: " + e.getMessage());
        }).addOnCompleteListener(task -> {
            DebugLog.debug(DebugLog.getCallerLocation(), "Update flow completed");
            // With this flag set, an available update that is not yet installed closes the splash
            // after 3000 ms. getResult on a failed task throws, and that case also closes after
            // the same delay.
            if (AppBuildConfig.FALSE_BOXED) {
                try {
                    if (task.getResult().updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                            task.getResult().installStatus() != InstallStatus.INSTALLED) {
                        new Handler(Looper.getMainLooper()).postDelayed(this::finish, 3000);
                        return;
                    }
                } catch (Exception ex) {
                    DebugLog.error(DebugLog.getCallerLocation(), "Update flow OnCompleteListener error: " + ex.getMessage());
                    new Handler(Looper.getMainLooper()).postDelayed(this::finish, 3000);
                    return;
                }
            }
            // Stops here if the activity is already closing, for example while the update flow
            // replaces it.
            if (isFinishing()) return;
            handleDynamicLink();
            // Meta-data is loaded before the version check so the free-account values exist before
            // any login path can start.
            loadMetaData();
            checkVersionUpdate();
            AppPreferences.getInstance().setDownloadRestrict("");
        });
    }

    private void checkVersionUpdate() {
        try {
            int oldVersionCode = AppPreferences.getInstance().getAppVersionCode();
            int curVersionCode = BaseApp.getInstance().getVersionCode();
            Log.e(className, "checkUpdateVersion: " + oldVersionCode + "----" + curVersionCode);
            DebugLog.debug(DebugLog.getCallerLocation(), "oldVersionCode=[" + oldVersionCode + "] / curVersionCode=[" + curVersionCode + "]");
            // The notice is shown only for a real upgrade with a stored earlier version. For
            // example, stored 5 and current 6 shows it, while stored 0 or an equal version skips
            // straight to onVersionCheckOk.
            if (curVersionCode > oldVersionCode && oldVersionCode > 0) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getString(R.string.NOTICE));
                alertDialogBuilder.setMessage(getString(R.string.NOTICE_MSG_VERSION_UP));
                alertDialogBuilder.setPositiveButton("OK", null);
                alertDialogBuilder.setCancelable(false);
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                Button btnOK = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // If the OK text is white, it is recoloured with colorPrimaryDark, or with black
                // when that colour is white too.
                if (btnOK.getCurrentTextColor() == Color.WHITE) {
                    int colorInt = getResources().getColor(R.color.colorPrimaryDark);
                    if (colorInt == Color.WHITE) {
                        btnOK.setTextColor(Color.BLACK);
                    } else {
                        btnOK.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    }
                }
                // A custom click handler replaces the default dismiss, so onUpdateDialogOk
                // controls what follows. The return keeps onVersionCheckOk from also running.
                btnOK.setOnClickListener(view -> onUpdateDialogOk(alertDialog, view));
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        onVersionCheckOk();
    }

    private void onUpdateDialogOk(AlertDialog alertDialog, View view) {
        int curVersionCode = BaseApp.getInstance().getVersionCode();
        // Clears the stored GCM id and saves the current version code so the notice is not shown
        // again. The user is then sent to the login screen.
        AppPreferences.getInstance().setGcmRegisteredId(null);
        AppPreferences.getInstance().setAppVersionCode(curVersionCode);
        alertDialog.dismiss();
        startLoginActivityDelayed();
    }

    private void startProcessActivityDelayed() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** startProcessActivity ****");
        // A new HandlerThread runs openProcessActivity after 1000 ms, and its looper quits right
        // after so the thread ends.
        HandlerThread ht = new HandlerThread("splash");
        ht.start();
        Handler handler = new Handler(ht.getLooper());
        handler.postDelayed(() -> {
            openProcessActivity();
            ht.quit();
        }, 1000);
    }

    private void startLoginActivityDelayed() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** startLoginActivity ****");
        // Same pattern as the process-screen helper, but it opens the login screen after 200 ms.
        HandlerThread ht = new HandlerThread("splash");
        ht.start();
        Handler handler = new Handler(ht.getLooper());
        handler.postDelayed(() -> {
            openLoginActivity();
            ht.quit();
        }, 200);
    }

    private void openProcessActivity() {
        try {
            Intent intent;
            // TermsActivity is opened instead of ProcessActivity only when crash reporting is
            // enabled and this is the first launch. In both cases the LOGOUT extra is true, and
            // the splash finishes even if starting the activity failed.
            if (AppBuildConfig.CRASH_REPORTING_ENABLED && AppPreferences.getInstance().isFirstTimeLaunch()) {
                intent = new Intent(getApplication(), TermsActivity.class);
            } else {
                intent = new Intent(getApplication(), ProcessActivity.class);
            }
            intent.putExtra("LOGOUT", true);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finish();
    }

    private void openLoginActivity() {
        try {
            Intent intent = new Intent(getApplication(), LoginActivity.class);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finish();
    }

    private void setStatusText(int res) {
        // Does nothing before the view is bound; otherwise it shows the line and sets its text.
        if (statusText != null) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(res);
        }
    }

    private void checkDataAndLogin() {
        // Offline start requires a cached user, category data, article data, the loco data and the
        // last category version. If any is missing, a non-cancelable network error dialog is shown
        // whose OK exits the app.
        if (UserDao.getInstance().getRealmUser() == null ||
                !CategoryDao.getInstance().checkDataOfCategoryDao() ||
                !ArticleDao.getInstance().checkDataOfArticle() ||
                UserDao.getInstance().getLocoData() == null ||
                UserDao.getInstance().getSCategoryLastVersion() == null) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                statusText.setText("");
                statusText.setVisibility(View.GONE);
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(getString(R.string.ERROR_LOGIN));
            alertDialogBuilder.setMessage(getString(R.string.ERROR_MSG_NETWORK));
            alertDialogBuilder.setPositiveButton("OK", null);
            alertDialogBuilder.setCancelable(false);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            Button btnOK = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnOK.setOnClickListener(view -> onErrorDialogOk(alertDialog, view));
            return;
        }
        // Handler() binds to the calling thread's looper, and the main screen opens after 1500 ms.
        new Handler().postDelayed(SplashActivity.this::goToMainDelayed, 1500);

    }

    private void showMigrating() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (statusText != null) {
            statusText.setText(R.string.DATA_MIGRATING);
            statusText.setVisibility(View.VISIBLE);
        }
    }

    private void clearMigrationStatus() {
        // Only the migration message is cleared, so any other status text set through showMessage
        // stays visible.
        if (statusText != null && statusText.getText().toString().equals(getString(R.string.DATA_MIGRATING))) {
            statusText.setText("");
        }
    }

    private void hideProgress() {
        // The status text is cleared and hidden only inside the spinner check, since both views
        // come from the same layout.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            statusText.setText("");
            statusText.setVisibility(View.GONE);
        }
    }

    private void goToMainDelayed() {
        openMainScreen();
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void onErrorDialogOk(AlertDialog alertDialog, View view) {
        // Dismisses the dialog, then ends the activity and the process.
        alertDialog.dismiss();
        finish();
        System.exit(0);
    }

    private void doAutoLogin() {
        // With auto-login on, a login is attempted when the saved email and password are both
        // non-empty. For a valid cached user, a login is also skipped when isLogoutPayUser is set.
        // Every other case opens the process screen after its delay.
        boolean isAutoLogin = AppPreferences.getInstance().isLoginAutoLogin();
        DebugLog.debug(DebugLog.getCallerLocation(), "**** doAutoLogin ****");
        DebugLog.debug(DebugLog.getCallerLocation(), "isAutoLogin=[" + AppPreferences.getInstance().isLoginAutoLogin() + "]");
        if (isAutoLogin) {
            User user = UserDao.getInstance().getRealmUser();
            if (user != null && user.isValid()) {
                isAutoLogin = user.isExpired();
                DebugLog.debug(DebugLog.getCallerLocation(), "isAutoLogin=[" + isAutoLogin + "]");
                email = AppPreferences.getInstance().getLoginUsername();
                password = AppPreferences.getInstance().getLoginPassword();
                if (!email.isEmpty() && !password.isEmpty() && !AppPreferences.getInstance().isLogoutPayUser()) {
                    login();
                } else {
                    startProcessActivityDelayed();
                }
            } else {
                email = AppPreferences.getInstance().getLoginUsername();
                password = AppPreferences.getInstance().getLoginPassword();
                if (!email.isEmpty() && !password.isEmpty()) {
                    login();
                } else {
                    startProcessActivityDelayed();
                }
            }
        } else {
            startProcessActivityDelayed();
        }
    }

    private void checkLoginState() {
        try {
            email = AppPreferences.getInstance().getLoginUsername();
            password = AppPreferences.getInstance().getLoginPassword();
            boolean isAutoLogin = AppPreferences.getInstance().isLoginAutoLogin();
            // Missing credentials, auto-login off or isCodeLogout all lead to the login screen.
            // Otherwise an online device logs in on the UI thread and an offline one checks local
            // data. Any exception also falls back to the login screen.
            if (email.isEmpty() || password.isEmpty() || !isAutoLogin) {
                startLoginActivityDelayed();
            } else {
                if (!AppPreferences.getInstance().isCodeLogout()) {
                    if (NetworkTypeDetector.getConnectionType(SplashActivity.this, Context.CONNECTIVITY_SERVICE, Context.TELEPHONY_SERVICE) != 0) {
                        runOnUiThread(this::loginWithSavedAccount);
                    } else {
                        checkDataAndLogin();
                    }
                } else {
                    startLoginActivityDelayed();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            startLoginActivityDelayed();
        }
    }

    private void loginWithSavedAccount() {
        try {
            login();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void useFreeAccount() {
        // Swaps in the free-account values from loadMetaData before logging in. They are empty if
        // that meta-data was unavailable.
        email = freeEmail;
        password = freePassword;
        runOnUiThread(this::loginWithFreeAccount);
    }

    private void loginWithFreeAccount() {
        try {
            login();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void login() {
        // Sends whatever email and password are in the fields, so every caller must set them
        // first, as checkLoginState, doAutoLogin and useFreeAccount do.
        presenter.login(email, password, "sp", "14701", null, null, null);
    }
}
