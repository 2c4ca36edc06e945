/*
 * Shows a determinate horizontal progress dialog, which cannot be cancelled, while
 * push-notification registration runs. onCreateDialog creates the ProgressDialog and stores it,
 * and setProgress moves its bar afterwards. onAttach keeps the host Activity, and onDismiss passes
 * only non-null dialogs on to the superclass.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

public class GCMRegisterDialog extends AppCompatDialogFragment {
    public ProgressDialog progressDialog;

    private final static String TAG = "GCMRegisterDialog";
    public static GCMRegisterDialog newInstance(Bundle bundle) {
        GCMRegisterDialog frament = new GCMRegisterDialog();
        frament.setArguments(bundle);
        return frament;
    }
    /**
     * Writes to the stored dialog directly. It may only be called after onCreateDialog has run,
     * because before that the field is null and the call throws NullPointerException.
     */
    public void setProgress(int progress) {
        this.progressDialog.setProgress(progress);
    }
    private Activity activity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        DebugLog.debug(TAG, "onCancel");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // From API 21 the ProgressDialogStyle theme is used. Earlier versions use the default
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        } else {
            this.progressDialog = new ProgressDialog(getActivity());
        }
        this.progressDialog.setTitle("プッシュ通知設定");
        this.progressDialog.setMessage("登録中");
        // The bar is determinate on a 0..100 scale. The 20 added before the dialog is shown is
        // applied when it is created, so a new dialog opens at 20%.
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setMax(100);
        this.progressDialog.incrementProgressBy(20);
        this.progressDialog.incrementSecondaryProgressBy(0);
        // Back presses and outside touches are ignored, so only the caller can end the dialog.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        return this.progressDialog;

    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        // A null dialog returns early, without the superclass handling the dismissal.
        if (dialog == null) {
            return;
        }
        super.onDismiss(dialog);
    }
}
