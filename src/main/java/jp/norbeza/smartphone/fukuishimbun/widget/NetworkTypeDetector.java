/*
 * Reports the active connection as 0 for none or unknown, 1 for Wi-Fi and 2 for mobile, read
 * through ConnectivityManager. Each call that finds network info appends a NetworkSample to a
 * static history. A 0 recorded by the previous sample within ten seconds forces the current result
 * to 0.
 */
package jp.norbeza.smartphone.fukuishimbun.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;

public class NetworkTypeDetector {
    private static final String TAG = "NetISt";
    static ArrayList<NetworkSample> history = new ArrayList<>();

    /**
     * The service name is passed to getSystemService and the result is cast, so it must name the
     * connectivity service; any exception, including a failed cast, returns 0. A null context
     * falls back to the application context.
     */
    public static int getConnectionType(Context context, String service, String debugmsg) {
        try {
            if (null == context) {
                if (null == BaseApp.getInstance()) {
                    return 0;
                } else {
                    context = BaseApp.getInstance().getApplicationContext();
                }
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(service);
            NetworkInfo info = cm.getActiveNetworkInfo();

            Integer value = 0;
            if (info != null) {
                if (info.isConnected()) {
                    switch (info.getType()) {
                        case ConnectivityManager.TYPE_MOBILE:
                            value = 2;
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            value = 1;
                            break;
                        default:
                            Log.e(TAG, String.format("Connect but no match type(Wifi or Mobile)."));
                            break;
                    }
                    Log.v(TAG, String.format("Connect type is %d.", value));
                }

                Date currentTime = new Date();
                int historySize = history.size();
                // The sample keeps the raw value, and the override below only changes the returned
                // local. Example: a 0 at t=0 and Wi-Fi at t=8s returns 0 but stores 1, so a call
                // at t=12s returns 1.
                NetworkSample currentInfo = new NetworkSample(currentTime, value);
                if (historySize > 0) {
                    NetworkSample prevInfo = history.get(historySize - 1);
                    // a disconnected sample within the last ten seconds overrides the current type
                    if (prevInfo.isWithinTenSeconds(currentInfo)) {
                        if (prevInfo.getNetworkType() == 0) {
                            value = 0;
                        }
                        Log.v(TAG, String.format("CheckValid is Valid prevInfo value=%d.", prevInfo.getNetworkType()));
                    } else {
                        Log.v(TAG, String.format("Connect type is Invalied too Old."));
                    }

                    // Once more than 50 samples are held, the list is emptied after the previous
                    // sample has been read, leaving only the new one.
                    if (historySize > 50) {
                        history.clear();
                    }
                }
                history.add(currentInfo);
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
