/*
 * Base presenter holding a Context and the attached view, which BaseFragment and PresenterFragment
 * set through attachView in their onCreate. The three network checks all return false when
 * NetworkUtil reports no connection and true otherwise. They differ only in what they tell the
 * view: error plus hidden loading, error plus retry dialog, or error alone. Each view call is
 * skipped while view is null, for example after clearView, so a detached presenter still gets the
 * result.
 */
package jp.norbeza.smartphone.fukuishimbun.base;

import android.content.Context;
import android.content.DialogInterface;

import jp.norbeza.smartphone.fukuishimbun.migration.MigrationManager;
import jp.norbeza.smartphone.fukuishimbun.utils.NetworkUtil;

/**
 * View件とモデル層の橋渡し、View側が直接やってもいいが、Viewにはできるだけ記述すべきロジックが少ない方がいい。
 */

public abstract class BasePresenter<T extends BaseView> {

    public BasePresenter(Context context) {
        this.context = context;
    }

    protected Context context;

    protected T view;

    /**
     * Initialised per instance before the constructor body runs, and getClass() returns the
     * runtime subclass, so a subclass named NewsPresenter gets "NewsPresenter".
     */
    protected final String className = this.getClass().getSimpleName();

    protected void clearView() {
        this.view = null;
    }

    public Context getContext() {
        return context;
    }

    public T getView() {
        return view;
    }

    /**
     * ネットワークチェック
     */
    public boolean checkNetworkAndHideLoading() {
        boolean result = true;
        if (!NetworkUtil.isNetworkConnected(context)) {
            if (view != null) {
                view.showNetworkError();
                view.hideLoading();
            }
            result = false;
        }
        return result;
    }

    /**
     * ダイアログのリトライ処理つきのネットワークチェック
     */
    public boolean checkNetworkWithRetry(DialogInterface.OnClickListener finalListener) {
        boolean result = true;
        if (!NetworkUtil.isNetworkConnected(context)) {
            if (view != null) {
                view.showNetworkError();
                // The listener is handed to the view unchanged, so what the retry does is decided
                // by the caller that built it.
                view.showRetryDialog(finalListener);
            }
            result = false;
        }
        return result;
    }

    /**
     * ネットワークチェック
     */
    public boolean checkNetworkAndShowError(){
        boolean result = true;
        if (!NetworkUtil.isNetworkConnected(context)) {
            if (view != null) {
                view.showNetworkError();
            }
            result = false;
        }
        return result;
    }

    /**
     * Each call invokes start on the shared MigrationManager instance with this listener.
     */
    public void addMigrationListener(MigrationManager.MigrationManagerListener listener) {
        MigrationManager manager = MigrationManager.getInstance();
        manager.start(listener);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setView(T view) {
        this.view = view;
    }

    protected void attachView(T view) {
        this.view = view;
    }
}
