/*
 * Refreshes the category screen through chained network calls. A refresh resets two counters and
 * shows a progress dialog. refreshLayout runs a token check, requestCategories fetches categories,
 * and requestArticles fetches articles. Either article outcome starts four loads: slide show,
 * flash news and two shimen requests. Each load adds to totalCount when it starts and to
 * finishedCount when its callback fires, success or error; when the counts match, the view is told
 * to refresh or load categories, depending on the refreshing flag. notifyChanged skips the token
 * and category steps and starts the four loads directly.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.base.BasePresenter;
import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetArticleInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetCategoryInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetDemoNewsInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetFlashNewsInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetShimenArticleInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetSlideShowInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetTopCategoryInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.RequestCallback;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.TokenCheckerInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.response.TokenCheckerResponse;
import jp.norbeza.smartphone.fukuishimbun.ui.dialog.PackageRestartDialog;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

/**
 * Presenter for the category view; it owns the counters, the flag and the dialog that every load
 * callback reads and writes.
 */
public class CategoryPresenter extends BasePresenter<CategoryContract.CategoryView> implements CategoryContract.CategoryPresenter {

    // Number of finished background loads; the view is notified when it reaches totalCount
    private int finishedCount = 0;
    // Number of background loads started since the count was last reset
    private int totalCount = 0;
    /**
     * Chooses what the last finishing load does. True makes it dismiss the dialog, call
     * refreshCategories and reset the download restriction; false makes it call loadCategories.
     * loadDemoNews and refreshLayout set it to true, and nothing here sets it back to false.
     */
    private boolean refreshing = false;
    /**
     * Read by notifyChanged to get the categories the view shows before the loads finish.
     */
    private CategoryDao categoryDao = new CategoryDao();
    /**
     * Dialog created for each refresh and null when none is showing; dismissProgress sets it back
     * to null, so a second dismiss does nothing.
     */
    private PackageRestartDialog progressDialog;
    /**
     * Its support fragment manager hosts the progress dialog, and it is also handed to the token
     * checker.
     */
    private FragmentActivity activity;

    CategoryPresenter(Context context, FragmentActivity activity) {
        super(context);
        this.activity = activity;
    }

    /**
     * Sets the dialog to 100 percent before closing it. Exceptions from dismissal are caught and
     * printed, so the calling callback still runs its later steps.
     */
    private void dismissProgress() {
        setProgress(100);
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the percent only when a dialog exists, so flows that never created one can report
     * progress without effect.
     */
    private void setProgress(final int percent) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** setParserProgress ****");
        DebugLog.debug(DebugLog.getCallerLocation(), "progress=[" + percent + "]");

        try {
            if (progressDialog != null) {
                progressDialog.setProgress(percent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Demo refresh: resets the counters, shows the dialog and runs one demo interactor. It starts
     * none of the counted loads, so its own callbacks close the dialog and stop the spinner.
     */
    public void loadDemoNews(final SwipeRefreshLayout refreshLayout) {
        refreshing = true;
        finishedCount = 0;
        totalCount = 0;

        // プログレスダイアログ
        progressDialog = PackageRestartDialog.newInstance(null);

        // ダイアログを表示
        final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets the dialog be added even after the activity state was
        // saved, accepting that the add may be lost.
        ft.add(progressDialog, null);
        ft.commitAllowingStateLoss();

        new GetDemoNewsInteractor(getContext(), false).request(new RequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                DebugLog.debug(DebugLog.getCallerLocation(), "**** callbackSuccess ****");
                try {
                    setProgress(100);
                    // The swipe spinner is stopped on both success and error, so the pull gesture
                    // always ends.
                    refreshLayout.setRefreshing(false);
                    dismissProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(String error) {
                refreshLayout.setRefreshing(false);
                dismissProgress();
                // getView can be null if the view detached before the callback arrived, so every
                // view call here is guarded.
                if (getView() != null) {
                    getView().showError(error);
                }
            }

            @Override
            public void onCancelRetry() {

            }
        });
    }

    @Override
    public void requestArticles() {
        // Progress 50 marks the article step as started; both callbacks then report 80 before the
        // counted loads begin.
        setProgress(50);
        new GetArticleInteractor(getContext(), false).request(new RequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                setProgress(80);
                Log.e(className, "onSuccess: xxxxong");
                // An article failure does not stop the refresh: both callbacks start the same four
                // counted loads, so this sequence raises totalCount by 4.
                loadSlideShow();
                loadFlashNews();
                loadShimenArticle001();
                loadShimenArticle005();
            }


            @Override
            public void onError(String error) {
                setProgress(80);
                loadSlideShow();
                loadFlashNews();
                loadShimenArticle001();
                loadShimenArticle005();
            }

            @Override
            public void onCancelRetry() {

            }
        });
    }


    @Override
    public void requestCategories() {
        // On a duplicate launch no network call is made: the dialog is closed and the view
        // refreshes from what it already holds. Both steps run only while a view is attached.
        if(BaseApp.isDuplicateLaunch()) {
            if (getView() != null) {
                dismissProgress();
                getView().refreshCategories();
            }
        }else {
            // The category result does not change the flow; success and error both continue to
            // requestArticles.
            new GetCategoryInteractor(getContext(), false).request(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    requestArticles();
                }

                @Override
                public void onError(String error) {
                    requestArticles();
                }

                @Override
                public void onCancelRetry() {

                }
            });
        }
    }

