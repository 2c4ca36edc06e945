/*
 * Runs the area settings screen: a default row and a GPS row shown through AreaListAdapter, and a
 * single location lookup through Play services when the GPS row is chosen. onStartUpdatesClicked
 * checks Play services, the isRequestingUpdates flag and the location permission.
 * startLocationUpdates then shows a GpsProgressDialog and checks location settings.
 * onLocationChanged stops updates and passes the coordinates and the dialog to
 * GoogleApiGeoCodeSender. Failure branches go through showLocationFailed, which closes the dialog
 * without its success message and resets the selection to the default row. Back and the up arrow
 * both leave through finishWithResult.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting.Area;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.loader.GoogleApiGeoCodeSender;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.dialog.GpsProgressDialog;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.SettingBaseActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.widget.NetworkTypeDetector;
import jp.co.kochinews.smartphone.R;

/**
 * 地域設定画面
 */
public class SettingAreaActivity extends SettingBaseActivity
    implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,LocationListener
        ,GpsProgressDialog.GpsDialogListener{

    //mark:-- **************** Local Members  **************** --//
    //定数：パーミッションリクエスト番号
    private static final int PERMISSION_REQUEST_CODE = 1;

    //定数：GMS終了ダイアログ応答リクエスト番号
    private static final int RESOLUTION_REQUEST_CODE = 10;

    //GoogleAPIクライアント
    protected GoogleApiClient googleApiClient;

    //メンバ変数
    private LocationRequest locationRequest;    //ロケーションリクエストオブジェクト
    private Location lastLocation;               //最後の位置
    /**
     * Set false in onCreate before any read; true from a GPS tap until stopLocationUpdates, a
     * failure branch or onDismissed clears it.
     */
    private Boolean isRequestingUpdates;        //位置更新要求中か?
    /**
     * Replaced on each startLocationUpdates call; onLocationChanged hands it to
     * GoogleApiGeoCodeSender, and the other branches dismiss it.
     */
    private GpsProgressDialog progressDialog;   //プログレスダイアログオブジェクト
    private AppBarLayout appBar;
    private AreaListAdapter adapter;
    private UserDao userDao;
    /**
     * True between onResume and onPause or onStop, and read through isActivityActive.
     */
    private boolean isActive = true;

    private View contentView;	//コンテンツのルートView

    /**
     * 地域設定画面終了処理
     */
    private void finishWithResult() {
        //結果コード-1で終了
        Intent retIntent = new Intent();
        // The extras carry key.intData with value 1 alongside RESULT_OK; setResult has to come
        // before finish for the caller to receive it.
        Bundle bundle = new Bundle();
        bundle.putInt("key.intData", 1);
        retIntent.putExtras(bundle);
        setResult(RESULT_OK, retIntent);
        finish();
    }

    /**
     * GPS location 取得失敗時の共通処理
     **/
    private void showLocationFailed() {
        // Shared failure branch: message, progress dialog closed, selection reset and updates
        // stopped, which also clears isRequestingUpdates.
        DebugLog.debug(DebugLog.getCallerLocation(),"**** failedLocation ****");

        Snackbar.make(findViewById(android.R.id.content), "位置情報の取得に失敗しました。", Snackbar.LENGTH_LONG).show();

        //プログレスダイアログクローズ
        if (progressDialog != null) {
            // The dialog reports its close only later; without its listener, that close does not
            // show the success message over this one.
            progressDialog.setListener(null);
            progressDialog.dismissAllowingStateLoss();
        }
        // resetSelection moves the selection and prefId back to 0, the default row, undoing the
        // prefId 1 stored when the GPS row was tapped.
        if (adapter != null) {
            adapter.resetSelection();
        }
        //位置更新終り
        stopLocationUpdates();
    }

    /**
     * Google Play開発者サービスの利用可否確認
     */
    public static boolean isPlayServicesAvailable(Context activity) {
        // The argument must be an Activity because of the cast for the error dialog; any result
        // other than SUCCESS shows that dialog and returns false.
        DebugLog.debug(DebugLog.getCallerLocation(), "**** isPlayServicesAvailable ****");

        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        DebugLog.debug(DebugLog.getCallerLocation(), "resultCode=[" + resultCode + "]");
        if (resultCode != ConnectionResult.SUCCESS) {
            GoogleApiAvailability.getInstance().getErrorDialog((Activity)activity, resultCode, 2).show();
            return false;
        }

        return true;
    }

    /**
     * GoogleAPIクライアント接続確認と処理
     **/
    private void connectGoogleClient() {
        // A freshly built client is not yet connected, so from buildGoogleApiClient this takes the
        // connect branch; requestLocationUpdates runs only for a client that is already connected.
        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        } else {
            requestLocationUpdates();
        }
    }

    /**
     * パーミッション要求時の確認ダイアログ表示
     **/
    private void showPermissionRationale() {
        // The dialog cannot be cancelled, so one button has to be pressed: allow re-requests the
        // permission, whose answer arrives in onRequestPermissionsResult, and decline clears the
        // flag and takes the failure branch.
        new AlertDialog.Builder(this)
                .setPositiveButton("許可する", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 許可ボタンをクリックするとパーミッションの要求ダイアログを表示する
                        ActivityCompat
                                .requestPermissions(SettingAreaActivity.this,
                                        new String[]{
                                                Manifest.permission.ACCESS_FINE_LOCATION},
                                        PERMISSION_REQUEST_CODE);
                    }
                })
                .setNegativeButton("しない", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Snackbar.make(findViewById(android.R.id.content), "位置情報パーミッションが許可されませんでした。", Snackbar.LENGTH_LONG).show();
                        // しないを選択した場合はフラグをクリア
                        isRequestingUpdates = false;
                        showLocationFailed();
                    }
                })
                .setCancelable(false)
                .setMessage("この" + "アプリは位置情報の利用を許可する必要があります。")
                .show();
    }

    /**
     * GoogleAPIを使用して更新情報要求する位置更新要求
     **/
    private void startLocationUpdates() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** startLocationUpdates ****");

        // ネットワーク接続有無を判定し、ネットワーク接続されている場合のみ処理実行
        if (NetworkTypeDetector.getConnectionType(SettingAreaActivity.this, Context.CONNECTIVITY_SERVICE, "phone") != 0) {
            //プログレスダイアログ生成
            progressDialog = new GpsProgressDialog();
            progressDialog.setListener(this);
            try {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fmTrans = fm.beginTransaction();
                fmTrans.add(progressDialog,null);
                fmTrans.commitAllowingStateLoss();
                // Errors while showing the dialog are only printed, and the settings check below
                // runs either way.
                progressDialog.incrementProgress(3);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // LocationSettingsインスタンスのビルダ要求
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .setAlwaysShow(true)
                    .addLocationRequest(locationRequest);

            // LocationSettingsインスタンス生成
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

            // 結果コールバック定義
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

                @Override
                public void onResult(LocationSettingsResult result) {
                    Status status = result.getStatus();

                    // ステータスログ
                    DebugLog.debug(DebugLog.getCallerLocation(), "status=["+status.getStatusCode()+"]");

                    // Only SUCCESS and RESOLUTION_REQUIRED take a branch.
                    switch (status.getStatusCode()) {

                        case LocationSettingsStatusCodes.SUCCESS:
                            // アプリケーション交渉成功
                            if (ContextCompat.checkSelfPermission(
                                    SettingAreaActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                    == PackageManager.PERMISSION_GRANTED) {
                                // Updates start only when fine location is granted; each location
                                // then arrives in onLocationChanged.
                                LocationServices.FusedLocationApi.
                                        requestLocationUpdates(googleApiClient, locationRequest, SettingAreaActivity.this);
                            }
                            break;

                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // 設定変更要求が必要
                            try {
                                // ダイアログを表示
                                if (progressDialog != null) {
                                    // The progress dialog is closed before the system settings
                                    // dialog appears; that dialog's answer returns to
                                    // onActivityResult with RESOLUTION_REQUEST_CODE, where OK
                                    // calls startLocationUpdates again with a new progress dialog.
                                    progressDialog.dismissAllowingStateLoss();    //プログレスダイアログクローズ
                                }
                                status.startResolutionForResult(SettingAreaActivity.this, RESOLUTION_REQUEST_CODE);
                            } catch (IntentSender.SendIntentException e) {
                                // If the resolution intent cannot be sent, the failure branch
                                // runs.
                                showLocationFailed();
                            }
                            break;
                    }
                }
            });

        } else {

            // The error dialog has only an OK button with no action; nothing else happens on this
            // branch.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(BaseApp.getInstance().getLocalizedTextWithArgs(R.string.ERROR_TITLE_CODE, "004-6"));
            dialog.setMessage(BaseApp.getInstance().getLocalizedText(R.string.ERROR_MSG_NETWORK));
            dialog.setPositiveButton("OK", null);
            dialog.show();
        }
    }

    //mark:-- **************** implements GpsDialogListener **************** --//
    /**
     * プログレスダイアログキャンセル時に呼び出されるコールバック
     **/
    @Override
    public void onCancelled() {
        // Cancelling the progress dialog counts as a failure, which also resets the selection to
        // the default row.
        DebugLog.debug(DebugLog.getCallerLocation(),"**** onDialogCancelled ****");

        //ダイアログを閉じる
        showLocationFailed();
    }

    /**
     * プログレスダイアログが閉じる際に呼び出されるコールバック
     **/
    @Override
    public void onDismissed() {
        DebugLog.debug(DebugLog.getCallerLocation(),"**** onDialogDismiss ****");

        // onLocationChanged clears the flag through stopLocationUpdates before the dialog is
        // closed; showLocationFailed takes the listener off before it closes the dialog.
        if (!isRequestingUpdates) {
            Snackbar.make(findViewById(android.R.id.content), "位置情報を取得しました。", Snackbar.LENGTH_LONG).show();
        }
        //位置更新終り
        isRequestingUpdates = false;
    }


    /**
     * GoogleAPIクライアントを生成する
     */
    protected synchronized void buildGoogleApiClient() {
        DebugLog.debug(DebugLog.getCallerLocation(),"**** buildGoogleApiClient ****");

        // The client reports back to this activity through onConnected, onConnectionSuspended and
        // onConnectionFailed, and it is connected straight away.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        connectGoogleClient();
    }

    /**
     * ロケーションリクエストの生成
     */
    protected void createLocationRequest() {
        locationRequest = new LocationRequest();
        // setInterval and setFastestInterval take milliseconds: 30000 is 30 s and 5000 is 5 s.
        // onLocationChanged stops updates after the first non-null location, so one reading is
        // used per lookup.
        locationRequest.setInterval(30000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * GPS位置から選択されている地域を取得
     * @return 地域文字列
     */
    public String getPrefAreaText(){
        DebugLog.debug(DebugLog.getCallerLocation(),"**** getGPSPrefAreaView ****");
        // pref1 is read as gpsAddress; commas are removed, and an empty result shows 未設定, so ","
        // becomes "" and then 未設定.
        String gpsAddress = userDao.getRealmUser().getPref1();
        String rtnString;
        DebugLog.debug(DebugLog.getCallerLocation(),"mGpsAddress=[" + gpsAddress + "]");

        rtnString = !"".equals(gpsAddress) ? gpsAddress.replace(",", "") : "";
        if ("".equals(rtnString)) {
            rtnString = "未設定";
        }
        return rtnString;
    }

    public boolean isActivityActive() {
        return isActive;
    }

    //mark:-- **************** implements GoogleApiClient **************** --//
    /**
     * Activity 開始時に呼び出される
     **/
    @Override
    public void onStart() {
        // A progress dialog left from earlier is closed with its listener removed, so onDismissed
        // shows no success message; a connected client has its updates removed, otherwise it is
        // asked to connect.
        super.onStart();
        // GPSプログレスダイアログ終了
        if (progressDialog != null) {
            progressDialog.setListener(null);
            progressDialog.dismissAllowingStateLoss();
        }
        //接続状態確認
        if (googleApiClient.isConnected()) {
            stopLocationUpdates();
        } else {
            googleApiClient.connect();
        }
    }

    /**
     * Activity 停止時に呼び出される
     **/
    @Override
    protected void onStop() {
        DebugLog.debug(DebugLog.getCallerLocation(),"**** onStop ****");

        //GPS取得処理の停止
        stopLocationUpdates();
        googleApiClient.disconnect();
        super.onStop();

        isActive = false;
    }

    /**
     * Activity が一時停止したときに呼び出される
     **/
    @Override
    protected void onPause() {
        DebugLog.debug(DebugLog.getCallerLocation(),"**** onPause ****");
        super.onPause();

        isActive = false;
    }

    /**
     * Activity が再開したときに呼び出される
     **/
    @Override
    protected void onResume() {
        DebugLog.debug(DebugLog.getCallerLocation(),"**** onResume ****");
        super.onResume();

        isActive = true;
    }

    /**
     * GoogleAPIクライアント接続時に呼び出される
     **/
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Only logs: connecting does not start updates, which begin from the settings check in
        // startLocationUpdates.
        DebugLog.debug(DebugLog.getCallerLocation(),"**** onConnected ****");
    }

    /**
     * 接続が中断された場合に呼び出される
     **/
    @Override
    public void onConnectionSuspended(int i) {
        DebugLog.debug(DebugLog.getCallerLocation(),"**** onConnectionSuspended ****");
        // A suspended connection is simply reconnected; no pending lookup is restarted here.
        googleApiClient.connect();
    }

    /**
     * 接続失敗時に呼び出される
     **/
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // ConnectionResult.getErrorCode()の値をログ出力
        DebugLog.debug(DebugLog.getCallerLocation(),"**** onConnectionFailed ****");
        DebugLog.error(DebugLog.getCallerLocation(),"Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        // The flag is cleared and the failure branch runs, which resets the selection to the
        // default row.
        isRequestingUpdates = false;
        showLocationFailed();
    }

    /**
     * 緯度経度取得時に呼び出される
     **/
    @Override
    public void onLocationChanged(Location location) {
        DebugLog.debug(DebugLog.getCallerLocation(),"**** onLocationChanged ****");
        //nullチェック
        if (location != null) {
            lastLocation = location;
        } else {
            return;
        }
        //GPS取得停止
        stopLocationUpdates();
        // progressDialog is used without a null check, so this relies on startLocationUpdates
        // having created it; the same dialog goes to GoogleApiGeoCodeSender with the coordinates.
        progressDialog.incrementProgress(8);
        GoogleApiGeoCodeSender googleApiGeoCodeSender = new GoogleApiGeoCodeSender();
        googleApiGeoCodeSender.setActivity(this);
        googleApiGeoCodeSender.setProgressDialog(progressDialog);
        googleApiGeoCodeSender.requestAddress(location.getLatitude(), location.getLongitude());
    }

    //mark:-- **************** Activity Override Method  **************** --//
    /**
     * Activity生成時に呼び出される
     * GPSクライアント生成、ロケーションリクエスト生成
     *
     * @param savedInstanceState Activity生成時に保持していたデータ
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_area);

        // userDao must exist before loadAreaList and getPrefAreaText, which read the user through
        // it.
        userDao = new UserDao();

        appBar = findViewById(R.id.appbar);
        //位置更新要求中か?
        isRequestingUpdates = false;

        //mark:-- ActionBar表示
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The app bar colour follows FileStorage.getDefaultValue: 1, 2 and 3 each pick their own
        // colour, and any other value gets colorPrimaryDark.
        switch (FileStorage.getDefaultValue()){
            case 3:
                appBar.setBackgroundColor(getResources().getColor(R.color.color_dkan));
                break;
            case 2:
                appBar.setBackgroundColor(getResources().getColor(R.color.color_fast));
                break;
            case 1:
                appBar.setBackgroundColor(getResources().getColor(R.color.color_passport));
                break;
            default:
                appBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                break;
        }

        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is hidden and the up arrow shown; the up arrow arrives in
            // onOptionsItemSelected as android.R.id.home.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //リストの初期化
        loadAreaList();


        //GoogleAPIClientの生成
        buildGoogleApiClient();
        //ロケーションリクエストの生成
        createLocationRequest();
    }

    /**
     * ステータスバーの状態を初期化する
     */
    @Override
    protected void initStatusBar() {
        //ステータスバーをアプリの色に合わせる
        applyDefaultStatusBar();
    }

    /**
     * 地域画面を表示する
     */
    public void loadAreaList() {
        // Builds two groups: "デフォルト", whose single row shows pref3, and "GPS", whose single row
        // (the one AreaListAdapter treats as the GPS row) shows the located area. A new adapter
        // replaces the old one on every call.
        DebugLog.debug(DebugLog.getCallerLocation(),"**** showActivity ****");

        //GPSの選択都道府県設定
        //設定された地域名を取得
        String mAreaLocation1 = userDao.getRealmUser().getPref3();
        DebugLog.debug(DebugLog.getCallerLocation(),"mAreaLocation1=[" + mAreaLocation1 + "]");

        String gpsAreaText = getPrefAreaText();

        // prefId picks the checked row: 0 checks the default row, 1 the GPS row, and any other
        // value leaves both unchecked.
        int userPrefId = userDao.getRealmUser().getPrefId();

        //地域情報リスト
        List<AreaGroup> groups = new ArrayList<>();
        // groups and children are parallel lists: index 0 is the default group and index 1 the GPS
        // group, matching the indices AreaListAdapter tests.
        List<List<AreaItem>> children = new ArrayList();

        //ヘッダデータ
        AreaGroup area = new AreaGroup("デフォルト");
        groups.add(area);

        //データリスト
        List<AreaItem> areaItemList = new ArrayList<>();
        areaItemList.add(new AreaItem(mAreaLocation1, userPrefId == 0));

        children.add(areaItemList);

        //GPSデータリスト (prefId 1 is what the GPS row and GoogleApiGeoCodeSender store)
        groups.add(new AreaGroup("GPS"));
        List<AreaItem> gpsItemList = new ArrayList<>();
        gpsItemList.add(new AreaItem(gpsAreaText, userPrefId == 1));
        children.add(gpsItemList);

        //地域リストを作成
        contentView = findViewById(R.id.setting_content);
        ListView listView = contentView.findViewById(R.id.SettingAreaListView);
        adapter = new AreaListAdapter(this, groups, children);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }



    /**
     * 他画面からの結果受信
     * 位置情報設定変更ダイアログの結果を処理する
     **/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DebugLog.debug(DebugLog.getCallerLocation(),"**** onActivityResult ****");
        DebugLog.debug(DebugLog.getCallerLocation(),"requestCode=[" + requestCode + "]");

        // Only RESOLUTION_REQUEST_CODE is handled: OK retries through startLocationUpdates, cancel
        // takes the failure branch, and other result codes do nothing.
        switch (requestCode) {
            case RESOLUTION_REQUEST_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        //OK
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        //NG
                        showLocationFailed();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * パーミッション要求結果取得メソッド
     **/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DebugLog.debug(DebugLog.getCallerLocation(),"**** onRequestPermissionsResult ****");
        DebugLog.debug(DebugLog.getCallerLocation(),"requestCode=[" + requestCode + "]");

        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: // 位置情報パーミッション
                // An empty grantResults, as when the request is interrupted, is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //許可された場合は位置更新を開始
                    startLocationUpdates();
                } else {
                    // 許可されなかった場合の処理
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        //許可が得られない場合
                        isRequestingUpdates = false;
                        // When shouldShowRequestPermissionRationale answers false after a denial,
                        // no further prompt is shown: the flag is cleared and the selection reset
                        // directly, and the snackbar points to the device settings instead of the
                        // failure message.
                        if (adapter != null) {
                            adapter.resetSelection();
                        }
                        Snackbar.make(findViewById(android.R.id.content), "このアプリの機能を有効にするには端末の設定画面からアプリの位置情報パーミッションを有効にして下さい。", Snackbar.LENGTH_LONG).show();
                    } else {
                        //パーミッションの許可をもらうための説明を表示しパーミッション取得処理を呼び出す
                        showPermissionRationale();
                    }
                }
        }
    }

    /**
     * 戻るキー対応
     **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown runs first for every key, and its return value is discarded.
        super.onKeyDown(keyCode, event);

        // 戻るキーが入力された時の処理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back leaves through finishWithResult and consumes the key; other keys return false.
            finishWithResult();
            return true;
        }

        return false;
    }

    /**
     * ActionBarのメニュー選択
     **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in onCreate; it leaves the same way as the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithResult();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 位置更新開始処理
     **/
    public void onStartUpdatesClicked() {
        DebugLog.debug(DebugLog.getCallerLocation(),"**** startUpdatesButtonHandler ****");

        //Play Services 確認メソッド呼び出し
        if (!isPlayServicesAvailable(this)) {
            //Play Serviceが使えない場合
            DebugLog.error(DebugLog.getCallerLocation(),"isPlayServicesAvailable is false!");
            // Without Play services the failure branch runs after isPlayServicesAvailable has
            // already shown its error dialog.
            showLocationFailed();
            return;
        }
        //Play ServiceがOKの場合
        if (!isRequestingUpdates) {
            //位置更新処理を開始
            isRequestingUpdates = true;
            int osVersion = Build.VERSION.SDK_INT;

            // Below API 23 (M) there is no runtime permission request. From M on, a granted
            // permission goes straight to startLocationUpdates, and after an earlier denial the
            // rationale dialog is shown. Otherwise the system prompt answers in
            // onRequestPermissionsResult.
            if (Build.VERSION_CODES.M > osVersion) {
                //パーミッション許可ダイアログを表示しない
                startLocationUpdates();
                return;
            }
            //パーミッション処理
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                //パーミッションが既に許可されている場合
                startLocationUpdates();
                return;
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                //以前に許可されなかった場合は説明を表示
                showPermissionRationale();
            } else {
                //パーミッション許可ダイアログを表示する
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        PERMISSION_REQUEST_CODE);
            }

        } else {
            //mRequestingLocationUpdatesがtrueの場合
            DebugLog.error(DebugLog.getCallerLocation(), "mRequestingLocationUpdates is true !");
            // A tap while isRequestingUpdates is still true does not start a second lookup; it
            // takes the failure branch instead.
            showLocationFailed();
            return;
        }
    }

    /**
     * 位置更新停止
     **/
    protected void stopLocationUpdates() {
        DebugLog.debug(DebugLog.getCallerLocation(),"**** stopLocationUpdates ****");
        // Updates are removed only while connected, and any exception is printed; the flag is
        // cleared either way, so callers can rely on it being false afterwards.
        try {
            //GPS取得処理中?
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //位置更新フラグオフ
        isRequestingUpdates = false;
    }
    /**
     * 位置更新のリクエスト
     **/
    protected void requestLocationUpdates() {
        // パーミッションチェック
        if (ContextCompat
                .checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            // Returns without requesting when neither fine nor coarse location is granted; in this
            // class it is called only from connectGoogleClient on a connected client.
            return;
        }
        // 位置更新のリクエスト
        LocationServices.FusedLocationApi
                .requestLocationUpdates(googleApiClient, locationRequest, this);
    }
}
