/*
 * Fetches the slide page list for one category and stores it through PageListDao, reporting to the
 * callback only after the write finishes. request() sends the user id and token from UserDao with
 * the category id, resubmits up to twice after socket timeouts, and delivers the reply on the main
 * thread. A non-zero result is reported as an error and nothing is written.
 */
package jp.norbeza.smartphone.fukuishimbun.service.interactor;

import android.annotation.SuppressLint;
import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.base.ApiCallHandler;
import jp.norbeza.smartphone.fukuishimbun.model.PageList;
import jp.norbeza.smartphone.fukuishimbun.realm.OnRealmListener;
import jp.norbeza.smartphone.fukuishimbun.realm.PageListDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.service.core.ApiClient;
import jp.norbeza.smartphone.fukuishimbun.service.response.PageListResponse;

import retrofit2.Call;

public class GetPageListInteractor extends ApiCallHandler<PageListResponse> {
    /**
     * Set by request() and read by handleResponse and the insert listener; each new request
     * replaces it.
     */
    private RequestCallback<Void> requestCallback;

    public GetPageListInteractor(Context mContext, boolean isConnectTimeOutRetry) {
        super(mContext, isConnectTimeOutRetry);
    }

    @Override
    protected void handleError(Throwable error) {

        // Any exception thrown while reporting the error is swallowed.
        try {
            requestCallback.onError(error.getMessage());
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("CheckResult")
    public void request(String categoryId, RequestCallback<Void> requestCallback) {
        this.requestCallback = requestCallback;

        String userId = UserDao.getInstance().getUserId();
        String token = UserDao.getInstance().getToken();


        ApiClient
                .getService()
                .getSlidePageList(userId, token, categoryId)
                .retry((v, ex) -> v < 3 && ex instanceof SocketTimeoutException) // retry
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleResponse, this::handleError);
    }


    @Override
    protected void handleResponse(PageListResponse response) {
        if (response.getResult() != 0) {
            requestCallback.onError("Error server");
            return;
        }
        // The list is passed to the DAO as returned, without filtering or a null check here.
        List<PageList> list = response.getList();
        // Success is reported from the insert listener, so onSuccess means the pages have been
        // written, not just downloaded.
        new PageListDao().insertPageList(list, new OnRealmListener() {
            @Override
            public void onError(String messageError) {
                requestCallback.onError(messageError);

            }

            @Override
            public void onSuccess() {
                requestCallback.onSuccess(null);
            }
        });
    }

    @Override
    public void dismissConnectTimeOut() {
    }

    @Override
    public void retryApiSubmit(Call call) {
    }
}
