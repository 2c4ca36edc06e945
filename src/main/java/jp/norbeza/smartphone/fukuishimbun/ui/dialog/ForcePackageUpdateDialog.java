/*
 * Shows a fixed alert with the localized forced-update message and a single OK button, created
 * through newInstance with the caller's arguments. Pressing OK and cancelling the dialog both go
 * to restart(), so the two exits behave the same. onDismiss only logs before passing on to the
 * framework. The builder's context is the activity captured in onAttach, which the fragment
 * lifecycle runs before onCreateDialog.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

public class ForcePackageUpdateDialog extends androidx.appcompat.app.AppCompatDialogFragment {

    private static final String TAG = "PackageDownloaderRestart";
    public ProgressDialog progressDialog;
    private Activity activity;

    public static ForcePackageUpdateDialog newInstance(Bundle bundle) {
        ForcePackageUpdateDialog dialog = new ForcePackageUpdateDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * The null check makes this call do nothing while progressDialog is null, instead of throwing.
     */
    public void setProgress(int progress) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; any other kind of context leaves activity null.
        if (context instanceof Activity) {
            this.activity =(Activity) context;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DebugLog.debug(TAG, "onDismiss");
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        DebugLog.debug(TAG, "onCancel");
        restart();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setMessage(BaseApp.getInstance().getLocalizedText(R.string.MSG_FORCE_PACKAGE_UPDATE));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            restart();
          }
        });

        return builder.create();
    }

    private void restart() {
        // 何もしない.
    }
}