    @Override
    public void showDemoCategory() {
        List<Category> categories = new ArrayList<>();
        // A single fixed category is shown in demo mode without any network call.
        categories.add(new Category("31000000", "name","0", "0","1", "1", "", "0", null, null));
        if (getView() != null) {
            getView().showCategories(categories);
        }
    }

    @Override
    public void loadShimenArticle001() {
        // totalCount is raised before the request is sent, so this load is already counted when
        // callbacks compare the totals.
        totalCount++;
        new GetShimenArticleInteractor(getContext(), false).request("001", new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                synchronized (this) {
                    // Errors count as finished too, so one failed load never leaves the view
                    // waiting. Example: with four loads started, finishedCount goes 1, 2, 3, 4,
                    // and only the fourth callback, whichever load it belongs to, passes the
                    // equality check.
                    finishedCount++;
                    if (getView() != null && (finishedCount == totalCount)) {
                        if (refreshing) {
                            dismissProgress();
                            getView().refreshCategories();

                            // The download restriction preference is reset only on the refreshing
                            // path, after the view has been asked to refresh.
                            AppPreferences.getInstance().setDownloadRestrict("");
                        } else {
                            getView().loadCategories();
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                synchronized (this) {
                    // Same as the success branch, so the completion check does not depend on
                    // whether this request succeeded.
                    finishedCount++;
                    if (getView() != null && (finishedCount == totalCount)) {
                        if (refreshing) {
                            dismissProgress();
                            getView().refreshCategories();

                            AppPreferences.getInstance().setDownloadRestrict("");
                        } else {
                            getView().loadCategories();
                        }
                    }
                }
            }

            @Override
            public void onCancelRetry() {

            }
        });
    }

    @Override
    public void loadFlashNews() {
        totalCount++;
        // Flash news uses the same counting pattern as the other loads and shares the same totals.
        new GetFlashNewsInteractor(getContext(), false).request(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                synchronized (this) {
                    finishedCount++;
                    if (getView() != null && (finishedCount == totalCount)) {
                        if (refreshing) {
                            dismissProgress();
                            getView().refreshCategories();

                            AppPreferences.getInstance().setDownloadRestrict("");
                        } else {
                            getView().loadCategories();
                        }
                    }
                }
            }


            @Override
            public void onError(String error) {
                synchronized (this) {
                    finishedCount++;
                    if (getView() != null && (finishedCount == totalCount)) {
                        if (refreshing) {
                            dismissProgress();
                            getView().refreshCategories();

                            AppPreferences.getInstance().setDownloadRestrict("");
                        } else {
                            getView().loadCategories();
                        }
                    }
                }
            }

            @Override
            public void onCancelRetry() {

            }
        });
    }

    @Override
    public void loadShimenArticle005() {
        totalCount++;
        // Same interactor class and callback logic as loadShimenArticle001; only the "005"
        // argument differs.
        new GetShimenArticleInteractor(getContext(), false).request("005", new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                synchronized (this) {
                    finishedCount++;
                    if (getView() != null && (finishedCount == totalCount)) {
                        if (refreshing) {
                            dismissProgress();
                            getView().refreshCategories();

                            AppPreferences.getInstance().setDownloadRestrict("");
                        } else {
                            getView().loadCategories();
                        }
                    }
                }
            }


            @Override
            public void onError(String error) {
                synchronized (this) {
                    finishedCount++;
                    if (getView() != null && (finishedCount == totalCount)) {
                        if (refreshing) {
                            dismissProgress();
                            getView().refreshCategories();

                            AppPreferences.getInstance().setDownloadRestrict("");
                        } else {
                            getView().loadCategories();
                        }
                    }
                }
                // Logged after the counter update and outside the synchronized block, so it runs
                // whether or not this was the last load.
                Log.e(className, "onError: " + error);
            }

            @Override
            public void onCancelRetry() {

            }
        });
    }

    @Override
    public void loadSlideShow() {
        // Slide show is the first of the four loads that requestArticles and notifyChanged start,
        // and it counts toward the same total.
        totalCount++;
        new GetSlideShowInteractor(getContext(), false).request(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                synchronized (this) {
                    finishedCount++;
                    if (getView() != null && (finishedCount == totalCount)) {
                        if (refreshing) {
                            dismissProgress();
                            getView().refreshCategories();

                            AppPreferences.getInstance().setDownloadRestrict("");
                        } else {
                            getView().loadCategories();
                        }
                    }
                }
            }


            @Override
            public void onError(String error) {
                synchronized (this) {
                    finishedCount++;
                    if (getView() != null && (finishedCount == totalCount)) {
                        if (refreshing) {
                            dismissProgress();
                            getView().refreshCategories();

                            AppPreferences.getInstance().setDownloadRestrict("");
                        } else {
                            getView().loadCategories();
                        }
                    }
                }
            }

            @Override
            public void onCancelRetry() {

            }
        });
    }

    @Override
    public void loadTopCategory() {
        // Counts toward the same totals as the other loads. Example: if it is started with the
        // four, totalCount becomes 5 and completion waits for the fifth callback.
        totalCount++;
        new GetTopCategoryInteractor(getContext(), false).request(new RequestCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                Log.e(className, "onSuccess: xxxxong");
                synchronized (this) {
                    finishedCount++;
                    if (getView() != null && (finishedCount == totalCount)) {
                        if (refreshing) {
                            dismissProgress();
                            getView().refreshCategories();

                            AppPreferences.getInstance().setDownloadRestrict("");
                        } else {
                            getView().loadCategories();
                        }
                    }
                }
            }


            @Override
            public void onError(String error) {
                synchronized (this) {
                    finishedCount++;
                    if (getView() != null && (finishedCount == totalCount)) {
                        if (refreshing) {
                            dismissProgress();
                            getView().refreshCategories();

                            AppPreferences.getInstance().setDownloadRestrict("");
                        } else {
                            getView().loadCategories();
                        }
                    }
                }
            }

            @Override
            public void onCancelRetry() {

            }
        });
    }

    @Override
    public void refreshLayout(final SwipeRefreshLayout refreshLayout) {
        // Counters are reset before the token check, so a new refresh counts from zero even if an
        // earlier one left loads unfinished.
        refreshing = true;
        finishedCount = 0;
        totalCount = 0;

        new TokenCheckerInteractor(getContext(), false,activity).request(new RequestCallback<TokenCheckerResponse>() {
            @Override
            public void onSuccess(TokenCheckerResponse result) {
                DebugLog.debug(DebugLog.getCallerLocation(), "**** callbackSuccess ****");
                try {
                    // プログレスダイアログ
                    progressDialog = PackageRestartDialog.newInstance(null);

                    // ダイアログを表示
                    final FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.add(progressDialog, null);
                    ft.commitAllowingStateLoss();
                    // Inside the try block, so if showing the dialog throws, the category request
                    // is never sent.
                    requestCategories();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(String error) {
                // On a token error the spinner is stopped and the error is shown. This flow has
                // not created a dialog yet, so there is nothing to dismiss.
                refreshLayout.setRefreshing(false);
                if (getView() != null) {
                    getView().showError(error);
                }
            }

            @Override
            public void onCancelRetry() {

            }
        });
    }

    @Override
    public void notifyChanged() {
        // Resets the counters but leaves refreshing unchanged, so which completion branch runs
        // depends on whether an earlier refresh set the flag.
        finishedCount = 0;
        totalCount = 0;
        // Stored categories are shown at once, so the view has content while the four loads run.
        if (getView() != null) getView().showCategories(categoryDao.getShowedCategory());
        loadSlideShow();
        loadFlashNews();
        loadShimenArticle001();
        loadShimenArticle005();
    }

}
