/*
 * Turns a latitude and longitude into an address with the Google geocoding web service and saves
 * it on the stored user. Callers set the activity and, optionally, a progress dialog, then call
 * requestAddress. It builds the request URL, keeps the task in the shared static currentTask and
 * runs it with this object as listener. onSuccess decodes the body and hands it to parseResponse,
 * which reads the first result's address parts, writes the joined address to the user in Realm and
 * refreshes SettingAreaActivity. An error dialog follows when no address is stored, and errors,
 * cancellation, empty bodies and finished parses close the progress dialog unless the activity is
 * finishing.
 */
package jp.norbeza.smartphone.fukuishimbun.loader;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.Network.BaseHttpTask;
import jp.norbeza.smartphone.fukuishimbun.Network.HttpRequestFactory;
import jp.norbeza.smartphone.fukuishimbun.Network.HttpRequestTask;
import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.dialog.CommonAlertDialog;
import jp.norbeza.smartphone.fukuishimbun.ui.dialog.GpsProgressDialog;
import jp.norbeza.smartphone.fukuishimbun.ui.setting.Area.SettingAreaActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleApiGeoCodeSender implements BaseHttpTask.NetworkResultListener {
    private static final String TAG = "GoogleApiGeoCodeSender";

    private String address = "";

    /**
     * Static, so all instances share it and each requestAddress replaces the previous task.
     */
    private static volatile HttpRequestTask currentTask;

    /**
     * Needed by every callback except a null body: isFinishing is called on it, and the error
     * dialog casts it to FragmentActivity.
     */
    private Activity activity;

    private GpsProgressDialog progressDialog;

    /**
     * 受信後の処理
     * @param data Object.
     * @param task BaseHttpTask.
     */
    @Override
    public void onSuccess(Object data, BaseHttpTask task) {
        DebugLog.debug(TAG, "onSuccess");

        //通信エラーとか
        if (data == null) return;

        String buff = null;
        try {
            buff = new String((byte[]) data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // An empty or undecodable body is logged and the progress dialog is closed.
        if (buff == null || buff.equals(""))
        {
            DebugLog.error(TAG, String.format("SettingSendManager %s", BaseApp.getInstance().getString(R.string.receive_data_invalid)));
            // The dialog is left alone while the activity is finishing, and the field is cleared
            // so later callbacks do not dismiss it twice.
            if (!activity.isFinishing()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
        else
        {
            DebugLog.debug(TAG, String.format("data=%s", buff));

            //ジオコーダーレスポンス
            if (!this.parseResponse(buff))
            {
                // Shown when parseResponse returns false: unreadable JSON, non-OK status, no
                // results, or no recognised address parts.
                Bundle params = new Bundle();
                // By the time this runs, parseResponse has already closed the progress dialog in
                // its finally block.
                params.putString("title", BaseApp.getInstance().getLocalizedText(R.string.ERROR));
                params.putString("message", BaseApp.getInstance().getLocalizedText(R.string.AREA_ERROR));
                params.putString("ok_button_text", "OK");
                Bundle params1 = null;
                params.putBundle("params", params1);
                CommonAlertDialog dialog = CommonAlertDialog.newInstance(params);
                dialog.ensureListener();
                // Requires the activity to be a FragmentActivity; the dialog is shown with a null
                // tag.
                dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
            }
        }
    }

    @Override
    public void onCancelled(Exception e, BaseHttpTask task) {
        DebugLog.debug(TAG, "onCancelled");
        // e must be non-null here, as toString is called on it.
        DebugLog.debug(TAG, "error=[" + e.toString() + "]");

        if (!activity.isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onError(Exception e, BaseHttpTask task) {
        DebugLog.debug(TAG, "onError");
        DebugLog.debug(TAG, "error=[" + e.toString() + "]");

        if (!activity.isFinishing()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * ジオコーダーレスポンスの解析
     * @param response レスポンス文字列.
     * @return boolean false:住所が取得できなかった場合.
     */
    public boolean parseResponse(String response) {
        // Returns true only when an address was stored. Errors reading the JSON, status, results
        // or the first result give false.
        try {
            // A malformed body or a missing status makes the constructor or getString throw
            // JSONException, which ends in false.
            JSONObject json = new JSONObject(response);

            // status
            String status = json.getString("status");
            // The status is matched without regard to case, so ok and OK both pass.
            if (!"OK".equalsIgnoreCase(status)) {
                return false;
            }

            // results
            JSONArray results = json.getJSONArray("results");
            if (!(results.length() > 0)) {
                // 見つからない場合
                return false;
            }

            // Any failure while reading the first result or its components, or while writing to
            // Realm, is printed here and the method falls through to false.
            try {
                JSONObject result = results.getJSONObject(0);
                DebugLog.debug(DebugLog.getCallerLocation(), "result=[" + result.toString() + "]");

                // 住所コンポーネント取得
                JSONArray addressComponents = result.getJSONArray("address_components");
                DebugLog.debug(DebugLog.getCallerLocation(), "addressComponents.length()=[" + addressComponents.length() + "]");

                // Collects at most four keys, one per recognised component type.
                HashMap<String, String> result_hash = new HashMap<>();
                for (int i = 0; i < addressComponents.length(); i++) {
                    JSONObject jsonObject = addressComponents.getJSONObject(i);
                    DebugLog.debug(DebugLog.getCallerLocation(), "i=[" + i + "] jsonObject=[" + jsonObject.toString() + "]");

                    String longName = jsonObject.getString("long_name");
                    JSONArray types = jsonObject.getJSONArray("types");

                    // A component listing several recognised types fills each matching key, and a
                    // later component of the same type overwrites an earlier one.
                    for (int j = 0; j < types.length(); j++) {
                        String type = (String) types.get(j);
                        DebugLog.debug(DebugLog.getCallerLocation(), "type=[" + type + "]");
                        if ("administrative_area_level_1".equals(type)) {
                            result_hash.put("pref1", longName);
                            DebugLog.debug(DebugLog.getCallerLocation(), "longName=[" + longName + "]");
                        } else if ("locality".equals(type)) {
                            result_hash.put("city1", longName);
                            DebugLog.debug(DebugLog.getCallerLocation(), "longName=[" + longName + "]");
                        } else if ("sublocality_level_1".equals(type)) {
                            result_hash.put("town1", longName);
                            DebugLog.debug(DebugLog.getCallerLocation(), "longName=[" + longName + "]");
                        } else if ("sublocality_level_2".equals(type)) {
                            result_hash.put("alnum", longName);
                            DebugLog.debug(DebugLog.getCallerLocation(), "longName=[" + longName + "]");
                        }
                    }
                }

                // With no recognised type in any component, the map stays empty and false is
                // returned.
                if (result_hash.size() > 0) {
                    address = "";
                    // Example: pref1 P, city1 C, town1 T and alnum 9 give P,C,T9, since town1 gets
                    // no trailing comma while the others do; with only pref1 P the result is P,.
                    address += result_hash.containsKey("pref1") ? result_hash.get("pref1") + "," : "";
                    address += result_hash.containsKey("city1") ? result_hash.get("city1") + "," : "";
                    address += result_hash.containsKey("town1") ? result_hash.get("town1") : "";
                    address += result_hash.containsKey("alnum") ? result_hash.get("alnum") + "," : "";
                    DebugLog.debug(DebugLog.getCallerLocation(), "mGpsAddress=[" + address + "]");

                    // The user is looked up before the transaction, and the default Realm is
                    // closed in finally even when the write throws.
                    final User user = UserDao.getInstance().getRealmUser();
                    Realm defaultRealm = Realm.getDefaultInstance();
                    try {
                        defaultRealm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                user.setPref1(address);
                                // prefId is set to 1 whatever address was found.
                                user.setPrefId(1);
                            }
                        });
                    } finally {
                        defaultRealm.close();
                    }

                    // Only a SettingAreaActivity reloads its list to show the new address.
                    if (activity instanceof SettingAreaActivity) {
                        ((SettingAreaActivity) activity).loadAreaList();
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit, including the true return, so the progress dialog is set to 100,
            // closed and cleared once parsing ends.
            if (!activity.isFinishing()) {
                if (progressDialog != null) {
                    progressDialog.setProgress(100);
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }

        return false;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setProgressDialog(GpsProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * GoogleAPIを使って住所取得.
     * @param x 緯度.
     * @param y 経度.
     */
    public void requestAddress(double x, double y) {
        // Advances the progress dialog by one step before the request starts, when one was set.
        if (progressDialog != null) {
            progressDialog.incrementProgress(1);
        }

        // The base URL can be replaced with the geocode.base.url system property. With six
        // decimals from %f, x 36.0652 and y 136.2219 give latlng=36.065200,136.221900.
        String url = String.format(Locale.JAPANESE, System.getProperty("geocode.base.url", "https://maps.googleapis.com/") + "maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true&language=ja", x, y);

        // Errors creating or starting the task are only printed; nothing here closes the progress
        // dialog in that case.
        try {
            currentTask = HttpRequestFactory.createInput(url);
            currentTask.setResultListener(this);
            currentTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
