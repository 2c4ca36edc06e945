/*
 * Fetches flash news for the current user, converts each item into an Article tagged "FN" in both
 * category and flg1, and inserts the list asynchronously through ArticleDao. request() retries on
 * socket timeouts and delivers the reply to handleResponse or handleError on the main thread.
 * After a network error, a null news list or a finished insert, the code re-enables WidgetUtils
 * and calls FlashNewsFragment.getInstance().onVisibilityChanged(true); a non-zero result or a
 * failed insert reports an error without those two calls.
 */
package jp.norbeza.smartphone.fukuishimbun.service.interactor;

import android.annotation.SuppressLint;
import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.base.ApiCallHandler;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.realm.ArticleDao;
import jp.norbeza.smartphone.fukuishimbun.realm.OnRealmListener;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.service.core.ApiClient;
import jp.norbeza.smartphone.fukuishimbun.service.response.FlashNews;
import jp.norbeza.smartphone.fukuishimbun.service.response.FlashResponse;
import jp.norbeza.smartphone.fukuishimbun.ui.category.flash.FlashNewsFragment;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.WidgetUtils;

import retrofit2.Call;

public class GetFlashNewsInteractor extends ApiCallHandler<FlashResponse> {
    private RequestCallback<Void> requestCallback;

    public GetFlashNewsInteractor(Context context, boolean isConnectTimeOutRetry) {
        super(context, isConnectTimeOutRetry);
    }

    @Override
    protected void handleError(Throwable error) {
        try {
            // The UI is restored before the callback runs; any exception along the way, such as
            // one from FlashNewsFragment.getInstance(), is only printed.
            WidgetUtils.setEnabled(true);
            FlashNewsFragment.getInstance().onVisibilityChanged(true);
            requestCallback.onError(error.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    public void request(RequestCallback<Void> requestCallback) {
        this.requestCallback = requestCallback;
        String userId = UserDao.getInstance().getUserId();
        String token = UserDao.getInstance().getToken();

        ApiClient
                .getService()
                .getFlashArticles(userId, token)
                .retry((v, ex) -> v < 3 && ex instanceof SocketTimeoutException) // retry
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleResponse, this::handleError);
    }

    @Override
    protected void handleResponse(FlashResponse response) {
        try {
            if (response.getResult() != 0) {
                requestCallback.onError("Error server");
                return;
            }

            List<FlashNews> listFlash = response.getNews();
            // No news list counts as success: the callback fires first and nothing is written.
            if (listFlash == null) {
                requestCallback.onSuccess(null);
                WidgetUtils.setEnabled(true);
                FlashNewsFragment.getInstance().onVisibilityChanged(true);
                return;
            }
            List<Article> listArticle = new ArrayList<>();

            for (FlashNews flash : listFlash) {
                Article article = new Article();
                article.setNewsId(flash.getNewsId());
                article.setDate(flash.getDate());
                article.setHead(flash.getHead());
                article.setBody(flash.getBody());
                // Both fields carry "FN", the marker this class uses for flash articles.
                article.setCategory("FN");
                article.setFlg1("FN");
                listArticle.add(article);
            }
            new ArticleDao().insertFlashNewsAsync(listArticle, new OnRealmListener() {
                @Override
                public void onError(String messageError) {
                    // This path, unlike onSuccess, has no try block, and it leaves the widget and
                    // fragment state unchanged.
                    requestCallback.onError(messageError);
                }

                @Override
                public void onSuccess() {
                    try {
                        requestCallback.onSuccess(null);
                        WidgetUtils.setEnabled(true);
                        FlashNewsFragment.getInstance().onVisibilityChanged(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            DebugLog.error(DebugLog.getCallerLocation(), "GetFlashNewsInteractor.handleRespond error: " + ex.getMessage());
        }
    }

    @Override
    public void dismissConnectTimeOut() {
    }

    @Override
    public void retryApiSubmit(Call call) {
    }
}
