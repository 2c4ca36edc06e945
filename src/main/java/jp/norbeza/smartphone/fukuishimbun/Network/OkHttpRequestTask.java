/*
 * Does the same job as HttpRequestTask, but through OkHttp. A set body is posted as text/plain;
 * otherwise a set formParams array is posted as a form; otherwise a GET is sent. doInBackground
 * returns the response body as a String, "" when cancelled, or the caught encoding or I/O
 * exception. The client is dropped in finally once the call ends.
 */
package jp.norbeza.smartphone.fukuishimbun.Network;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * okhttp AsyncTask
 */
public class OkHttpRequestTask extends BaseHttpTask {

    private static final String LOG_TAG = "HttpLibRow";
    OkHttpClient client;
    String url;
    Request request;

    public OkHttpRequestTask(String url) throws  IOException {
        this.url = url;
        List list = new ArrayList();
        // OkHttp's builder requires HTTP_1_1 to be in this list.
        list.add(Protocol.SPDY_3);
        list.add(Protocol.HTTP_2);
        list.add(Protocol.HTTP_1_1);

        this.client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .protocols(list)
                .build();
    }


    @Override
    protected Object doInBackground(Void... params) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** doInBackground ***");

        if (isCancelled()) {
            DebugLog.debug(HttpRequestFactory.getCallerLocation(), "isCancelled: :"+this.toString());
            return "";
        }

        try {
            if (body != null) { // text ver.Body
                DebugLog.debug(DebugLog.getCallerLocation(), "---- mFormBody text/plain ----");
                this.request = new Request.Builder()
                        .url(this.url)
                        .post(RequestBody.create(MediaType.parse("text/plain"), body))
                        .build();
            } else if (formParams != null) { // Params ver.
                DebugLog.debug(DebugLog.getCallerLocation(), "---- mFormBody != null ----");
                FormBody.Builder builder = new FormBody.Builder();
                String key = "";
                String value;
                // Even indexes are names and odd indexes their values, each URL-encoded as UTF-8
                // and added with addEncoded so they are not encoded twice; null becomes "". E.g.
                // {"a b","1","c"} gives a+b=1, and the unpaired "c" is dropped.
                for (int i = 0; i < this.formParams.length; i++) {
                    if (this.formParams[i] != null) {
                        value = URLEncoder.encode(this.formParams[i], "UTF-8");
                    } else {
                        value = "";
                    }
                    if (i % 2 == 0) {
                        key = value;
                    } else {
                        builder.addEncoded(key, value);
                        key = "";
                    }
                }
                FormBody mFormBody = builder.build();
                this.request = new Request.Builder().url(this.url).post(mFormBody).build();
            } else { // get ver.
                DebugLog.debug(DebugLog.getCallerLocation(), "---- mFormBody is null ----");
                this.request = new Request.Builder().url(this.url).build();
            }
            if (isCancelled()) {
                DebugLog.debug(HttpRequestFactory.getCallerLocation(), "isCancelled: :"+this.toString());
                return "";
            }
            // The HTTP status is not checked, so the body of an error response is returned like a
            // successful one.
            return this.client.newCall(this.request).execute().body().string();
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, e + ":task:" + this.toString());
            try {
                // An encoding failure waits three seconds before the exception is returned as the
                // result.
                Thread.sleep(3000L);
            } catch (InterruptedException e1) {
            }
            return e;
        } catch (IOException e) {
            return e;
        } finally {
            // The client reference is cleared after every path, including the cancellation return.
            if (this.client != null) {
                this.client = null;
            }
        }
    }
}
