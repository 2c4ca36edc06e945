/*
 * Fetches the ad service data for the signed-in user and passes it to a RequestCallback. request
 * stores the callback, reads the user id and token from UserDao and calls the API on an IO thread.
 * The result is delivered on the main thread, where handleResponse checks it before success is
 * reported.
 */
package jp.norbeza.smartphone.fukuishimbun.service.interactor;

import android.annotation.SuppressLint;
import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;

import jp.norbeza.smartphone.fukuishimbun.base.ApiCallHandler;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.service.core.ApiClient;
import jp.norbeza.smartphone.fukuishimbun.service.response.AdServiceResponse;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

public class GetAdServiceInterator extends ApiCallHandler<AdServiceResponse> {
    private RequestCallback<AdServiceResponse> requestCallback;

    @Override
    protected void handleError(Throwable error) {
        requestCallback.onError(error.getMessage());
    }

    @SuppressLint("CheckResult")
    public void request(RequestCallback<AdServiceResponse> requestCallback) {
        DebugLog.debug("SLIDESHOW", " Slide Show API Call" );
        this.requestCallback = requestCallback;
        String userId = UserDao.getInstance().getUserId();
        String tokenId = UserDao.getInstance().getToken();
        // Only socket timeouts are retried; the count passed in starts at 1, so there are at most
        // three attempts.
        ApiClient.getService().getAdService(userId, tokenId, "2")
                .retry((integer, error) -> integer < 3 && error instanceof SocketTimeoutException)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleResponse, this::handleError);
    }

    @Override
    protected void handleResponse(AdServiceResponse adServiceResponse) {
        // A response whose ad payload is null is turned into an error, so onSuccess always gets a
        // non-null getAdService().
        if(adServiceResponse.getAdService() != null){
            requestCallback.onSuccess(adServiceResponse);
        } else {
            requestCallback.onError("");
        }
    }

    @Override
    public void dismissConnectTimeOut() {}

    @Override
    public void retryApiSubmit(retrofit2.Call call) {}

    public GetAdServiceInterator(Context context, boolean isShowPopup) {
        super(context, isShowPopup);
    }
}
