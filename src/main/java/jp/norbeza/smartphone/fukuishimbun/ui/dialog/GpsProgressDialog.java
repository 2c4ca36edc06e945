/*
 * Shows a GPS acquisition progress dialog and reports how it ended to a GpsDialogListener.
 * incrementProgress and setProgress can be called from any thread, because they post their work to
 * the UI thread through the Activity captured in onAttach. progressDialog is cleared in
 * onDestroyView, onStop and onDismiss, so updates that arrive late do nothing. The stopped flag,
 * set in onStop, lets onDismiss report a dismissal that follows a stop as onCancelled, and any
 * other dismissal as onDismissed.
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

public class GpsProgressDialog extends AppCompatDialogFragment {
    public Activity activity;
    public ProgressDialog progressDialog;
    private GpsDialogListener listener;

    /**
     * Once this is set it is never reset, so every later dismissal of this instance reports
     * onCancelled.
     */
    private boolean stopped = false;

    public interface GpsDialogListener {
        void onDismissed();
        void onCancelled();
    }

    public static GpsProgressDialog newInstance(Bundle bundle) {
        GpsProgressDialog dialog = new GpsProgressDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setListener(GpsDialogListener listener) {
        this.listener = listener;
    }

    /**
     * progress counts steps of 10 points each. For example, 3 adds 30 to the bar, and 0 or a
     * negative value adds nothing. Both the dialog and the Activity must exist when the method is
     * called. The dialog is checked again on the UI thread, because it can be cleared between
     * posting and running.
     */
    public void incrementProgress(final int progress) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** setIncrementProgressBy ****");
        DebugLog.debug(DebugLog.getCallerLocation(), "progress=[" + progress + "]");
        if (progressDialog != null) {
            if (activity != null) {
                activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog == null) {
                                return;
                            }
                            for (int i=1; i <= progress; i++) {
                                progressDialog.incrementProgressBy(10);
                            }
                        }
                    }
                );
            }
        }
    }
    /**
     * Sets an absolute value. Unlike incrementProgress, it posts even while the dialog is null,
     * and checks for the dialog only on the UI thread.
     */
    public void setProgress(final int progress) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** setProgress ****");
        DebugLog.debug(DebugLog.getCallerLocation(), "progress=[" + progress + "]");
        if (activity != null) {
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) {
                                progressDialog.setProgress(progress);
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }
    /**
     * Forwards the cancellation to the listener, if one is set.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        DebugLog.debug(DebugLog.getCallerLocation(), "onCancel");
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An existing dialog is reused. Every call still resets its title, message and maximum,
        // and sets progress back to 0.
        if (progressDialog == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
        }
        progressDialog.setTitle("GPS位置情報");
        progressDialog.setMessage("取得しています。");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        return progressDialog;

    }

    /**
     * Dismisses the dialog and clears the field, so posted updates no longer reach a window that
     * is being torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.debug(DebugLog.getCallerLocation(), "onDestroyView");
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The field is cleared before the listener runs, so progress updates made from inside the
     * callback are ignored.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        DebugLog.debug(DebugLog.getCallerLocation(),"onCancel");
        progressDialog = null;
        if (listener != null) {
            if (stopped) {
                listener.onCancelled();
            } else {
                listener.onDismissed();
            }
        }
    }

    /**
     * stopped is set before the dismiss, so the onDismiss that follows reports onCancelled rather
     * than onDismissed.
     */
    @Override
    public void onStop() {
        super.onStop();
        DebugLog.debug(DebugLog.getCallerLocation(), "onStop");
        stopped = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
