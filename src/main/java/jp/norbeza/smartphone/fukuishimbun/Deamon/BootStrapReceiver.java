/*
 * Abstract boot receiver. On BOOT_COMPLETED it runs the subclass's onBootCompleted on a new
 * thread; other actions are only logged.
 */
package jp.norbeza.smartphone.fukuishimbun.Deamon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

abstract class BootStrapReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "NewsApp.BootStrapReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        DebugLog.debug(LOG_TAG, "BootStrapReceiver:onReceive:"+intent.getAction());

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // A new thread lets onReceive return at once. Once onReceive returns, the platform may
            // kill the process while that thread is still running.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    onBootCompleted(context);
                }
            });
            thread.start();
        }
    }

    public abstract void onBootCompleted(final Context context);
}
