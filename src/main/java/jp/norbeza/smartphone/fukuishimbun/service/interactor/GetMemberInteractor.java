/*
 * Requests the member card for the current user and hands the raw response body to the callback as
 * a JSONObject. request() sends the user id, the token and the pref id as a string, resubmits once
 * after a socket timeout, and delivers the reply on the main thread. Parse failures are reported
 * as success with null, while transport errors go to onError.
 */
package jp.norbeza.smartphone.fukuishimbun.service.interactor;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;

import jp.norbeza.smartphone.fukuishimbun.base.ApiCallHandler;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.service.core.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GetMemberInteractor extends ApiCallHandler<Response<Object>> {
    private RequestCallback<JSONObject> requestCallback;

    public GetMemberInteractor(Context context, boolean isConnectTimeOutRetry) {
        super(context, isConnectTimeOutRetry);
    }

    @Override
    protected void handleError(Throwable error) {

        try {
            requestCallback.onError(error.getMessage());
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("CheckResult")
    public void request(RequestCallback<JSONObject> requestCallback) {

        this.requestCallback = requestCallback;
        String userId = UserDao.getInstance().getUserId();
        String token = UserDao.getInstance().getToken();
        // Falls back to 0, sent as "0", when reading the pref id throws.
        int prefId = 0;
        try{
             prefId = UserDao.getInstance().getPrefId();

        }catch (Exception ignored){

        }

        ApiClient
                .getService()
                .getMemberCard(userId, token, String.valueOf(prefId))
                .retry((v, ex) -> v < 2 && ex instanceof SocketTimeoutException) // retry
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleResponse, this::handleError);
    }

    @Override
    protected void handleResponse(Response<Object> result) {
        try {
            // The result code is not checked; the whole body is re-serialized with Gson and parsed
            // into a JSONObject for the caller to read.
            JSONObject arrayAll = new JSONObject(new Gson().toJson(result.body()));

            requestCallback.onSuccess(arrayAll);
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not a JSON object, such as a top-level array, arrives as
            // onSuccess(null), so callers have to check for null.
            requestCallback.onSuccess(null);

        }
    }

    @Override
    public void dismissConnectTimeOut() {
    }

    @Override
    public void retryApiSubmit(Call call) {
    }
}
