/*
 * Fetches the articles of one category for the stored user ID and token, retrying on socket
 * timeouts, and saves them through ShimenDao. Each returned item gets one of two fixed category
 * IDs, chosen by whether the requested category is "001". request must run first, because it
 * stores the callback and category that handleResponse and handleError read. Success is reported
 * only once the DAO's listener answers.
 */
package jp.norbeza.smartphone.fukuishimbun.service.interactor;

import android.annotation.SuppressLint;
import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.base.ApiCallHandler;
import jp.norbeza.smartphone.fukuishimbun.model.Shimen;
import jp.norbeza.smartphone.fukuishimbun.realm.OnRealmListener;
import jp.norbeza.smartphone.fukuishimbun.realm.ShimenDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.service.core.ApiClient;
import jp.norbeza.smartphone.fukuishimbun.service.response.ShimenResponse;
import retrofit2.Call;

public class GetShimenArticleInteractor extends ApiCallHandler<ShimenResponse> {
    /**
     * Set by request and used later by handleError, handleResponse and the DAO listener to report
     * the outcome.
     */
    private RequestCallback<Void> requestCallback;
    /**
     * Category of the latest request; handleResponse reads it to pick the category ID and passes
     * it on to the DAO.
     */
    private String mCategory;

    public GetShimenArticleInteractor(Context context, boolean showProgressBar) {
        super(context, showProgressBar);
    }

    @Override
    protected void handleError(Throwable error) {
        // Any exception thrown while reporting, including one from the callback itself, is
        // swallowed here.
        try {
            requestCallback.onError(error.getMessage());
        } catch (Exception ignored) {

        }
    }

    @SuppressLint("CheckResult")
    public void request(String Category,RequestCallback<Void> requestCallback) {
        this.requestCallback = requestCallback;
        //set User_ID and Token
        String userId = UserDao.getInstance().getUserId();
        String token = UserDao.getInstance().getToken();
        mCategory =Category;
        // RxJava counts failures from 1, so a timeout is resubscribed after the first and second
        // failures, for three attempts in all. Any other error goes straight to handleError. The
        // call runs on the io scheduler, and both handlers run on the main thread.
        ApiClient.getService().getShimenArticles(userId, token, Category).retry((integer, throwable) ->
                integer < 3 && throwable instanceof SocketTimeoutException).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::handleResponse, this::handleError);
    }

    @Override
    protected void handleResponse(ShimenResponse response) {
        // A nonzero result is treated as a failure, and the list is never read.
        if (response.getResult() != 0) {
            requestCallback.onError("Error server");
        } else {
            List<Shimen> list = response.getList();
            for (Shimen shimen: list) {
               // Only the exact string "001" gets the first ID; any other category code gets the
               // second.
               if(mCategory.equals("001")){
                   shimen.setCategoryId("81000000");
               }else{
                   shimen.setCategoryId("82000000");
               }

            }
            new ShimenDao().insertListShimen(list,mCategory, new OnRealmListener() {
                @Override
                public void onError(String s) {
                    requestCallback.onError(s);
                }

                @Override
                public void onSuccess() {
                    requestCallback.onSuccess(null);
                }
            });
        }
    }

    @Override
    public void retryApiSubmit(Call<ShimenResponse> call) {
    }

    @Override
    public void dismissConnectTimeOut() {

    }
}
