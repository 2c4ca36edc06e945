/*
 * Screen callbacks a presenter drives: BasePresenter's network checks call showNetworkError,
 * hideLoading and showRetryDialog, and both base fragments implement all five as no-ops.
 */
package jp.norbeza.smartphone.fukuishimbun.base;

import android.content.DialogInterface;

/**
 * abstract view
 */
public interface BaseView<T> {
    void showLoading();

    void showNetworkError();

    void hideLoading();

    void showErrorMessage(String errorMessage);

    void showRetryDialog(DialogInterface.OnClickListener listener);
}
