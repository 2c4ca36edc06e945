/*
 * Runs the subscription intro screen: a view pager of intro pages plus buttons that lead to login,
 * purchase, purchase restore or demo news. Billing goes through a BillingManager created on demand
 * by initBilling, and its callback object steers the shared flags processing, purchasePending and
 * restoring. A found purchase is base64-encoded and passed with its signature to the presenter's
 * login for verification. The presenter answers through the SplashContract.View2 methods, which
 * switch the progress overlay and status text on the UI thread, open the main screen, or show an
 * error dialog that ends the process. Dialogs raised by billing callbacks are collected in
 * dialogs2 and dismissed on each onStart.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.process;

import androidx.annotation.RequiresApi;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.AppBuildConfig;
import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.CategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.constant.AppConstants;
import jp.norbeza.smartphone.fukuishimbun.base.BaseActivity;
import jp.norbeza.smartphone.fukuishimbun.library.InAppBillingNew.BillingManager;
import jp.norbeza.smartphone.fukuishimbun.model.InAppAdService;
import jp.norbeza.smartphone.fukuishimbun.model.MyPurchase;
import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetDemoNewsInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.RequestCallback;
import jp.norbeza.smartphone.fukuishimbun.ui.dialog.CommonAlertDialog;
import jp.norbeza.smartphone.fukuishimbun.ui.intro.IntroPagerAdapter;
import jp.norbeza.smartphone.fukuishimbun.ui.intro.SubscriptionInfoFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.login.LoginActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.splash.SplashContract;
import jp.norbeza.smartphone.fukuishimbun.ui.splash.SplashPresenter;
import jp.norbeza.smartphone.fukuishimbun.utils.AnalyticsTracker;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

/**
 * The presenter is assigned only in initViews, and sendPurchaseVerification dereferences it, so
 * billing callbacks must not arrive before initViews has run.
 */
public class ProcessActivity extends BaseActivity<SplashPresenter> implements SplashContract.View2, View.OnClickListener {

    private ViewPager viewPager;
    private IntroPagerAdapter introAdapter;
    private ConstraintLayout progressLayout = null;
    private BillingManager billingHelper = null;
    /**
     * True while a billing step is in flight; onClick ignores every button while it is set.
     * initBilling sets it, setPaymentEnabled(false) sets it, and the setup, failure, restore and
     * purchase-check paths clear it.
     */
    public Boolean processing = false;
    /**
     * Set by startPayment and onActivityResult; when the purchase query finds no history,
     * onPurchasesChecked launches the purchase flow if this is set and then clears it.
     */
    private Boolean purchasePending = false;
    /**
     * Set by the restore button; it makes processPurchase ask for confirmation before verifying,
     * and makes onPurchasesChecked report that nothing could be restored. Both paths clear it
     * after showing their dialog.
     */
    private Boolean restoring = false;
    private ProgressBar progressBar = null;
    private TextView statusText;
    private ArrayList<CommonAlertDialog> dialogs2 = new ArrayList<>();
    /**
     * Set only in onDisconnected; startPurchaseFlow and startPayment use it to choose between
     * reusing billingHelper and building a new manager.
     */
    private boolean billingReady;
    private int retryCount = 0;
    /**
     * Read from the news_id extra in onCreate, -1 when the extra is absent.
     */
    private int newsId;
    private boolean billingInitRequested;

    /**
     * Overwritten in onCreate by the category_id extra, which is null when absent; openCategory
     * uses its own fixed local value instead.
     */
    private String categoryId = "";
    public boolean purchaseChecked = false;

