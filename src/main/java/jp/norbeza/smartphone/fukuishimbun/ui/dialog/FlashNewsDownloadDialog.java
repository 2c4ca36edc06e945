/*
 * Shows a horizontal progress dialog that cannot be cancelled while flash-news data is fetched.
 * onCreateDialog builds a ProgressDialog and keeps it in a public field, and updateProgress pushes
 * values into that field. onCancel and onDismiss only write debug logs.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.dialog;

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

public class FlashNewsDownloadDialog extends AppCompatDialogFragment {
    public ProgressDialog progressDialog;

    private final static String TAG = "FlashNewsDownloadDialog.java";
    public static FlashNewsDownloadDialog newInstance(Bundle bundle) {
        FlashNewsDownloadDialog frament = new FlashNewsDownloadDialog();
        frament.setArguments(bundle);
        return frament;
    }
    /**
     * The null check makes calls that arrive before onCreateDialog has run do nothing.
     */
    public void updateProgress(int progress) {
        DebugLog.debug(DebugLog.getCallerLocation(), "progress=[" + progress + "]");
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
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
        // The custom ProgressDialogStyle theme is applied only from API 21 onward. Older devices
        // get the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        } else {
            this.progressDialog = new ProgressDialog(getActivity());
        }
        this.progressDialog.setTitle("速報");
        this.progressDialog.setMessage("データを取得しています。");
        // The dialog is indeterminate with a maximum of 100. The zero increments leave both the
        // primary and the secondary progress at 0.
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setMax(100);
        this.progressDialog.incrementProgressBy(0);
        this.progressDialog.incrementSecondaryProgressBy(0);
        // Neither the back key nor a touch outside can close it, so the owner must dismiss the
        // fragment when the fetch ends.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        return this.progressDialog;

    }
}
