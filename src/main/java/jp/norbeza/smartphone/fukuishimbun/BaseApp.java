/*
 * Application subclass that sets up process-wide services when the app starts and then hands out
 * shared objects. onCreate runs the steps in a fixed order: Firebase, the preferences store,
 * Realm, analytics, the API client configured with getBaseUrl, and finally the user's Realm
 * database. The constructor publishes the instance through a static field. Realm and the analytics
 * tracker are cached in static fields and created lazily by synchronized getters. Other helpers
 * read the installed package's version, resolve string resources and keep a timestamp in
 * preferences that blocks a second launch within two minutes.
 */
package jp.norbeza.smartphone.fukuishimbun;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import jp.norbeza.smartphone.fukuishimbun.model.InAppAdService;
import jp.norbeza.smartphone.fukuishimbun.realm.DataMigration;
import jp.norbeza.smartphone.fukuishimbun.service.core.ApiClient;
import jp.norbeza.smartphone.fukuishimbun.service.core.ApiConfig;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crash reports from the ACRA library are sent by mail, and the user sees a toast with the
 * crash_dialog_text string.
 */
@ReportsCrashes(
mailTo = "crash-report@mail.example",
mode = ReportingInteractionMode.TOAST,
resToastText = R.string.crash_dialog_text)
public class BaseApp extends MultiDexApplication {
    private static final String TAG = BaseApp.class.getSimpleName();
    /**
     * Static, so a single value is shared by the whole process; it is 0 until setAppStatus is
     * called.
     */
    private static int appStatus = 0;
    private GoogleAnalytics analytics;

    private boolean enabled = false;
    private boolean subscribed = false;

    private InAppAdService adService;

    public static volatile float displayScale;

    /**
     * Opened by initRealm and returned by getRealm; a Realm instance is tied to the thread that
     * opened it.
     */
    private static Realm realm;
    private static Context appContext;
    /**
     * Volatile so other threads see the reference written in the constructor; getInstance returns
     * null before the framework has constructed the application.
     */
    private static volatile BaseApp instance;
    private static Tracker analyticsTracker;

