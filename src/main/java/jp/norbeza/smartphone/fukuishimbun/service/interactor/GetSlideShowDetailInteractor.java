/*
 * Fetches the detail data of one slide show page for the stored user ID and token, and hands it to
 * the callback as a String. A nonzero result is reported as a server error.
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
import jp.norbeza.smartphone.fukuishimbun.service.response.SlideShowDetailResponse;
import retrofit2.Call;

public class GetSlideShowDetailInteractor extends ApiCallHandler<SlideShowDetailResponse> {
    /**
     * Set by request; both handlers report to it, so request must run before any response arrives.
     */
    private RequestCallback<String> requestCallback;

    public GetSlideShowDetailInteractor(Context context, boolean showProgressBar) {
        super(context, showProgressBar);
    }

    @Override
    protected void handleError(Throwable error) {
        requestCallback.onError(error.getMessage());
    }

    @SuppressLint("CheckResult")
    public void request(String slideId, String pageId, RequestCallback<String> requestCallback) {
        this.requestCallback = requestCallback;
        String userId = UserDao.getInstance().getUserId();
        String token = UserDao.getInstance().getToken();
        // A timeout is resubscribed after the first and second failures, so there are three
        // attempts before handleError runs. Results are delivered on the main thread.
        ApiClient.getService().getImageSlideShowDetail(userId, token,slideId, pageId).retry((integer, throwable) ->
                integer < 3 && throwable instanceof SocketTimeoutException).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::handleResponse, this::handleError);
    }

    @Override
    protected void handleResponse(SlideShowDetailResponse response) {
        // Zero is the only success code. Any other value reports a fixed message and does not pass
        // the data on.
        if (response.getResult() != 0) {
            requestCallback.onError("Error server");
        } else {
            requestCallback.onSuccess(response.getData());
        }
    }

    @Override
    public void retryApiSubmit(Call<SlideShowDetailResponse> call) {

    }

    @Override
    public void dismissConnectTimeOut() {

    }
}
