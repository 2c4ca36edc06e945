/*
 * Abstract base for settings screens. Subclasses supply initStatusBar, which onCreate runs first,
 * before super.onCreate, and they can call applyDefaultStatusBar from it. While started, each
 * instance listens through LocalBroadcastManager for the action "<package>.APP_FINISH" and
 * finishes when it arrives. The receiver is registered in onStart and unregistered in onStop, and
 * also unregisters itself when the broadcast arrives.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

//セッティング画面のベースになるクラス
public abstract class SettingBaseActivity extends AppCompatActivity {


    /**
     * A new receiver is created and stored on each onStart.
     */
    private BroadcastReceiver receiver;

    /**
     * Changes the colour only on API 21 and later. The translucent flag must be cleared and the
     * draw-backgrounds flag added for setStatusBarColor to take effect.
     */
    private void applyStatusBarColor(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }

    protected void applyDefaultStatusBar() {
        applyStatusBarColor(R.color.colorPrimaryDark);
    }


    protected abstract void initStatusBar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initStatusBar runs before super.onCreate, so an override must not rely on anything that
        // onCreate sets up.
        initStatusBar();
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onCreate ****");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String className = this.getClass().getName();
        DebugLog.debug("queryClass",className);

    }

    @Override
    protected void onStart() {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onStart ****");
        super.onStart();

        // The action string includes the package name; for example, a package p gives
        // "p.APP_FINISH".
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(String.format("%s.APP_FINISH", getPackageName()));
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver unregisters itself before finishing, so a second broadcast during
                // the same start cycle is not delivered to it.
                LocalBroadcastManager
                        .getInstance(SettingBaseActivity.this.getApplicationContext())
                        .unregisterReceiver(SettingBaseActivity.this.receiver);

                SettingBaseActivity.this.finish();
            }

        };
        LocalBroadcastManager
                .getInstance(this.getApplicationContext())
                .registerReceiver(this.receiver, intentFilter);
    }

    @Override
    protected void onStop(){
        super.onStop();

        // The field is not cleared here, so the next onStart always builds and registers a new
        // receiver.
        if (this.receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
        }
    }
}
