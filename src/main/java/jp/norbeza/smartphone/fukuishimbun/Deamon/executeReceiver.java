/*
 * Boot receiver whose onBootCompleted, run on the thread that BootStrapReceiver starts, calls
 * launch on a new executeService.
 */
package jp.norbeza.smartphone.fukuishimbun.Deamon;

import android.content.Context;

public class executeReceiver extends BootStrapReceiver {

    @Override
    public void onBootCompleted(Context context) {
        //開機時、執行服務
        new executeService().launch(context);
    }

}
