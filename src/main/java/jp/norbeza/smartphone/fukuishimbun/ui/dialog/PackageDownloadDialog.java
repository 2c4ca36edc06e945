/*
 * Shows a determinate progress dialog, which cannot be cancelled, for a news package download, and
 * tells a DownloadCallback when it is dismissed. Callers create it with newInstance, set the
 * callback, show it, and feed percentages through setProgress. onCreateDialog keeps the
 * ProgressDialog in a field that setProgress writes to. onDismiss lets the superclass finish the
 * dismissal and then notifies the callback.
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

public class PackageDownloadDialog extends AppCompatDialogFragment {
    public ProgressDialog progressDialog;

    private final static String TAG = "PackageDownloader";
    private android.app.Activity activity;
    private androidx.fragment.app.FragmentManager fragmentManager;

    private DownloadCallback callback;

    public static PackageDownloadDialog newInstance(Bundle bundle) {
        PackageDownloadDialog frament = new PackageDownloadDialog();
        frament.setArguments(bundle);
        return frament;
    }

    /**
     * The callback is held only in this field and not in the arguments, so a recreated fragment
     * has none. onDismiss calls it without a null check, so it must be set before the dialog can
     * be dismissed.
     */
    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Takes an absolute value on the 0..100 scale, so 45 shows 45%, and ProgressBar clamps values
     * outside that range. Calls made before the dialog exists do nothing, and exceptions are
     * printed and swallowed.
     */
    public void setProgress(final int progress) {
        try {
            if (progressDialog != null) {
                progressDialog.setProgress(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The ProgressDialogStyle theme is used from API 21 onward. Earlier versions use the
        // default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
        } else {
            this.progressDialog = new ProgressDialog(getActivity());
        }
        this.progressDialog.setTitle("ニュースパッケージダウンロード");
        this.progressDialog.setMessage("ダウンロード中");
        this.progressDialog.setIndeterminate(false);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setMax(100);
        // The 20 is added before the dialog is shown and applied when it is created, so the bar
        // opens at 20% until setProgress overwrites it.
        this.progressDialog.incrementProgressBy(20);
        this.progressDialog.incrementSecondaryProgressBy(0);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        return this.progressDialog;

    }

    /**
     * Notifies the callback only after the superclass has handled the dismissal. Nothing in this
     * class calls onCancelled, so onDismissed is the only notification it sends.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        DebugLog.debug(TAG,"onDismiss");
        super.onDismiss(dialog);
        callback.onDismissed();
    }
    public interface DownloadCallback {
        void onCancelled();
        void onDismissed();
    }
}
