/*
 * Hosts a non-cancellable horizontal progress dialog that is shown while a news package is being
 * stored. onCreateDialog builds the ProgressDialog and keeps it in the public progressDialog
 * field, where setProgress and other callers can drive it. Back presses and outside touches cannot
 * close it, so it stays up until the owner dismisses the fragment; onCancel and onDismiss only
 * log.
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

public class PackageDownloadDialog2 extends androidx.appcompat.app.AppCompatDialogFragment {

	private static final String TAG = "PackageDownloader";
	private Activity activity;
	private androidx.fragment.app.FragmentManager fragment;
	public ProgressDialog progressDialog;
	
	public static PackageDownloadDialog2 newInstance() {
		PackageDownloadDialog2 dialog = new PackageDownloadDialog2();

		return dialog;
	}
	
	/**
	 * There is no null check, so this must only be called after onCreateDialog has assigned
	 * progressDialog; otherwise it throws NullPointerException.
	 */
	public void setProgress(int progress) {
		progressDialog.setProgress(progress);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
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
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// API 21 and later get the app's ProgressDialogStyle theme; older versions use the default
		// theme.
		if (Build.VERSION.SDK_INT >= 21) {
			progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
		} else {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setTitle("ニュースパッケージ格納中");
		progressDialog.setMessage("格納しています。");
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(0);
		progressDialog.incrementSecondaryProgressBy(0);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		return progressDialog;
	}
}
