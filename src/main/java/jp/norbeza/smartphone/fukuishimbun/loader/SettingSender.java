/*
 * Posts the user's settings to the settings link from UserDao as form parameters. sendSettings
 * fills a flat array of alternating key and value strings and starts an HTTP task with this object
 * as its listener. The response callbacks log the server reply and tell the optional
 * SettingSenderCallback that the exchange is over.
 */
package jp.norbeza.smartphone.fukuishimbun.loader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.Network.BaseHttpTask;
import jp.norbeza.smartphone.fukuishimbun.Network.HttpRequestFactory;
import jp.norbeza.smartphone.fukuishimbun.Network.HttpRequestTask;
import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingSender implements BaseHttpTask.NetworkResultListener {
    private static final String logTag = "SettingSender";

    private SettingSenderCallback listener;

    // 送信Task
    private static volatile HttpRequestTask currentTask = null;

    /**
     * Returns false only when the body parses and its "result" field is not "0". A body that isn't
     * valid JSON, or one with no "result" field, throws a JSONException that is only printed, so
     * it returns true.
     */
    public boolean isSuccessResponse(String data) {
        JSONObject response;

        try {
            response = new JSONObject(data);

            // 成功時のレスポンス判別
            if (!"0".equals(response.getString("result"))) {
                DebugLog.error(logTag, "response result:" + response.getString("result"));
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public void onSuccess(Object data, BaseHttpTask task) {
        DebugLog.debug(logTag, "onSuccess");
        // Null data returns before the listener is called, so onComplete is never fired in that
        // case.
        if (data == null) {
            return;
        }

        String str = null;

        try {
            // The task's data is expected to be a byte array. Only the UTF-8 decode failure is
            // caught, so another type would throw here.
            str = new String((byte[]) data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (str == null || str.equals("")) {
            DebugLog.error(logTag, String.format("SettingSendManager %1$s", BaseApp.getInstance().getString(R.string.receive_data_invalid)));
        } else {
            DebugLog.debug(logTag, String.format("data=%1$s", str));
            // サーバのレスポンスを確認
            isSuccessResponse(str);
        }
        if (null != listener) {
            listener.onComplete();
        }
    }

    @Override
    public void onCancelled(Exception e, BaseHttpTask task) {
        // A cancelled task never calls the listener, unlike the success and error paths.
        DebugLog.debug(logTag, "onCancelled");
        DebugLog.debug(logTag, "error=[" + e.toString() + "]");
    }

    @Override
    public void onError(Exception e, BaseHttpTask task) {
        DebugLog.debug(logTag, "onError");
        DebugLog.debug(logTag, "error=[" + e.toString() + "]");
        if (null != listener) {
            listener.onComplete();
        }
    }

    public void setListener(SettingSenderCallback listener) {
        this.listener = listener;
    }

    public interface SettingSenderCallback {
        void onComplete();
    }

    /**
     * 設定データをサーバーに送信する
     */
    public void sendSettings() {
        UserDao setting = UserDao.getInstance();
        String url = setting.getSettingsLink();
        // Entries 8 to 23 are filled below as key/value pairs, so the returned array must hold at
        // least 24 entries. Entries below 8 are left as returned.
        String[] data = User.getInstance(BaseApp.getInstance()).getUserPostWithSize(16);

        data[8] = "adder_selected";
        data[9] = String.valueOf(setting.getPrefId());

        data[10] = "pref2";
        data[11] = String.valueOf(setting.getPref2());

        data[12] = "blood";
        data[13] = String.valueOf(setting.getBloodType());

        data[14] = "category";
        // カテゴリ
        ArrayList<String> categorys = User.getInstance(BaseApp.getInstance()).getMyCategorys();

        // Joins the categories with commas and no trailing comma; for example ["3","7","12"]
        // becomes "3,7,12", and an empty list becomes "".
        String strCategory = "";
		for (int i = 0; i < categorys.size(); i++) {
			strCategory += categorys.get(i);
			
            if (categorys.size() > (i + 1)) {
				strCategory += ",";
            }
		}
		DebugLog.debug(logTag, "マイカテゴリ:"+ strCategory);
        data[15] = strCategory;
        data[16] = "GCM_push";
        data[17] = String.valueOf(setting.getGcmNotify());

        String[] str = new String[3];
        str[0] = "pref1";
        str[1] = "city1";
        str[2] = "town1";

        String addr2 = String.valueOf(setting.getPref1());
        // A limit of 0 drops trailing empty strings, so "18,201," splits into ["18","201"].
        String[] addrStr = addr2.split(",", 0);

        for (int i = 0; i < 3; i++) {
            data[18 + i * 2] = str[i];
            // Each missing or empty part is sent as an empty value. With "18,201," town1 is ""
            // because only two parts exist; with "18,,5" city1 is "" and town1 is "5".
            if ("".equals(addr2) || addrStr.length <= i) {
                data[19 + i * 2] = "";
            } else if ("".equals(addrStr[i])) {
                data[19 + i * 2] = "";
            } else {
                data[19 + i * 2] = addrStr[i];
            }
        }
        // サーバーに報告
        try {
            // The task is kept in a static field, so a later send replaces the reference held by
            // every instance. Any failure to create or start it is only printed.
            currentTask = HttpRequestFactory.createPostWithParams(url, data);
            currentTask.setListener(this);
            currentTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
