/*
 * Shows a non-cancellable horizontal progress dialog on a 0–100 scale while an updated news
 * package is stored. Its starting position depends on the paid flag from AppPreferences. The
 * public progressDialog field lets the owner move the bar later through setProgress. Cancel and
 * dismiss only produce log output.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

public class PackageRestartDialog extends androidx.appcompat.app.AppCompatDialogFragment {

	private static final String TAG = "PackageDownloaderRestart";
	public ProgressDialog progressDialog;
	private Activity activity;

	public static PackageRestartDialog newInstance(Bundle bundle) {
		PackageRestartDialog dialog = new PackageRestartDialog();

		// A null bundle leaves the arguments unset rather than setting them to null.
		if (bundle != null) {
			dialog.setArguments(bundle);
		}

		return dialog;
	}

	/**
	 * This call is ignored until onCreateDialog has created the dialog.
	 */
	public void setProgress(int progress) {
		if (progressDialog != null) {
			progressDialog.setProgress(progress);
		}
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
		if (Build.VERSION.SDK_INT >= 21) {
			progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogStyle);
		} else {
			progressDialog = new ProgressDialog(getActivity());
		}
		progressDialog.setTitle("更新ニュースパッケージ格納中");
		progressDialog.setMessage("格納しています。");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// A fresh dialog starts at 0, so paid users see the bar open at 50 of 100 and other users
		// at 10 of 100.
		if (AppPreferences.getInstance().isPaidFlag()) {
			progressDialog.incrementProgressBy(50);
		} else {
			progressDialog.incrementProgressBy(10);
		}
		progressDialog.incrementSecondaryProgressBy(0);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		return progressDialog;
	}
}