    static {
        // Runs once when the class is loaded, before any activity, so that AppCompat can load
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static BaseApp getInstance() {
        return instance;
    }

    public BaseApp() {
        // instance is static, so writing it through this still sets the single shared field.
        this.instance = this;
    }

    public static int getAppStatus() {
        return appStatus;
    }

    /**
     * Reads the stored launch timestamp in milliseconds. If it is non-empty and at most 120000 ms
     * old, the call reports a duplicate and leaves the timestamp unchanged. Otherwise it stores
     * the current time and returns false. Example: a stamp written at t makes a call at t+90000
     * return true, while a call at t+150000 logs, overwrites the stamp and returns false. A stored
     * value that is not a number makes Long.parseLong throw NumberFormatException. AppPreferences
     * must already be initialised, which onCreate does.
     */
    public static boolean isDuplicateLaunch() {

        String restrict = AppPreferences.getInstance().getDownloadRestrict();
        if(!"".equals(restrict)){
            // 2 * 60 * 1000 = 120000 ms; because the test is <=, a gap of exactly two minutes
            // still counts as a duplicate.
            if((System.currentTimeMillis()-Long.parseLong(restrict)<=(2 * 60  * 1000))){
                DebugLog.debug(TAG, "多重起動防止:"+restrict);
                return true;
            }
            DebugLog.debug(TAG, "多重起動防止フラグ2分以上経過:"+restrict);
        }

        AppPreferences.getInstance().setDownloadRestrict(Long.toString(System.currentTimeMillis()));

        return false;
    }

    public static void setAppStatus(int status) {
        appStatus = status;
    }

    /**
     * Opens the Realm file named after the stored user id, first with the migration class. If that
     * throws, it retries with deleteRealmIfMigrationNeeded, so a schema change can discard the
     * file's data instead of migrating it. If the retry also fails, the error is only logged, and
     * realm keeps its previous value (null on a first call), so getRealm will try again on its
     * next call.
     */
    public void initRealm(){

        RealmConfiguration config = null;

        //Realm database file name.
        String dbFileName = AppPreferences.getInstance().getNorbeZaUserId();
        // An empty id selects default.realm; otherwise each user id gets its own database file.
        if(dbFileName.isEmpty())
            dbFileName = "default.realm";

        try {
            config = new RealmConfiguration.Builder()
                    .modules(Realm.getDefaultModule())
                    .name(dbFileName)
                    .allowWritesOnUiThread(true)
                    .allowQueriesOnUiThread(true)
                    .schemaVersion(DataMigration.SCHEMA_VERSION)
                    .migration(new DataMigration()) //← マイグレーション処理を行うクラスを指定する
                    .build();

            // Setting the default configuration makes Realm.getDefaultInstance, used by
            // executeRealmTransaction, open this same file.
            Realm.setDefaultConfiguration(config);
            realm = Realm.getInstance(config);
        }catch(Exception e){
            DebugLog.error(DebugLog.getCallerLocation(), "Realm configuration error: "+e.getMessage());
            try{
                config = new RealmConfiguration.Builder()
                        .modules(Realm.getDefaultModule())
                        .name(dbFileName)
                        .allowWritesOnUiThread(true)
                        .allowQueriesOnUiThread(true)
                        .schemaVersion(DataMigration.SCHEMA_VERSION)
                        .deleteRealmIfMigrationNeeded()
                        .migration(new DataMigration()) //← マイグレーション処理を行うクラスを指定する
                        .build();

                Realm.setDefaultConfiguration(config);
                realm = Realm.getInstance(config);

            }catch(Exception e2){
                DebugLog.error(DebugLog.getCallerLocation(), "Realm configuration retry error: "+e2.getMessage());
            }
        }

    }


    /**
     * ApplicationInfo.name is the application class name from the manifest, not the display label;
     * when it is null, a fixed fallback name is returned.
     */
    public String getAppName(){
        ApplicationInfo info = getApplicationInfo();
        String ret = info.name;
        if(ret == null) ret = "NewsApp";
        return ret;
    }

    public String getVersionLabel(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        int versionCode = 0;

        // versionCode, versionNameを取得する
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName+"."+Integer.toString(versionCode);
    }

    /**
     * Reads the code of the installed package rather than AppBuildConfig, and returns 0 when the
     * lookup fails.
     */
    public int getVersionCode() {
        PackageManager pm = getPackageManager();
        int ret = 0;

        // versionCodeを取得する
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            ret = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public String getVersionName() {
        PackageManager pm = getPackageManager();
        String ret = "";

        // versionNameを取得する
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            ret = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Synchronized on the application instance, so concurrent first calls open Realm only once.
     * The result can still be null if both attempts in initRealm failed.
     */
    public synchronized Realm getRealm(){
        if(realm==null){
            initRealm();
        }

        return realm;
    }


    /**
     * The tracker is built once from the global_tracker XML configuration and then cached in a
     * static field. analytics is assigned in onCreate, so calling this earlier throws
     * NullPointerException.
     */
    public synchronized Tracker getTracker() {
        if (analyticsTracker == null) {
            analyticsTracker = analytics.newTracker(R.xml.global_tracker);
        }
        DebugLog.debug(DebugLog.getCallerLocation(), "**rrrrrrrr Keytracker == "+analyticsTracker);
        return analyticsTracker;
    }

    public InAppAdService getAdService() {
        return adService;
    }

    public String getLocalizedText(int resId){
        return getLocalizedTextWithArgs(resId, null);
    }

    /**
     * A null or empty arg uses the plain string. Otherwise arg fills the format placeholders of
     * the resource. Any exception, such as an unknown id, is printed and gives an empty string.
     */
    public String getLocalizedTextWithArgs(int resId, String arg){
        try {
            Resources resources = getApplicationContext().getResources();
            if( arg==null || "".equals(arg) ){
                return resources.getString(resId);
            }
            return resources.getString(resId, arg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The server base URL, also passed to ApiConfig in onCreate. The system property
     * news.base.url overrides it; the default is the same URL as AppBuildConfig.BASE_URL.
     */
    public String getBaseUrl(){
        String value;
        // System.getProperty can throw SecurityException; in that case the URL becomes an empty
        // string.
        try {
            value = System.getProperty("news.base.url", "https://news-app.example/");
        } catch (Exception e) {
            value ="";
            e.printStackTrace();
        }

        return value;
    }



    public boolean isEnabled(){
        return enabled;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);

        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Preferences must be ready before initRealm, which reads the user id from them.
        // Realm.init must also come before any RealmConfiguration is built.
        AppPreferences.getInstance().init(this);
        Realm.init(this);
        appContext = getApplicationContext();

        analytics = GoogleAnalytics.getInstance(this);

        // The API client is configured with the property-overridable URL from getBaseUrl, not
        // AppBuildConfig.BASE_URL.
        ApiConfig config = ApiConfig.builder()
                .baseUrl(getBaseUrl())
                .context(getApplicationContext())
                .build();
        ApiClient.getInstance().init(config, getBaseContext());
        initRealm();


    }



    public boolean isSubscribed(){
        return subscribed;
    }

    /**
     * Opens a Realm with the default configuration set in initRealm and deletes every object of
     * every class in a single transaction. The finally block closes that instance even if the
     * transaction throws.
     */
    public void executeRealmTransaction(){
        Realm defaultRealm = Realm.getDefaultInstance();
        try {
            defaultRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.deleteAll();
                }
            });
        } finally {
            defaultRealm.close();
        }
    }

    public void setAdService(InAppAdService adService) {
        this.adService = adService;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

}
