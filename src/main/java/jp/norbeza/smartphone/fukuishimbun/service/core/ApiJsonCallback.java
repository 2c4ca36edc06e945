/*
 * Turns Retrofit's callback into two outcomes: onSuccess with the body as a JSONObject when its
 * code is 200 or 201, and onFailed with an ApiError otherwise. Connection failures and timeouts go
 * first to one static listener shared by all instances. retryApi resends a finished call with this
 * same callback.
 */
package jp.norbeza.smartphone.fukuishimbun.service.core;

import android.util.Log;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeoutException;

import jp.norbeza.smartphone.fukuishimbun.service.OnServiceErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiJsonCallback implements Callback {

    private static final String TAG = ApiCallBack.class.getSimpleName();

    public abstract void onSuccess(JSONObject objects);

    public abstract void onFailed(ApiError error);

    /**
     * Because it is static, one listener set through setOnServiceErrorListener serves every
     * callback instance until it is replaced.
     */
    private static OnServiceErrorListener sListener;

    @Override
    public void onFailure(Call call, Throwable t) {
        Log.d(TAG, "onFailure: ");
        // A connect failure returns here whether or not a listener is set, so onFailed is not
        // called for it.
        if (t instanceof ConnectException) {
            if (sListener != null) sListener.onNetworkError();
            return;
        }
        if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
            if (sListener != null) {
                sListener.onRequestConnectTimeout(call);
                return;
            }
        }
        // Without a listener, a timeout is reported like any other failure
        handlerError(call, new ApiError(0, t.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {

        if (response.isSuccessful()) {
            if (response.body() != null) {

                try {
                    // The parsed body is turned back into JSON so org.json can read it. If "code"
                    // or "messages" is missing, the JSONException is caught and reported through
                    // onFailed.
                    JSONObject jsonRESULTS = new JSONObject(new Gson().toJson(response.body()));
                    int statusCode = jsonRESULTS.getInt("code");
                    String message = jsonRESULTS.getString("messages");
                    if (statusCode == 200 || statusCode == 201) {
                        Log.d(TAG, "onResponse: success");
                        onSuccess(jsonRESULTS);
                    } else {
                        Log.d(TAG, "onResponse: error");
                        // The error keeps the HTTP status, not the body code, so HTTP 200 with
                        // {"code":401,"messages":"x"} becomes ApiError(200, "x").
                        handlerError(call, new ApiError(response.code(), message));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handlerError(call, new ApiError(response.code(), e.getMessage()));
                }

            } else {
                Log.d(TAG, "onResponse: Not Body");
                // The error body is decoded as UTF-8 JSON straight into an ApiError.
                if (response.errorBody() != null) {
                    InputStreamReader errorStream = new InputStreamReader(response.errorBody().byteStream(), Charset.forName("UTF-8"));
                    handlerError(call, new Gson().fromJson(errorStream, ApiError.class));
                } else {
                    handlerError(call, new ApiError(response.code(), "Empty response body"));
                }
            }
        } else {
            Log.d(TAG, "onResponse: service error");
            // Any non-2xx status lands here with a fixed message and the HTTP code.
            handlerError(call, new ApiError(response.code(), "Service error, please try again!"));
        }
    }

    /**
     * A Retrofit Call can run only once, so a clone is enqueued, and its result comes back to this
     * instance's onSuccess or onFailed.
     */
    public void retryApi(Call call) {
        call.clone().enqueue(this);
    }

    /**
     * Error paths, apart from connect failures and timeouts handled by the listener, pass through
     * here to onFailed.
     */
    private void handlerError(Call call, ApiError error) {
        onFailed(error);
    }

    public static void setOnServiceErrorListener(OnServiceErrorListener listener) {
        sListener = listener;
    }

}
