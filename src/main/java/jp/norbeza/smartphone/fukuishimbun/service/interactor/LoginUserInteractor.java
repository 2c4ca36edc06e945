/*
 * Logs a user in through the API and turns a successful reply into the stored session. request
 * sends the credentials and five more values, and a socket timeout is retried once. The reply
 * arrives on the main thread at handleResponse or handleError. handleResponse updates the
 * preferences, merges the reply's user with the one already in Realm, and saves it. Only after
 * that save does it report to the RequestCallback kept from request.
 */
package jp.norbeza.smartphone.fukuishimbun.service.interactor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.Date;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.base.ApiCallHandler;
import jp.norbeza.smartphone.fukuishimbun.fcm.FirebaseMessagingService;
import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.realm.OnRealmListener;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.service.core.ApiClient;
import jp.norbeza.smartphone.fukuishimbun.service.response.LoginUserResponse;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.co.kochinews.smartphone.R;

/**
 * @Description : ユーザーログイン
 */
public class LoginUserInteractor extends ApiCallHandler<LoginUserResponse> {

    /**
     * Credentials of the latest request, compared with the manifest's free_email and free_password
     * meta data once the reply arrives; they stay "" (or keep earlier values) when params[0] or
     * params[1] is null.
     */
    private String mEmail = "";
    private String mPassword = "";

    // コンテキスト
    private Context mContext;

    /**
     * The context is kept to read this package's meta data in handleResponse.
     */
    public LoginUserInteractor(Context context, boolean isAutoLogin) {
        super(context, isAutoLogin);
        mContext = context;
    }

    /**
     * Callback of the latest request; a second request before the first reply arrives makes both
     * replies go to the second callback.
     */
    private RequestCallback<LoginUserResponse> requestCallback;

