/*
 * Downloads a ranking and the matching article bodies from a preview address, stores one
 * SampleArticle per ranked id through SampleArticleDao, and prunes stored articles that no ranking
 * lists any more. request() builds the address and delivers the reply to handleResponse or
 * handleError on the main thread. handleResponse builds articles from the "news" payload, falls
 * back to copies already stored, then inserts one list per rank key and calls
 * removeNewsNotShowInRank last. Success is always reported with the value 2, both when articles
 * were processed and when "news" is an empty string.
 */
package jp.norbeza.smartphone.fukuishimbun.service.interactor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.base.ApiCallHandler;
import jp.norbeza.smartphone.fukuishimbun.constant.AppConstants;
import jp.norbeza.smartphone.fukuishimbun.model.SampleArticle;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.realm.SampleArticleDao;
import jp.norbeza.smartphone.fukuishimbun.service.core.ApiClient;
import jp.norbeza.smartphone.fukuishimbun.service.response.NewsRankResponse;
import jp.norbeza.smartphone.fukuishimbun.service.response.NewsResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import com.google.gson.reflect.TypeToken;

public class GetDemoNewsInteractor extends ApiCallHandler<Response<Object>> {

    /**
     * Set by request() and used by both handlers; handleError does not guard it, so a reply
     * arriving before request() would throw.
     */
    private RequestCallback<Integer> requestCallback;
    private SampleArticleDao mArticleDao = new SampleArticleDao();
    private CategoryDao mCategoryDao;

    public GetDemoNewsInteractor(Context context, boolean isConnectTimeOutRetry) {
        super(context, isConnectTimeOutRetry);
    }

