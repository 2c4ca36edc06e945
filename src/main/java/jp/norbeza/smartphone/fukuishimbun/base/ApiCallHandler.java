/*
 * Base for whatever consumes one API call: a subclass gets the parsed entity of type T in
 * handleResponse and failures in handleError, and it supplies the retry and the timeout-dialog
 * dismissal. Constructing it with showTimeOutDialog true registers it as the service error
 * listener through ApiCallBack's static setter. The timeout and network-error callbacks that
 * listener receives do nothing here unless a subclass overrides them.
 */
package jp.norbeza.smartphone.fukuishimbun.base;

import android.content.Context;

import jp.norbeza.smartphone.fukuishimbun.service.OnServiceErrorListener;
import jp.norbeza.smartphone.fukuishimbun.service.core.ApiCallBack;

/**
 * APIコールのレスポンスのデータ利用のための抽象クラス
 * 　APIコール時に実装する。
 */
public abstract class ApiCallHandler<T> implements OnServiceErrorListener {

    protected static final String TAG = "c";

    public ApiCallHandler(Context context, boolean showTimeOutDialog) {
        isShowTimeout = showTimeOutDialog;
        this.context = context;
        if (showTimeOutDialog) {
            ApiCallBack.setOnServiceErrorListener(this);
        }
    }

    private boolean isShowTimeout;
    private Context context;


    /**
     * レスポンスデータ処理
     */
    protected abstract void handleResponse(T entity);

    /**
     * エラーハンドリング
     */
    protected abstract void handleError(Throwable throwable);

    /**
     * 接続タイムアウトの場合のコールバック
     */
    @Override
    public void onRequestConnectTimeout(retrofit2.Call call) {

    }

    /**
     * ネットワークエラーの場合のコールバック
     */
    @Override
    public void onNetworkError() {

    }

    /**
     * リトライ処理
     */
    public abstract void retryApiSubmit(retrofit2.Call<T> call);

    /**
     * タイムアウトダイアログを消す
     */
    public abstract void dismissConnectTimeOut();

    /**
     * True only if Integer.parseInt accepts the whole string, so "-5" and "+5" pass. "1.0", " 1",
     * "", null and "2147483648" (past Integer.MAX_VALUE) all throw NumberFormatException and give
     * false.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {

            return false;
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