    /**
     * リクエスト
     */
    @SuppressLint("CheckResult")
    public void request(RequestCallback<LoginUserResponse> requestCallback, String... params) {
        this.requestCallback = requestCallback;

        // 引数チェック
        if (params[0] != null && params[1] != null) {
            mEmail = params[0];
            mPassword = params[1];
        }

        // params needs at least seven entries, passed in order; fewer throws
        // ArrayIndexOutOfBoundsException here before any call. The retry predicate gets the
        // attempt count starting at 1, so a SocketTimeoutException resubscribes once (1 < 2) and a
        // second one (2 < 2 is false) reaches handleError; other errors are not retried.
        ApiClient.getService().loginUser(params[0],
                params[1],
                params[2],
                params[3],
                params[4],
                params[5],
                params[6])
                .retry((integer, e) -> integer < 2 && e instanceof SocketTimeoutException)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleResponse, this::handleError);
    }

    /**
     * @Description : エラー
     */
    @Override
    protected void handleError(Throwable error) {
        // Any exception the callback throws is printed instead of going back into the stream.
        try {
            requestCallback.onError(error.getMessage());
        } catch (Exception eLogin01) {
            eLogin01.printStackTrace();
        }
    }

    /**
     * @Description : 正常処理
     */
    @Override
    protected void handleResponse(LoginUserResponse response) {
        // Any non-zero result is a failed login and reports the localized login error without
        // touching preferences or Realm.
        if (response.getResult() != 0) {
            requestCallback.onError(BaseApp.getInstance().getLocalizedText(R.string.ERROR_MSG_LOGIN));
        } else {
            try {
                ApplicationInfo ai;
                // GET_META_DATA is needed for ai.metaData to be filled; a missing free_email or
                // free_password entry makes toString throw, which lands in the catch below.
                ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                String email = ai.metaData.get("free_email").toString();
                String password = ai.metaData.get("free_password").toString();

                boolean isAutoLogin = AppPreferences.getInstance().isLoginAutoLogin();

                // A login with the account named in the meta data stores its user id as the free
                // user id and turns auto-login off. Any other account, or empty meta data values,
                // clears the free id, marks the user logged in and writes back the auto-login flag
                // read above.
                if (email.isEmpty() || password.isEmpty() ||
                        !email.equals(mEmail) || !password.equals(mPassword)) {
                    AppPreferences.getInstance().setFreeUserId("");
                    AppPreferences.getInstance().setLoggedIn(true);
                    AppPreferences.getInstance().setLoginAutoLogin(isAutoLogin);
                } else {
                    AppPreferences.getInstance().setFreeUserId(response.getUser().getUserId());
                    AppPreferences.getInstance().setLoginAutoLogin(false);
                }
            } catch (Exception eLogin02) {
                // On any failure while reading meta data the user is treated as not the free
                // account.
                AppPreferences.getInstance().setFreeUserId("");
                eLogin02.printStackTrace();
            }
            // Runs after either branch, so every successful reply records the user id and clears
            // the logout flag.
            AppPreferences.getInstance().setNorbeZaUserId(response.getUser().getUserId());
            AppPreferences.getInstance().setCodeLogout(false);

            // Realm is initialised before the stored user is read; oldUser is null on a first
            // login, and the defaults below apply.
            BaseApp.getInstance().initRealm();
            User oldUser = UserDao.getInstance().getRealmUser();
            User user = response.getUser();
            user.setAutoLogin(true);
            // An absent or empty gcm flag means notifications off (0); otherwise the string is
            // parsed, so "1" gives 1.
            if (user.getGcmFlg() != null && !user.getGcmFlg().equals("")) {
                user.setGcmNotify(Integer.valueOf(user.getGcmFlg()));
            } else {
                user.setGcmNotify(0);
            }
            user.setArticleLink(response.getArticle());
            user.setImageLink(response.getImage());
            user.setBreakingLink(response.getBreaking());
            user.setCategoryLink(response.getCategory());
            user.setGcmLink(response.getGcm());
            user.setSettingsLink(response.getSettings());
            user.setTermsLink(response.getTerms());
            user.setCreditLink(response.getCredit());
            user.setRelationLink(response.getRelation());
            // Joins three parts with commas: pref "A", city "B", town "C" give "A,B,C"; a null
            // part becomes the text "null".
            String strOption = user.getPoint1Pref() + ",";
            strOption += user.getPoint1City() + ",";
            strOption += user.getPoint1Town();
            user.setPref1(strOption);
            user.setPref2(user.getPoint2Pref());
            user.setPref3(user.getPref());
            // Font size, stored reading data and package versions are not carried by the reply, so
            // they are copied from oldUser, or set to 2, "" or null when there is none.
            user.setFontSize(oldUser==null?2:oldUser.getFontSize());
            user.setLocoData(oldUser==null?"":oldUser.getLocoData());
            user.setRankData(oldUser==null?"":oldUser.getRankData());
            user.setReadData(oldUser==null?"":oldUser.getReadData());
            user.setDPackageLastDate(oldUser==null?null:oldUser.getDPackageLastDate());
            user.setSPackageLastVersion(oldUser==null?null:oldUser.getSPackageLastVersion());
            user.setSCategoryLastVersion(oldUser==null?null:oldUser.getSCategoryLastVersion());

            // A failure here is only printed, leaving session expiry and last browse date unset,
            // and the save still goes ahead.
            try {
                user.setSessionExpire(user.getTex());
                user.setLastBrowseDate(new Date());
            } catch (Exception eSessionTimeout) {
                eSessionTimeout.printStackTrace();
            }

            AppPreferences.getInstance().setLogoutPayUser(false);

            // The callback hears of success only after the merged user is saved; a Realm error is
            // forwarded as its message.
            UserDao.getInstance().saveUserInfo(user, new OnRealmListener() {
                @Override
                public void onError(String errorMessage) {
                    try {
                        requestCallback.onError(errorMessage);
                    } catch (Exception eLogin03) {
                        eLogin03.printStackTrace();
                    }
                }

                @Override
                public void onSuccess() {
                    try {
                        // Topics are initialised, then released; a failure here is printed and
                        // does not stop the success callback.
                        FirebaseMessagingService.initTopics();
                        FirebaseMessagingService.releaseTopics();
                    } catch (Exception eTopic) {
                        eTopic.printStackTrace();
                    }

                    try {
                        requestCallback.onSuccess(response);
                    } catch (Exception eLogin04) {
                        eLogin04.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Required by ApiCallHandler; this interactor does nothing on these events.
     */
    @Override
    public void dismissConnectTimeOut() {
    }

    @Override
    public void retryApiSubmit(retrofit2.Call lastCall) {
    }

}
