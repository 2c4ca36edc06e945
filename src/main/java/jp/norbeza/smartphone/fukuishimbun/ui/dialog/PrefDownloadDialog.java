/*
 * Shows a determinate horizontal progress dialog with a Cancel button while regional data is
 * received, and reports the user's actions through PrefDownloadListener. The owner must call
 * setListener before the dialog can close, because the Cancel handler and onDismiss both call the
 * listener without a null check. Pressing Cancel first calls onCancelled; the alert's button
 * handling then dismisses the dialog, so onDismissed follows. setCancelable(false) stops the back
 * key from closing the dialog.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

public class PrefDownloadDialog extends androidx.appcompat.app.AppCompatDialogFragment {

	private static final String TAG = "PrefDownloadDialog";
	private Activity activity;
	private androidx.fragment.app.FragmentManager fragment;
	public ProgressDialog progressDialog;
	private PrefDownloadListener listener;

	/**
	 * 地域データ受信ダイアログの操作を伝達するリスナ.
	 *
     */
	public interface PrefDownloadListener {

		/**
		 * ダウンロードの中止が選択.
         */
        void onCancelled();

		/**
		 * ダイアログのクローズが選択.
         */
        void onDismissed();
	}

	public static PrefDownloadDialog newInstance(Bundle bundle) {
		PrefDownloadDialog dialog = new PrefDownloadDialog();
		dialog.setArguments(bundle);

		return dialog;
	}

	public void setListener(PrefDownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onAttach(Context context) {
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
		if (Build.VERSION.SDK_INT >= 21) {
			progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
		} else {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setTitle("地域データ");
		progressDialog.setMessage("データ受信中");
		// The dialog is determinate, so values passed to setProgress move the bar across its 0–100
		// range.
		progressDialog.setIndeterminate(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(0);
		progressDialog.incrementSecondaryProgressBy(0);
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				listener.onCancelled();
			}
		});
		progressDialog.setCanceledOnTouchOutside(false);

		return progressDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		DebugLog.debug(TAG, "onDismiss");
		super.onDismiss(dialog);
		// This runs after the fragment's own dismissal handling, so the listener is told only once
		// the dialog is already closing.
		listener.onDismissed();
	}

	/**
	 * Throws NullPointerException if called before onCreateDialog assigns progressDialog.
	 */
	public void setProgress(int progress) {
		progressDialog.setProgress(progress);
	}
}
