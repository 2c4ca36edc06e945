package jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow.pageList;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.base.BasePresenter;
import jp.norbeza.smartphone.fukuishimbun.model.PageList;
import jp.norbeza.smartphone.fukuishimbun.realm.PageListDao;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.GetPageListInteractor;
import jp.norbeza.smartphone.fukuishimbun.service.interactor.RequestCallback;

/**
 * Loads page lists through GetPageListInteractor and reads stored pages from PageListDao.
 */
public class PageListPresenterImpl extends BasePresenter<PageListContract.PageListView> implements PageListContract.PageListPresenter {
    /**
     * Callback function that gives an opportunity to handle with page list from other classes.
     */
    private PageListCallback callback;

    /**
     * Presenter constructor.
     *
     * @param context  PageListPresenterImpl is working from
     * @param callback Callback function that gives an opportunity to handle with page list from other classes.
     */
    public PageListPresenterImpl(Context context, PageListCallback callback) {
        super(context);
        this.callback = callback;
    }

    /**
     * Method that gets data for list of all pages from Interactor.
     *
     * @param id An id of the page list
     */
    @Override
    public void loadPageList(String id) {
        new GetPageListInteractor(getContext(), false).request(id, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void item) {

                synchronized (this) {
                }
                // callback must be non-null. It is told only of success or failure, never the data
                // or the error message.
                callback.onSuccess();
            }

            @Override
            public void onError(String errorMessage) {
                synchronized (this) {
                }
                callback.onError();
            }

            // A cancelled retry notifies nobody.
            @Override
            public void onCancelRetry() {

            }
        });
    }

    /** getter for list of pages */
    @Override
    public List<PageList> getPages() {
        PageListDao pageListDao = new PageListDao();

        // Returns a new list on each call, so callers such as PageListAdapter may reorder it
        // without touching what the DAO returned.
        return new ArrayList<>(pageListDao.getListPages());
    }
}
