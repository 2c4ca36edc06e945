/*
 * Checks the stored user's token with the server and decides whether the session stays. request
 * sends the Realm user id and token, and a socket timeout is retried once. The reply or error
 * arrives on the main thread. Network errors, an empty reply, and result 0 with an empty kind all
 * count as success and call onSuccess with null. Any other reply calls onError and shows a dialog
 * whose button sends the user to LoginActivity.
 */
package jp.norbeza.smartphone.fukuishimbun.service.interactor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.base.ApiCallHandler;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.service.core.ApiClient;
import jp.norbeza.smartphone.fukuishimbun.service.response.TokenCheckerResponse;
import jp.norbeza.smartphone.fukuishimbun.ui.dialog.CommonAlertDialog;
import jp.norbeza.smartphone.fukuishimbun.ui.login.LoginActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

/**
 * @Description : ユーザートークンチェッカー
 */
public class TokenCheckerInteractor extends ApiCallHandler<TokenCheckerResponse> {

    /**
     * Activity that hosts the expiry dialog and is finished when the user is sent to login.
     */
    private FragmentActivity mActivity;

    public TokenCheckerInteractor(Context context, boolean isAutoLogin, FragmentActivity activity) {
        super(context, isAutoLogin);
        mActivity = activity;
    }

    /**
     * Optional: the success and error paths skip it when null.
     */
    private RequestCallback<TokenCheckerResponse> requestCallback;

    /**
     * リクエスト
     */
    @SuppressLint("CheckResult")
    public void request(RequestCallback<TokenCheckerResponse> requestCallback) {
        this.requestCallback = requestCallback;

        // The retry count starts at 1, so only one timeout is retried before handleError runs.
        ApiClient.getService().tokenChecker(UserDao.getInstance().getUserId(),
                UserDao.getInstance().getToken())
                .retry((integer, e) -> integer < 2 && e instanceof SocketTimeoutException)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleResponse, this::handleError);
    }

    /**
     * @Description : エラー
     */
    @Override
    protected void handleError(Throwable error) {
        // Any failure to reach the server, including a second timeout, keeps the user logged in.
        doLoginCheckSuccess();
    }

    /**
     * @Description : 正常処理
     */
    @Override
    protected void handleResponse(TokenCheckerResponse response) {

        if (response == null){
            // トークンチェックは正常に処理されているのでチェック完了のコールバック
            DebugLog.debug(DebugLog.getCallerLocation(), "みなしログイン：サーバからレスポンスなし：成功");
            doLoginCheckSuccess();
            return;
        }
        // kind must be exactly "": result 0 with kind null or "x", or any non-zero result, ends
        // the session.
        if (response.getResult() == 0 && "".equals(response.getKind())) {
            // トークンチェックは正常に処理されているのでチェック完了のコールバック
            doLoginCheckSuccess();
        } else {
            doLoginCheckError();
        }
    }

    @Override
    public void dismissConnectTimeOut() {
    }

    @Override
    public void retryApiSubmit(retrofit2.Call lastCall) {
    }

    // ログインチェックエラー
    private void doLoginCheckError() {

        if (requestCallback != null) {
            // The message is always empty; callers learn only that the check failed.
            requestCallback.onError("");
        }
        // ログイン画面へ遷移
        alertTimeoutAutoLogin();
    }

    // ログインチェック成功
    private void doLoginCheckSuccess() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** doLoginCheckSuccess ****");
        if (requestCallback != null) {
            // Receives null rather than the reply, so callers cannot read response fields.
            requestCallback.onSuccess(null);
        }
    }
    private void alertTimeoutAutoLogin() {
        DebugLog.debug(DebugLog.getCallerLocation(), "alertTimeoutAutoLogin() みなしログイン：失敗");
        // doLogout only writes a debug log line.
        doLogout();
        Bundle args = new Bundle();
        // The title is localized text formatted with a fixed error code; the dialog has one OK
        // button and no extra params.
        args.putString("title",
                BaseApp.getInstance().getLocalizedTextWithArgs(R.string.ERROR_TITLE_CODE, "090-1"));
        args.putString("message",
                BaseApp.getInstance().getLocalizedText(R.string.ERROR_MSG_TOKEN_EXPIRED));
        args.putString("ok_button_text", "OK");
        args.putBundle("params", null);
        CommonAlertDialog seeAllDialog = CommonAlertDialog.newInstance(args);
        seeAllDialog.setListener(new CommonAlertDialog.ResultListener() {
            // リスナー処理
            @Override
            public void onDialogClicked(String tag, Bundle args, int action) {
                // Any click on the dialog leads to login; cancelling leaves the user where they
                // are.
                customIntent(mActivity);
            }

            @Override
            public void onDialogCancelled(String tag, Bundle args) {
            }
        });
        try {
            FragmentTransaction beginTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            beginTransaction.add(seeAllDialog, null);
            // commitAllowingStateLoss lets the dialog be added even after the activity saved its
            // state; an exception here, such as from a finished activity, is only printed.
            beginTransaction.commitAllowingStateLoss();
        } catch (Exception eToken01) {
            eToken01.printStackTrace();
        }
    }

    /**
     * カスタムインテント
     */
    public void customIntent(Activity activity) {
        // Skipped when already on LoginActivity so login does not restart itself; otherwise login
        // starts with NEW_TASK, CLEAR_TOP and the LOGOUT extra, and the current activity is
        // finished.
        if (!(activity instanceof LoginActivity)){
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("LOGOUT", true);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public void doLogout() {
        DebugLog.debug(DebugLog.getCallerLocation(), "doLogout()");
    }
}