    @SuppressLint("CheckResult")
    public void request(RequestCallback<Integer> requestCallback) {
        this.requestCallback = requestCallback;
        StringBuilder sbUrlRank = new StringBuilder();

        // The address is the app's base URL, then PREVIEW_URL_PATH, then the fixed id "14701".
        sbUrlRank.append(BaseApp.getInstance().getBaseUrl()).append(AppConstants.PREVIEW_URL_PATH).append("14701");

        // One resubmit after a SocketTimeoutException, since RxJava passes 1 for the first failure
        // and the predicate requires v < 2.
        ApiClient
                .getService()
                .getDemoNews(sbUrlRank.toString())
                .retry((v, ex) -> v < 2 && ex instanceof SocketTimeoutException) // retry
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleResponse, this::handleError);
    }

    /**
     * Scans linearly and stops at the first matching id, returning a one-entry map keyed true with
     * that item, or keyed false with null; e.g. ids "a", "b" and newsId "b" give {true: b}.
     */
    private HashMap<Boolean, NewsResponse> isContainInNewsApi(List<NewsResponse> listNews, String newsId) {
        HashMap<Boolean, NewsResponse> map = new HashMap<>();
        for (NewsResponse newsResponse : listNews) {
            if (newsId.equals(newsResponse.getNewsId())) {
                map.put(true, newsResponse);
                return map;
            }
        }
        map.put(false, null);
        return map;
    }

    private void removeNewsNotShowInRank(List<String> listNewsIdInRankTop5, SampleArticleDao sampleArticleDao) {
        // A set makes removeAll a hashed lookup; the list from getAllIdArticlesNotFN must accept
        // removal for this to work.
        Set<String> setNewsIdInRankTop5 = new HashSet<>(listNewsIdInRankTop5);
        List<String> newsIdList = sampleArticleDao.getAllIdArticlesNotFN();
        // What remains is every stored id that no rank list mentions; e.g. stored "1", "2", "3"
        // with ranked "2" leaves "1" and "3" for deletion.
        newsIdList.removeAll(setNewsIdInRankTop5);
        if (!newsIdList.isEmpty()) {
            sampleArticleDao.removeArticlesById(newsIdList);
        }
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
    }

    @Override
    public void onNetworkError() {
        super.onNetworkError();
    }

    @Override
    public void onRequestConnectTimeout(Call call) {
        super.onRequestConnectTimeout(call);
    }

    @Override
    protected void handleResponse(Response<Object> response) {
        // A non-2xx HTTP status is reported before the body is parsed.
        if (!response.isSuccessful()) {
            requestCallback.onError("Error Server");
            return;
        }
        Gson gson = new Gson();
        try {
            // The body is expected to be a single object with "result", "rank" and "news"; Gson
            // re-serializes the untyped body so org.json can read it.
            JSONObject res = new JSONObject(new Gson().toJson(response.body()));
            if (res.getInt("result") != 0) {
                requestCallback.onError("Error Server");
                return;
            }
            JSONObject j = res.getJSONObject("rank");
            // "rank" maps each rank key to a list of ranked items; Gson reads it through a
            // TypeToken because the map's generic type is lost at runtime.
            Map<String, List<NewsRankResponse>> maps = gson.fromJson(j.toString(), new TypeToken<Map<String, List<NewsRankResponse>>>() {
            }.getType());

            if (maps == null) {
                requestCallback.onError("Rank Response is null");
                return;
            }

            Object obj = res.get("news");
            List<String> newsIdList = new ArrayList<>();

            // An empty "news" string returns early, so nothing is inserted and nothing is pruned.
            if (obj instanceof String && ((String) obj).isEmpty()) {
                Log.e(TAG, "handleResponse: not have new article");
                requestCallback.onSuccess(2);
                return;
            } else {
                Type type = new TypeToken<Map<String, NewsResponse>>() {
                }.getType();
                // "news" is an object keyed by id; only its values are kept and searched by
                // getNewsId().
                Map<String, NewsResponse> mapNews = new Gson().fromJson(obj.toString(), type);
                List<NewsResponse> listNews;
                if (mapNews == null) {
                    listNews = new ArrayList<>();
                } else {
                    listNews = new ArrayList<NewsResponse>(mapNews.values());
                }

                Log.e(TAG, "handleResponse: have new article");
                // The ids from every rank list are collected into newsIdList, and that combined
                // list decides which stored articles survive pruning.
                for (String rankKey : maps.keySet()) {
                    List<NewsRankResponse> listNewsInfoRank = maps.get(rankKey);
                    if (listNewsInfoRank.isEmpty()) {
                        continue;
                    }
                    List<SampleArticle> listSampleArticle = new ArrayList<>();
                    for (NewsRankResponse rankResponse : listNewsInfoRank) {
                        newsIdList.add(rankResponse.getId());
                        HashMap<Boolean, NewsResponse> map = isContainInNewsApi(listNews, rankResponse.getId());
                        // A body in this reply produces a fresh article whose thumbnail comes from
                        // convertBase64ToByte; otherwise the stored copy is reused, and an id
                        // found in neither place is still kept from pruning but inserts nothing.
                        if (map.containsKey(true)) {
                            NewsResponse objNews = map.get(true);
                            SampleArticle offlineArticles = new SampleArticle();
                            offlineArticles.setNewsId(objNews.getNewsId());
                            offlineArticles.setItemId(objNews.getItemID());
                            offlineArticles.setHead(objNews.getHead());
                            offlineArticles.setBody(objNews.getBody());
                            offlineArticles.setDate(objNews.getDate());
                            offlineArticles.setImages(objNews.getImages());
                            offlineArticles.setCaption(objNews.getCaption());
                            offlineArticles.setCategory(objNews.getCategory());
                            offlineArticles.setImageThumb(offlineArticles.convertBase64ToByte(objNews.getBase64()));
                            listSampleArticle.add(offlineArticles);

                        } else if (map.containsKey(false)) {
                            SampleArticle myAnables = mArticleDao.findArticleByIdNotDelete(rankResponse.getId());
                            if (null != myAnables) {
                                listSampleArticle.add(myAnables);
                            }
                        }
                    }
                    mArticleDao.insertListNews(listSampleArticle);
                }

                removeNewsNotShowInRank(newsIdList, mArticleDao);
                requestCallback.onSuccess(2);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a null rank list, ends up here; String.valueOf turns a null
            // message into the text "null".
            requestCallback.onError(String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void dismissConnectTimeOut() {
    }

    @Override
    protected void handleError(Throwable error) {
        requestCallback.onError(String.valueOf(error.getMessage()));
    }

    @Override
    public void retryApiSubmit(Call call) {
    }

}
