package jp.norbeza.smartphone.fukuishimbun.service.core;

import android.content.Context;

import jp.norbeza.smartphone.fukuishimbun.service.ApiService;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit ApiService. init must run before getService, which is done in
 * BaseApp.onCreate.
 */
public class ApiClient {

    private static ApiClient instance;
    private ApiService service;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Relative endpoint paths resolve against the config's base URL, which must end in "/".
     */
    public void init(ApiConfig config, Context context) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(config.getBaseUrl())
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        service = retrofit.create(ApiService.class);
    }

    public static ApiService getService() {
        return getInstance().service;
    }
}
