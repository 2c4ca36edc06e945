/*
 * Shows an indeterminate progress dialog, which cannot be cancelled, during login authentication.
 * onCreateDialog builds the ProgressDialog and stores it, and onAttach keeps the host Activity.
 * setProgress, onCancel and onDismiss only write debug logs, so the dialog looks the same from
 * creation until the caller dismisses the fragment.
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

public class LoginTokenCheckerDialog extends AppCompatDialogFragment {
    public ProgressDialog progressDialog;

    private final static String TAG = "LoginTokenCheckerDialog.java";
    private android.app.Activity activity;
    private androidx.fragment.app.FragmentManager fragmentManager;
    public static LoginTokenCheckerDialog newInstance(Bundle bundle) {
        LoginTokenCheckerDialog frament = new LoginTokenCheckerDialog();
        frament.setArguments(bundle);
        return frament;
    }

    /**
     * Logs the current dialog reference and the value, and does not change the bar. This matches
     * the indeterminate mode set in onCreateDialog.
     */
    public void setProgress(int progress) {
        DebugLog.debug(DebugLog.getCallerLocation(), "mProgressDialog=[" + progressDialog + "]");
        DebugLog.debug(DebugLog.getCallerLocation(), "progress=[" + progress + "]");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        DebugLog.debug(TAG,"onCancel");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        DebugLog.debug(TAG,"onDismiss");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onAttach(onCreateDialog) ****");
        // From API 21 the ProgressDialogStyle theme is used. Earlier versions use the default
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        } else {
            this.progressDialog = new ProgressDialog(getActivity());
        }
        this.progressDialog.setTitle("ログイン認証");
        this.progressDialog.setMessage("認証中です。");
        // The dialog is indeterminate with a maximum of 100. The zero increments keep both
        // progress values at 0, so only the moving indeterminate bar is shown.
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setMax(100);
        this.progressDialog.incrementProgressBy(0);
        this.progressDialog.incrementSecondaryProgressBy(0);
        // Back presses and outside touches cannot close it, so the caller must dismiss it once
        // authentication finishes.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        return this.progressDialog;

    }
}
