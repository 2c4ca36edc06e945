/*
 * Counterpart of BaseFragment for screens that are androidx DialogFragments, so they can be shown
 * as dialogs while still pairing with a BasePresenter. In onCreate the host activity is kept only
 * weakly and initViews runs. After that, the presenter, if initViews or earlier code set it, gets
 * this fragment as its view. The BaseView hooks do nothing by default, and showMessageDialog
 * builds an OK-only AlertDialog on the attached activity.
 */
package jp.norbeza.smartphone.fukuishimbun.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

/**
 * Base fragment that attaches its presenter when created.
 */
public abstract class PresenterFragment<T extends BasePresenter> extends androidx.fragment.app.DialogFragment implements BaseView {

    public static final String TAG = PresenterFragment.class.getSimpleName();
    private WeakReference<Activity> activityRef;
    protected T presenter;
    private ProgressDialog progressDialog;

    /**
     * activityRef is set in onCreate, so calling this earlier throws NullPointerException; later
     * it can still return null if the activity has been collected.
     */
    public Activity getAttachedActivity() {
        return activityRef.get();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is null when no content view was created, which a DialogFragment may do.
        // Otherwise a clickable root keeps taps on it from reaching views behind.
        if (getView() != null) {
            getView().setClickable(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference<Activity>(getActivity());
        initViews();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.debug("queryClass", this.getClass().getName());
    }

    protected abstract void initViews();

    protected void setLoadingVisible(boolean visiblity) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showErrorMessage(String errorMessage) {

    }

    protected void showMessageDialog(@NonNull String msg, final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(getAttachedActivity())
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener is allowed; OK then only dismisses the dialog.
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void showRetryDialog(DialogInterface.OnClickListener listener) {

    }
}