    /**
     * On success the overlay shown by the demoNews click is hidden and the category screen
     * replaces this one; on error only the overlay is hidden, so the user stays on the intro.
     */
    private void loadDemoNews() {
        GetDemoNewsInteractor getDemoNewsInteractor = new GetDemoNewsInteractor(getBaseContext(), false);
        getDemoNewsInteractor.request(new RequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                openCategory();
            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onCancelRetry() {

            }
        });
    }

    @Override
    public void showInAppAd(InAppAdService data) {
        // The ad service is stored on the application singleton before openMainScreen runs.
        BaseApp.getInstance().setAdService(data);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only progressBar is null-checked; progressLayout is used as if present whenever
                // the bar is, since onCreate finds both.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    statusText.setText("");
                    statusText.setVisibility(View.GONE);
                }
            }
        });
        // openMainScreen() runs on the calling thread, outside the posted runnable, so off the UI
        // thread it can start before the views are hidden.
        openMainScreen();
    }

    @Override
    public void onAdServiceLoaded(InAppAdService inAppAdService) {

    }

    //Listener
    private final BillingManager.BillingManagerCallback billingCallback = new BillingManager.BillingManagerCallback() {

        // When setup finishes, this closes the progress overlay, shows the purchase-failed error
        // dialog, tracks it for dismissal in onStart, and re-enables the buttons by clearing
        // processing.
        @Override
        public void onSetupFinished() {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** callbackPurchasedError ****");
            dismissProgressFragment();

            final CommonAlertDialog dialog =
                    showInfoDialog(
                            BaseApp.getInstance().getLocalizedText(R.string.ERROR),
                            BaseApp.getInstance().getLocalizedText(R.string.PURCHASE_FAILD_0_MSG),
                            null);

            dialogs2.add(dialog);

            processing = false;
        }

        @Override
        public void onDisconnected() {
            // After a disconnect, setup is started again and billingReady is set as soon as
            // startSetup returns; later payment and purchase-flow calls then reuse billingHelper.
            billingHelper.startSetup();
            billingReady = true;
        }

        @Override
        public void onPurchaseSuccess(MyPurchase purchase) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** callbackPurchasedSuccess ****");
            // Verification is handed to the presenter first, and the overlay is shown after.
            sendPurchaseVerification(purchase);
            showProgressFragment();
        }

        @Override
        public void onPurchaseFailed(Object responseCode) {
            // Every failure resets processing and billingInitRequested. Only a null response code
            // also calls showIntro, which does nothing unless AppBuildConfig.FALSE_BOXED is true.
            processing = false;
            billingInitRequested = false;
            dismissProgressFragment();

            if (responseCode == null) {
                showIntro();
            }
        }

        @Override
        public void onPurchaseRestored(MyPurchase purchase, Boolean isPurchaseFlag) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** callbackPurchasedItems ****");
            // With the LOGOUT extra and neither a payment nor a restore requested, restored
            // purchases are ignored: the overlay closes and the buttons are re-enabled without any
            // verification.
            if (getIntent().getBooleanExtra("LOGOUT", false)) {
                if (!purchasePending && !restoring) {
                    dismissProgressFragment();
                    processing = false;
                    return;
                }
            }

            DebugLog.debug(DebugLog.getCallerLocation(), "isPurchaseFlag=[" + isPurchaseFlag + "]");
            // A true flag sends the purchase to processPurchase; false goes to onPurchasesChecked,
            // which decides between launching a new purchase and telling the user nothing could be
            // restored.
            if (isPurchaseFlag) {
                processPurchase(purchase);
            } else {
                //購入履歴なければフラグクリア
                onPurchasesChecked();
            }
        }

        @Override
        public void onPurchasesLoaded(List<Object> purchaseHistoryRecords, String priceJson) {
            // Loaded history is handed back to the manager to query; priceJson is not used here.
            billingHelper.queryPurchases(purchaseHistoryRecords);
        }

        @Override
        public void onInventoryLoaded(List<Object> purchaseHistoryRecords) {
            // The loaded inventory goes straight back to the manager's consumeItems.
            billingHelper.consumeItems(purchaseHistoryRecords);
        }
    };

    /**
     * service_id is read from the app's manifest meta-data. If the meta-data bundle or the key is
     * missing, the resulting NullPointerException is caught, serviceId stays empty and login is
     * still called. The purchase JSON is base64-encoded and the signature is passed unchanged.
     */
    private void sendPurchaseVerification(MyPurchase purchase) {
        String serviceId = "";
        try {
            ApplicationInfo ein = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            serviceId = ein.metaData.get("service_id").toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        presenter.login(null, null, "sp", "14701", serviceId, base64Encode(purchase.getOriginalJson()), purchase.getSignature());
    }

    /**
     * Null input gives null. The text is turned into bytes with the platform default charset, then
     * encoded with Base64.DEFAULT, which wraps lines and ends the output with a newline. The ASCII
     * result is read back as UTF-8, so "abc" becomes "YWJj" followed by a newline.
     */
    public static String base64Encode(String str) {

        if (str == null) return null;

        byte[] strBt;
        byte[] enByte;
        String enStr;
        strBt = str.getBytes();
        enByte = Base64.encode(strBt, Base64.DEFAULT);
        if (enByte != null) {
            try {
                enStr = new String(enByte, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                enStr = null;
            }
            return enStr;
        } else {
            return null;
        }
    }

    private void processPurchase(MyPurchase purchase) {
        // processing is cleared up front, so the buttons work again while the restore dialog is
        // open. In restore mode verification starts only from the dialog's click listener, and
        // restoring is cleared as soon as the dialog is shown, not when it is clicked.
        processing = false;

        //recoverdのフラグ判定
        if (restoring) {
            final CommonAlertDialog dialog = showTwoButtonDialog(
                    "",
                    "以前購入した購入履歴を復元いたします。こちらの処理は時間かかり場合がありますので、Wi-Fiネットワークへ接続を推奨します。",
                    "OK",
                    "キャンセル",
                    new CommonAlertDialog.ResultListener() {
                        @Override
                        public void onDialogClicked(String tag, Bundle arg, int which) {
                            showProgressFragment();
                            sendPurchaseVerification(purchase);
                        }

                        @Override
                        public void onDialogCancelled(String tag, Bundle arg) {

                        }
                    });

            dialogs2.add(dialog);
            restoring = false;
        } else {
            // get(0) throws if the purchase lists no SKU.
            DebugLog.debug(DebugLog.getCallerLocation(), "Purchase=[" + purchase.getSkus().get(0) + "]");
            sendPurchaseVerification(purchase);
        }
    }

    /**
     * Reached when no purchase was found. A pending payment is launched now if a manager exists.
     * Separately, a pending restore gets a nothing-to-restore dialog whose click opens the
     * subscription info through showIntro. Both branches run when both flags are set.
     */
    private void onPurchasesChecked() {
        if (purchasePending) {
            purchasePending = false;
            dismissProgressFragment();
            if (billingHelper != null) {
                billingHelper.launchPurchase(this);
            }
        }

        DebugLog.debug(DebugLog.getCallerLocation(), "isRestre=[" + restoring + "]");
        if (restoring) {
            dismissProgressFragment();

            final CommonAlertDialog dialog = showTwoButtonDialog(
                    "",
                    "復元できる定期購読がありませんでした。「いますぐお試し」より定期購読の購入をお願いします。",
                    "いますぐお試し",
                    "閉じる",
                    new CommonAlertDialog.ResultListener() {
                        @Override
                        public void onDialogClicked(String tag, Bundle arg, int which) {
                            showIntro();
                        }

                        @Override
                        public void onDialogCancelled(String tag, Bundle arg) {

                        }
                    });

            dialogs2.add(dialog);

            processing = false;
            restoring = false;

        }
    }

    /**
     * processing is set before anything can fail, so clicks stay blocked from here on. The public
     * key comes from manifest meta-data; any exception is only printed and billingHelper is not
     * replaced.
     */
    private void initBilling() {
        try {
            processing = true;
            ApplicationInfo ein = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String InAppPublicKey = ein.metaData.getString("InAppPublicKey");
            billingHelper = new BillingManager(this, InAppPublicKey, billingCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCategory() {
        //カテゴリー画面へ
        Intent intent = new Intent(this, CategoryActivity.class);

        // This local shadows the field, so the category sent is always this fixed id.
        String categoryId = "31000000";
        intent.putExtra("category_id", categoryId);

        // The flash-news flag is forwarded only when this activity's own intent carried it.
        if (getIntent().getBooleanExtra("FLASHNEWS_OPEN", false)) {
            intent.putExtra("FLASHNEWS_OPEN", true);
        }

        intent.putExtra(AppConstants.DEMO_NEWS_KEY, true);

        startActivity(intent);

        // finish removes this screen, so back from the category screen does not return to the
        // intro.
        finish();
    }

    private void showIntro() {
        // The subscription info fragment replaces the whole content view and goes on the back
        // stack, so back returns to the intro; it appears only when AppBuildConfig.FALSE_BOXED is
        // true.
        if (AppBuildConfig.FALSE_BOXED) {
            SubscriptionInfoFragment intro = new SubscriptionInfoFragment();
            FragmentTransaction trn = getSupportFragmentManager().beginTransaction();
            trn.replace(android.R.id.content, intro);
            trn.addToBackStack(null);
            trn.setTransition(4099);
            trn.commit();
        }
    }

    /**
     * A ready manager is refreshed; otherwise billingInitRequested is marked and a new manager is
     * built. Within this class, billingInitRequested is cleared only in onPurchaseFailed.
     */
    public void startPurchaseFlow() {
        showProgressFragment();
        if (billingReady) {
            billingHelper.refresh();
        } else {
            billingInitRequested = true;
            initBilling();
        }
    }

    /**
     * purchasePending makes onPurchasesChecked launch the purchase once the query finds no
     * existing history.
     */
    public void startPayment() {
        showProgressFragment();
        purchasePending = true;
        if (billingReady) {
            billingHelper.startSetup();
        } else {
            initBilling();
        }
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    protected void initData() {

    }

    public ProcessActivity getPaymentController() {
        return this;
    }

    /**
     * The value is inverted into processing, so disabling payment blocks all onClick handling, not
     * just the pay button.
     */
    public void setPaymentEnabled(boolean enabled) {
        processing = !enabled;
    }

    @Override
    protected void setLoading(boolean isLoading) {

    }

    //メッセージ表示
    @Override
    public void showMessage(final int message) {
        // message is a string resource id, which setText(int) resolves.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (statusText != null) {
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(message);
                }
            }
        });
    }

    @Override
    protected   void initViews() {
        presenter = new SplashPresenter(this);
    }

    @Override
    public void showErrorCode(String errorCode) {
        // AD_REQUEST codes are ignored. Any other code shows a download error, worded for free
        // users when User says so, and clicking it exits the process. A null errorCode throws in
        // the string switch.
        switch (errorCode) {
            case "AD_REQUEST":
                break;
            default:
                String strMessage;
                if (User.getInstance(BaseApp.getInstance()).isFreeUser()) {
                    strMessage = getResources().getString(R.string.ERROR_MSG_DOWNLOAD_FAILD_FREE);
                } else {
                    strMessage = getResources().getString(R.string.ERROR_MSG_DOWNLOAD_FAILD);
                }
                showErrorAndExit(BaseApp.getInstance().getLocalizedText(R.string.ERROR), strMessage);
        }
    }

    @Override
    public void showLoginError() {
        showErrorAndExit(BaseApp.getInstance().getLocalizedText(R.string.ERROR_LOGIN),
                BaseApp.getInstance().getLocalizedText(R.string.ERROR_MSG_LOGIN));
    }

    @Override
    public void showArticlesError() {
        // Instead of an error dialog, this shows the progress overlay with the data-migrating
        // text; finishSplash later clears that text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressLayout.setVisibility(View.VISIBLE);
                }
                if (statusText != null) {
                    statusText.setText(R.string.DATA_MIGRATING);
                    statusText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void finishSplash() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (statusText != null) {
                    // The text is cleared only if it still shows the migrating message, so a
                    // status set by showMessage in between stays.
                    if (statusText.getText().toString().equals(getString(R.string.DATA_MIGRATING))) {
                        statusText.setText("");
                    }
                }
            }
        });
    }

    /**
     * Clicking the dialog ends the whole process with System.exit(0), not just this activity;
     * cancelling it does nothing. The three views are hidden without null checks, so this relies
     * on onCreate having found them.
     */
    private void showErrorAndExit(String title, String message) {
        showInfoDialog(title, message,
                new CommonAlertDialog.ResultListener() {
                    @Override
                    public void onDialogClicked(String tag, Bundle arg, int which) {
                        //閉じる
                        System.exit(0);
                    }

                    @Override
                    public void onDialogCancelled(String tag, Bundle arg) {

                    }
                });

        progressBar.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
    }
    /*
     * Activityからの結果を処理するコールバックメソッド
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        DebugLog.debug(DebugLog.getCallerLocation(), "**** onActivityResult ****");
        DebugLog.debug(DebugLog.getCallerLocation(), "requestCode=[" + requestCode + "]");
        DebugLog.debug(DebugLog.getCallerLocation(), "resultCode=[" + resultCode + "]");
        DebugLog.debug(DebugLog.getCallerLocation(), "data=[" + data + "]");

        // Request code 100 with RESULT_OK shows the overlay and launches the purchase on the
        // existing manager. purchasePending is cleared right after the launch, so it stays true
        // only when no manager exists yet; that case, and every other result, falls through to the
        // superclass.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            purchasePending = true;
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
            }
            if (statusText != null) {
                statusText.setVisibility(View.GONE);
            }

            if (billingHelper != null) {
                billingHelper.launchPurchase(this);
                purchasePending = false;
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //ボタンクリック
    @Override
    public void onClick(final View view) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onClick ****");

        View btn = view;

        // The clicked view is re-enabled one second later on the current looper, whether or not
        // the click is handled.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn.setEnabled(true);
            }
        }, 1000);

        // Every button is ignored while processing is set, including login and demo news.
        if (processing)
            return;

        switch (view.getId()) {
            case R.id.buttonLogin:
                DebugLog.debug(DebugLog.getCallerLocation(), "**** ログイン ****");

                Intent intent = new Intent(this, LoginActivity.class);
                // CLEAR_TOP with NEW_TASK starts login in a task and clears any activities above
                // an existing login instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            case R.id.buttonPay:
                startPayment();
                break;
            case R.id.buttonRestore:
                DebugLog.debug(DebugLog.getCallerLocation(), "**** すでに課金済み ****");
                // Restore sets restoring and always builds a new manager, even when billingReady
                // is true; the callbacks then route into the restore dialogs.
                restoring = true;
                initBilling();
                break;

            case R.id.demoNews: {
                DebugLog.debug(DebugLog.getCallerLocation(), "**** Open Demo News ****");
                progressBar.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
                // The paid flag is saved before the demo news request and stays set even if that
                // request fails.
                AppPreferences.getInstance().setPaidFlag(true);
                loadDemoNews();
                break;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onCreate ****");

        super.onCreate(savedInstanceState);

        AnalyticsTracker.sendScreenViewFor(this, AnalyticsTracker.ScreenName.Process);

        // The theme is set after super.onCreate but before setContentView, so it applies to the
        // inflated layout.
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_intro);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setVisibility(View.GONE);

        getSupportActionBar();

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        introAdapter = new IntroPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(introAdapter);

        progressLayout = (ConstraintLayout) findViewById(R.id.progress_view);
        progressLayout.setVisibility(View.GONE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                DebugLog.debug(DebugLog.getCallerLocation(), "**** onPageSelected ****");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

        });

        // The progress bar and status text are looked up inside try with null checks; any
        // exception is printed and the remaining setup continues.
        try {
            progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            }
            statusText = (TextView) findViewById(R.id.tv_status);
            if (statusText != null) {
                statusText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        categoryId = getIntent().getStringExtra("category_id");
        newsId = getIntent().getIntExtra("news_id", -1);
        // With OPEN_SUBSCRIPTION_KEY, the subscription info fragment covers the content at once,
        // as in showIntro but without the FALSE_BOXED check.
        if (getIntent().getBooleanExtra(AppConstants.OPEN_SUBSCRIPTION_KEY, false)) {
            SubscriptionInfoFragment intro = new SubscriptionInfoFragment();
            FragmentTransaction trn = this.getSupportFragmentManager().beginTransaction();
            trn.replace(android.R.id.content, intro);
            trn.addToBackStack(null);
            trn.setTransition(4099);
            trn.commit();
        }

    }

    @Override
    protected void onDestroy() {
        // The billing manager is disposed and dropped after the superclass teardown; errors from
        // dispose are only printed.
        super.onDestroy();
        try {
            if (billingHelper != null) {
                billingHelper.dispose();
                billingHelper = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            }
            if (statusText != null) {
                statusText.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onRestart ****");

        super.onRestart();
    }

    @Override
    protected void onResume() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onResume ****");

        super.onResume();
        AnalyticsTracker.sendScreenViewFor(this, AnalyticsTracker.ScreenName.Process);
        retryCount = 0;
    }

    @Override
    protected void onStart() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onStart ****");

        super.onStart();

        try {
            // Dialogs raised by billing callbacks are dismissed each time the activity starts; an
            // exception from one dismiss is printed and the entries after it are skipped.
            if (dialogs2.size() > 0) {
                for (int i = 0; i < dialogs2.size(); i++) {
                    if (dialogs2.get(i) != null) {
                        if (dialogs2.get(i) instanceof CommonAlertDialog) {
                            ((CommonAlertDialog) dialogs2.get(i)).dismiss();
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
