/*
 * Downloads one news image for the signed-in user and hands its raw bytes to a RequestCallback.
 * request reads the image link, user id and token from UserDao and starts the call on an IO
 * thread. The response or error then arrives on the main thread in handleResponse or handleError,
 * and both report through the callback that request saved.
 */
package jp.norbeza.smartphone.fukuishimbun.service.interactor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.SocketTimeoutException;

import jp.norbeza.smartphone.fukuishimbun.base.ApiCallHandler;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.service.core.ApiClient;

import okhttp3.ResponseBody;

public class DownloadPhotoInteractor extends ApiCallHandler<ResponseBody> {
    /**
     * Set by each request call, so a later request on the same instance replaces the callback an
     * earlier one will report to.
     */
    private RequestCallback<byte[]> requestCallback;

    @Override
    protected void handleError(Throwable error) {
        requestCallback.onError(error.getMessage());
    }

    @SuppressLint("CheckResult")
    public void request(String newsId, String fileName, RequestCallback<byte[] > requestCallback) {
        this.requestCallback = requestCallback;
        String imageLink = UserDao.getInstance().getImageLink();
        String userId = UserDao.getInstance().getUserId();
        String tokenId = UserDao.getInstance().getToken();

        // The retry predicate gets the failure count starting at 1, so only socket timeouts are
        // retried, at most twice, giving three attempts in total.
        ApiClient.getService().downloadImage(imageLink, userId, tokenId, newsId, fileName)
                .retry((integer, error) -> integer < 3 && error instanceof SocketTimeoutException)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleResponse, this::handleError);
    }

    @Override
    protected void handleResponse(ResponseBody responseBody) {
        try {
            byte[] data = responseBody.bytes();
            Log.e(TAG, "handleResponse: "+ data.length);
            requestCallback.onSuccess(data);
        } catch (IOException e) {
            requestCallback.onError(e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void dismissConnectTimeOut() {}

    @Override
    public void retryApiSubmit(retrofit2.Call call) {}

    public DownloadPhotoInteractor(Context context, boolean isShowPopup) {
        super(context, isShowPopup);
    }
}
