/*
 * Wraps the app's default SharedPreferences in one process-wide instance, with typed getters and
 * setters for login state, user ids, push-registration data, launch flags and counters.
 * getInstance creates the object lazily. init must run with a Context before any method that
 * touches prefs, because prefs stays null until then. Each setter writes one key with apply(),
 * which queues the write to disk while later reads in the same process already see the new value.
 * The premium, paid and notification flags live only in instance fields and are reset whenever the
 * process restarts.
 */
package jp.norbeza.smartphone.fukuishimbun.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {
    /**
     * Keys used only by the accessors below; changing one of these strings leaves any value
     * already stored under the old key unreachable.
     */
    private static final String
            downloadRestrictKey = "DOWNLOAD_RESTRICT",
            loginUsernameKey = "LOGIN_INPUT_USERNAME",
            loginPasswordKey = "LOGIN_INPUT_PASSWORD",
            loginAutoLoginKey = "LOGIN_INPUT_AUTOLOGIN",
            gcmRegisteredKey = "GCM_REGISTERD",
            appVersionCodeKey = "APP_VERSION_CODE";

    /**
     * Keys that other code can reach directly, so anything reading or writing them must use
     * exactly these strings to share data with the accessors here.
     */
    public static final String
            gcmRegisteredIdKey = "jp.norbeza.gcm.registerd_id",
            logoutPayUserKey = "LOGOUT_PAY_USER",
            codeLogoutKey = "CODE_LOGOUT",
            freeUserIdKey = "FREE_USER_ID",
            localDateKey = "LOCAL_DATE",
            isLoginKey = "IS_LOGIN",
            paidUserLoginBeforeClosedKey = "IS_PAID_USER_LOGIN_BEFORE_CLOSED",
            firstTimeLaunchKey = "IS_APP_LAUNCHED_FIRST_TIME";

    /**
     * setUserValue and getUserValue both read this field when they run, so they always use
     * whatever key it holds at that moment.
     */
    private static String userKey = "";
    private static int cachedVersionCode = -1;
    private static AppPreferences instance;

    public final String notificationPermissionKey = "IS_FIRST_TIME_NOTIFICATION_PERMISSIONS";
    public static String lastKnownValue;
    public static int lastKnownId = -1;

    public boolean enabled = false;
    public boolean openedFromFlashNews = false;
    private SharedPreferences prefs;
    /**
     * In-memory flags with no stored copy; each starts false in every new process.
     */
    private boolean premiumFlag = false, notificationFlag = false, paidFlag = false;

    private AppPreferences() {
    }

    /**
     * synchronized so two threads calling at the same time cannot each create an instance; the
     * assignment inside the conditional stores the new object and returns it in one expression.
     */
    public static synchronized AppPreferences getInstance() {
        return instance == null ? instance = new AppPreferences() : instance;
    }

    /**
     * Must be called before any preference accessor; calling it again rebinds to the default
     * preferences of the new context.
     */
    public void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install reports a first launch until false is stored
        // through setFirstTimeLaunch.
        return prefs.getBoolean(firstTimeLaunchKey, true);
    }

    public void setAppVersionCode(int versionCode) {
        prefs.edit().putInt(appVersionCodeKey, versionCode).apply();
    }

    public int getAppVersionCode() {
        // Returns 0 when no version code has been stored yet.
        return prefs.getInt(appVersionCodeKey, 0);
    }

    public void setNotificationFlag(boolean notificationFlag) {
        this.notificationFlag = notificationFlag;
    }

    /**
     * Stored as an int and read with a default of 0 when it was never set.
     */
    public int getGcmRegistered() {
        return prefs.getInt(gcmRegisteredKey, 0);
    }

    public void setGcmRegistered(int i) {
        prefs.edit().putInt(gcmRegisteredKey, i).apply();
    }

    public void setPaidFlag(boolean paidFlag) {
        this.paidFlag = paidFlag;
    }

    public boolean isPaidFlag() {
        return paidFlag;
    }

    public void setPremiumFlag(boolean premiumFlag) {
        this.premiumFlag = premiumFlag;
    }

    public boolean isPremiumFlag() {
        return premiumFlag;
    }

    public boolean isNotificationFlag() {
        return notificationFlag;
    }

    public void setGcmRegisteredId(String gcmRegisteredId) {
        prefs.edit().putString(gcmRegisteredIdKey, gcmRegisteredId).apply();
    }

    public String getGcmRegisteredId() {
        // Returns null, not an empty string, when no registration id has been saved.
        return prefs.getString(gcmRegisteredIdKey, null);
    }

    public void setLogoutPayUser(boolean isLogoutPayUser) {
        prefs.edit().putBoolean(logoutPayUserKey, isLogoutPayUser).apply();
    }

    public boolean isLogoutPayUser() {
        return prefs.getBoolean(logoutPayUserKey, false);
    }

    public void setCodeLogout(boolean isCodeLogout) {
        prefs.edit().putBoolean(codeLogoutKey, isCodeLogout).apply();
    }

    public boolean isCodeLogout() {
        return prefs.getBoolean(codeLogoutKey, false);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        prefs.edit().putBoolean(firstTimeLaunchKey, isFirstTime).apply();
    }

    public void setFirstTimeNotificationPermissions(boolean isFirstTime) {
        prefs.edit().putBoolean(notificationPermissionKey, isFirstTime).apply();
    }

    public boolean isFirstTimeNotificationPermissions() {
        // Defaults to true until a value is explicitly stored.
        return prefs.getBoolean(notificationPermissionKey, true);
    }

    public void setLocalDate(String date) {
        prefs.edit().putString(localDateKey, date).apply();
    }

    public String getLocalDate() {
        return prefs.getString(localDateKey, null);
    }

    public void setLoggedIn(boolean isLoggedIn) {
        prefs.edit().putBoolean(isLoginKey, isLoggedIn).apply();
    }

    /**
     * The primitive from getBoolean is boxed, so the result is never null; it is false when unset.
     */
    public Boolean getLoggedIn() {
        return prefs.getBoolean(isLoginKey, false);
    }

    public void setPaidUserLoginBeforeClosed(boolean logged) {
        prefs.edit().putBoolean(paidUserLoginBeforeClosedKey, logged).apply();
    }

    public boolean isPaidUserLoginBeforeClosed() {
        return prefs.getBoolean(paidUserLoginBeforeClosedKey, false);
    }

    /**
     * Counters are stored under the given key with "count" appended, so getCount("news") reads
     * "newscount" and yields 0 if that key is absent.
     */
    public int getCount(String key) {
        return prefs.getInt(key + "count", 0);
    }

    public void setCount(String key, int val) {
        prefs.edit().putInt(key + "count", val).apply();
    }

    public void setUserValue(String userValue) {
        prefs.edit().putString(userKey, userValue).apply();
    }

    public String getUserValue() {
        return prefs.getString(userKey, "");
    }

    public void setLoginUsername(String value) {
        prefs.edit().putString(loginUsernameKey, value).apply();
    }

    public String getLoginUsername() {
        return prefs.getString(loginUsernameKey, "");
    }

    public void setLoginPassword(String value) {
        prefs.edit().putString(loginPasswordKey, value).apply();
    }

    public String getLoginPassword() {
        return prefs.getString(loginPasswordKey, "");
    }

    public void setFreeUserId(String value) {
        prefs.edit().putString(freeUserIdKey, value).apply();
    }

    public String getFreeUserId() {
        return prefs.getString(freeUserIdKey, "");
    }

    public void setNorbeZaUserId(String value) {
        prefs.edit().putString("NorbeZaUserID", value).apply();
    }

    public String getNorbeZaUserId() {
        return prefs.getString("NorbeZaUserID", "");
    }

    public void setDownloadRestrict(String downloadRestrict) {
        prefs.edit().putString(downloadRestrictKey, downloadRestrict).apply();
    }

    public String getDownloadRestrict() {
        return prefs.getString(downloadRestrictKey, "");
    }

    public void setLoginAutoLogin(boolean value) {
        prefs.edit().putBoolean(loginAutoLoginKey, value).apply();
    }

    /**
     * Reads the flag as a boolean, defaulting to true when absent; if a string is stored under
     * this key, getBoolean throws ClassCastException and the branch below handles it.
     */
    public boolean isLoginAutoLogin() {
        try {
            return prefs.getBoolean(loginAutoLoginKey, true);
        } catch (ClassCastException exception) {
            // Older versions stored this flag as "0"/"1" string
            String oldData = prefs.getString(loginAutoLoginKey, "0");

            // Only the string "1" maps to true; "0", any other text, or a missing string gives
            // false.
            return oldData.equals("1");
        } catch (Exception exception) {
            // Any other failure while reading the flag is treated as auto-login off.
            return false;
        }
    }

    public void setTopCategoryRecentNewsId(int id) {
        prefs.edit().putInt("TOP_CATEGORY_RECENT_NEWS_ID", id).apply();
    }

    public int getTopCategoryRecentNewsId() {
        // Returns -1 when no id has been saved.
        return prefs.getInt("TOP_CATEGORY_RECENT_NEWS_ID", -1);
    }
}
