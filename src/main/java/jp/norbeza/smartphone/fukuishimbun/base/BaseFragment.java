/*
 * Base for screens that are plain androidx fragments paired with a BasePresenter. onCreate keeps
 * only a weak reference to the host activity, calls the subclass's initViews, and only then
 * attaches this fragment as the presenter's view. The presenter field must therefore be assigned
 * in initViews or earlier for attachment to happen. BaseView's loading, error and retry hooks are
 * empty defaults for subclasses to override, and showMessageDialog is the one ready-made dialog.
 */
package jp.norbeza.smartphone.fukuishimbun.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

/**
 * Base fragment that attaches its presenter when created.
 */
public abstract class BaseFragment<T extends BasePresenter> extends Fragment implements BaseView {

    public static final String TAG = BaseFragment.class.getSimpleName();
    private WeakReference<Activity> activityRef;
    protected T presenter;
    private ProgressDialog progressDialog;

    /**
     * Throws NullPointerException if called before onCreate, because activityRef is still null
     * then. After that it returns null once the activity has been garbage-collected, since only a
     * weak reference is held.
     */
    public Activity getAttachedActivity() {
        return activityRef.get();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A clickable root consumes taps that land on empty parts of this fragment, so they do not
        // fall through to a view lying beneath it.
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
                        // The caller's listener runs first, if one was given, and the dialog is
                        // dismissed afterwards; a null listener just closes it.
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
