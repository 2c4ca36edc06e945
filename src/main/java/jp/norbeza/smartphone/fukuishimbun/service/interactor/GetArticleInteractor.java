/*
 * Requests the article package for the signed-in user and syncs the local Realm store with it.
 * request sends a body built from the stored auth data, the package version and date, and the last
 * rank. handleResponse saves the new rank, version, loco data and current time on the user, then
 * takes one of three paths depending on whether news is empty and how the rank changed. Categories
 * get their article lists rebuilt in rank order, and articles no longer ranked are deleted.
 * Progress goes to the callback as 1 or 2, and failures go to onError.
 */
package jp.norbeza.smartphone.fukuishimbun.service.interactor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.schedulers.Schedulers;

import io.realm.Realm;
import io.realm.RealmList;

import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.norbeza.smartphone.fukuishimbun.base.ApiCallHandler;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.realm.ArticleDao;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.service.body.RequestNewBody;
import jp.norbeza.smartphone.fukuishimbun.service.core.ApiClient;
import jp.norbeza.smartphone.fukuishimbun.service.response.NewsRankResponse;
import jp.norbeza.smartphone.fukuishimbun.service.response.NewsResponse;
import jp.norbeza.smartphone.fukuishimbun.utils.JsonConverter;
import jp.norbeza.smartphone.fukuishimbun.utils.MainThreadRunner;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class GetArticleInteractor extends ApiCallHandler<Response<Object>> {
    /**
     * Receives 2 once processing finishes and 1 each time the first shown category's list is
     * rewritten; every call is posted through MainThreadRunner because responses are handled on
     * the IO thread.
     */
    private RequestCallback<Integer> requestCallback;
    /**
     * Rank JSON read when this instance is created; handleResponse overwrites the stored copy, but
     * this field keeps the old value and is what the new rank is compared against.
     */
    private String rank = UserDao.getInstance().getRankData();
    private CategoryDao mCategoryDao = new CategoryDao();
    private ArticleDao mArticleDao = new ArticleDao();

    @Override
    protected void handleError(Throwable error) {
        Log.e(TAG, "handleError: "+error.getMessage() );

        // Errors arrive on the IO thread, so the callback is posted to the main thread; anything
        // thrown by runOnMainThread is only printed.
        try {
            MainThreadRunner.runOnMainThread(()-> requestCallback.onError(error.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("CheckResult")
    public void request(RequestCallback<Integer> requestCallback) {
        this.requestCallback = requestCallback;
        String strLinkNews= UserDao.getInstance().getArticleLink();
        // Without observeOn, handleResponse runs on the IO thread. Only socket timeouts are
        // retried, and integer < 2 allows one retry, so there are two attempts at most.
        ApiClient.getService().getArticle(strLinkNews,getRequestNewBody())
                .retry((integer, error) -> integer < 2 && error instanceof SocketTimeoutException )
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleResponse, this::handleError);
    }

    /**
     * Builds the request JSON with an "Auth" object plus pkg_ver, pkg_date and rank, then converts
     * it to RequestNewBody; a missing version or date is sent as an empty string.
     */
    private RequestNewBody getRequestNewBody() {
        JSONObject jsonObjectUser = getUserJson();
        String userHistory = UserDao.getInstance().readUserHistory();
        String packageVersion =UserDao.getInstance().getSPackageLastVersion();
        // Pattern used for pkg_date; the time part has no separators between hours, minutes and
        // seconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HHmmss");
        Date packageLastDate = UserDao.getInstance().getDPackageLastDate();
        try {
            jsonObjectUser.put("pkg_ver",packageVersion==null?"":packageVersion);
            jsonObjectUser.put("pkg_date",packageLastDate!=null?dateFormat.format(packageLastDate):"");
            // org.json's put with a null value removes the key, so read_news is never sent in
            // either branch. A stored history that is not valid JSON throws here and skips the
            // rank step below.
            if (!userHistory.isEmpty()) {
                // parsed only to validate the stored history
                new JSONObject(userHistory);
                jsonObjectUser.put("read_news", null);
            } else {
                jsonObjectUser.put("read_news", null);
            }
            // An empty stored rank leaves rank out, since put with null removes it; otherwise the
            // stored text must parse as a JSON object, or the exception drops it as well.
            if(!rank.isEmpty()) {
                jsonObjectUser.put("rank", new JSONObject(rank));
            } else jsonObjectUser.put("rank",null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonConverter<RequestNewBody>().fromJsonObject(jsonObjectUser, RequestNewBody.class);
    }

    /**
     * Returns an object with a single "Auth" entry holding user id, token and point; a
     * JSONException is only printed and the object is returned as built so far.
     */
    private JSONObject getUserJson() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectUser = new JSONObject();
        try {
            jsonObjectUser.put("user_id", UserDao.getInstance().getUserId());
            jsonObjectUser.put("token_id", UserDao.getInstance().getToken());
            jsonObjectUser.put("point", UserDao.getInstance().getPrefId());
            jsonObject.put("Auth", jsonObjectUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected void handleResponse(Response<Object> response) {
        Gson gson=new Gson();
        try {
            // The body is re-serialized with Gson so org.json can walk it; a missing result, rank
            // or version throws JSONException and ends in onError below.
            JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
            int results = jsonObject.getInt("result");
            // Any non-zero result is a server error, and nothing is stored.
            if (results != 0) {
                MainThreadRunner.runOnMainThread(() -> requestCallback.onError("Error Server"));
                return;
            }
            String rankData = jsonObject.getJSONObject("rank").toString();
            Map<String, List<NewsRankResponse>> rankResponseMap = gson.fromJson(rankData, new TypeToken<Map<String, List<NewsRankResponse>>>() {}.getType());

            if (rankResponseMap == null) {
                MainThreadRunner.runOnMainThread(() -> requestCallback.onError("Rank Response is null"));
                return;
            }

            String version = jsonObject.getString("version");

            // loco is optional: when it is missing or not an object, an empty string is stored
            // instead.
            String locoData;
            try {
                locoData = jsonObject.getJSONObject("loco").toString();
            } catch (JSONException ex) {
                locoData = "";
                ex.printStackTrace();
            }
            Date date = new java.sql.Date(System.currentTimeMillis());
            String finalLocoData = locoData;
            // Saves loco, the current time as the package date, the new rank and the version on
            // the Realm user in one transaction, and try-with-resources closes this Realm instance
            // afterwards. These become pkg_date, pkg_ver and rank in the next request.
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(transition -> {

                    UserDao.getInstance().getRealmUser().setLocoData(finalLocoData);
                    UserDao.getInstance().getRealmUser().setDPackageLastDate(date);
                    UserDao.getInstance().getRealmUser().setRankData(rankData);
                    UserDao.getInstance().getRealmUser().setSPackageLastVersion(version);
                });
            }

            Object objNews = jsonObject.get("news");

            // Collects every ranked id seen below; stored articles outside this list are deleted
            // at the end.
            List<String> rankNewsId = new ArrayList<>();
            List<NewsResponse> newsResponseList = new ArrayList<>();
            // Case 1: news is an empty string and the rank text matches the one held at
            // construction, so nothing changed and only 2 is reported.
            if ((objNews instanceof String && ((String) objNews).isEmpty()) && rank.equals(rankData)) {
                Log.e(TAG, "handleResponse: not have new article");
                MainThreadRunner.runOnMainThread(() -> requestCallback.onSuccess(2));
            } else if (objNews instanceof String  && ((String) objNews).isEmpty() &&!rank.equals(rankData) && rank.length() > rankData.length()){
                Log.e(TAG, "handleResponse: deleted new article");
                for (String keyCategory : rankResponseMap.keySet()) {
                    Category category = mCategoryDao.findByKey("id", keyCategory);
                    // Categories not stored locally only have their ranked ids kept here.
                    if (category == null) {
                        for (NewsRankResponse newsRank : rankResponseMap.get(keyCategory)) rankNewsId.add(newsRank.getId());
                        continue;
                    }
                    List<NewsRankResponse> listNewsRank = rankResponseMap.get(keyCategory);
                    // An empty list is skipped before its ids are collected, so that category's
                    // old articles can be removed at the end.
                    if (listNewsRank.isEmpty()) continue;
                    RealmList<Article> listArticles = new RealmList<>();
                    // Re-read for each category; the rebuilt list keeps rank order and drops ids
                    // that have no non-deleted stored article.
                    List<Article> listNewsNotDelete = mArticleDao.getAllNewsNotDeleted();
                        for (NewsRankResponse newsResponse : listNewsRank) {
                            rankNewsId.add(newsResponse.getId());
                            for (Article article:listNewsNotDelete) {
                                if (newsResponse.getId().equals(article.getNewsId())) {
                                    listArticles.add(article);
                                    break;
                                }
                            }
                        }
                    category.setListNews(listArticles);
                    mCategoryDao.updateCategory(category);
                    List<Category> categoryList = mCategoryDao.getShowedCategory();
                    if(categoryList == null ||categoryList.isEmpty()) continue;
                    Category firstCategory = categoryList.get(0);
                    // Reported as soon as the first shown category is rewritten, ahead of the
                    // final 2.
                    if (category.getId().equals(firstCategory.getId())) {
                        MainThreadRunner.runOnMainThread(() -> requestCallback.onSuccess(1));
                        Log.e(TAG, "handleResponse: first"+category.getId());
                    }
                }
                removeNewsNotShowInRank(rankNewsId, mArticleDao);
                MainThreadRunner.runOnMainThread(() -> requestCallback.onSuccess(2));
            } else {
                // Case 3: news is present, or news is empty and the new rank text is at least as
                // long as the old one. Gson returns null for an empty string, which becomes an
                // empty list, so every ranked id then falls back to a stored article.
                Type type = new TypeToken<Map<String, NewsResponse>>() {
                }.getType();
                Map<String, NewsResponse> newsResponseMap = gson.fromJson(objNews.toString(), type);
                if (newsResponseMap == null)
                    newsResponseList = new ArrayList<>();
                else newsResponseList = new ArrayList<>(newsResponseMap.values());
                Log.e(TAG, "handleResponse: have new article");

                // Separate ArticleDao used only for checkReadFlag.
                ArticleDao articleDao = new ArticleDao();
                for (String keyCategory : rankResponseMap.keySet()) {
                    Category category = mCategoryDao.findByKey("id", keyCategory);
                    List<NewsRankResponse> listNewsRank = rankResponseMap.get(keyCategory);
                    // For a category not stored locally, the articles are inserted on their own
                    // with the rank key as categoryId instead of being attached to a category.
                    if (category == null) {
                        if (listNewsRank.isEmpty()) continue;
                        List<Article> listNewsObject = new ArrayList<>();
                            for (NewsRankResponse newsRankResponse : listNewsRank) {
                                rankNewsId.add(newsRankResponse.getId());
                                // A ranked id present in news yields a fresh Article built from
                                // the response; otherwise an existing non-deleted article is
                                // reused, and an id found in neither is dropped.
                                HashMap<Boolean, NewsResponse> hashMap = isContainInNewsApi(newsResponseList, newsRankResponse.getId());
                                if (hashMap.containsKey(true)) {
                                    NewsResponse newsResponse = hashMap.get(true);
                                    Article article = new Article();
                                    article.setFlg1(newsResponse.getFlg1());
                                    article.setNewsId(newsResponse.getNewsId());
                                    article.setItemId(newsResponse.getItemID());
                                    article.setHead(newsResponse.getHead());
                                    article.setBody(newsResponse.getBody());
                                    article.setDate(newsResponse.getDate());
                                    article.setImages(newsResponse.getImages());
                                    article.setCaption(newsResponse.getCaption());
                                    article.setCategory(newsResponse.getCategory());
                                    article.setImageThumb(article.convertBase64ToByte(newsResponse.getBase64()));
                                    article.setCategoryId(String.valueOf(keyCategory));
                                    listNewsObject.add(article);
                                } else if(hashMap.containsKey(false)){
                                    Article article = mArticleDao.findArticleByIdNotDelete(newsRankResponse.getId());
                                    if(article != null) listNewsObject.add(article);
                                }
                            }
                       mArticleDao.insertListNews(listNewsObject);
                        continue;
                    }
                    if (listNewsRank.isEmpty()) continue;

                    RealmList<Article> listNewsObject = new RealmList<>();
                    for (NewsRankResponse newsRankResponse : listNewsRank) {
                        rankNewsId.add(newsRankResponse.getId());
                        HashMap<Boolean, NewsResponse> hashMap = isContainInNewsApi(newsResponseList, newsRankResponse.getId());
                        if (hashMap.containsKey(true)) {
                            NewsResponse newsResponse = hashMap.get(true);
                            Article article = new Article();
                            article.setFlg1(newsResponse.getFlg1());
                            article.setNewsId(newsResponse.getNewsId());
                            article.setItemId(newsResponse.getItemID());
                            article.setHead(newsResponse.getHead());
                            article.setBody(newsResponse.getBody());
                            article.setDate(newsResponse.getDate());
                            article.setImages(newsResponse.getImages());
                            article.setCaption(newsResponse.getCaption());
                            article.setCategory(newsResponse.getCategory());
                            article.setImageThumb(article.convertBase64ToByte(newsResponse.getBase64()));
                            article.setCategoryId(category.getId());
                            // Carries over the read state via checkReadFlag; if that throws, the
                            // article keeps its default read value.
                            try {
                                article.setRead(articleDao.checkReadFlag(newsResponse.getNewsId()));
                            } catch (Exception e) {
                                //no read
                            }
                            listNewsObject.add(article);
                        } else if(hashMap.containsKey(false)){
                            Article article = mArticleDao.findArticleByIdNotDelete(newsRankResponse.getId());
                            if(article != null) listNewsObject.add(article);
                        }
                    }
                    // Replaces the category's whole list, in rank order, before saving it.
                    category.setListNews(listNewsObject);
                    mCategoryDao.updateCategory(category);
                    List<Category> categoryList = mCategoryDao.getShowedCategory();
                    if(categoryList == null ||categoryList.isEmpty()) continue;
                    Category firstCategory = categoryList.get(0);
                    if (category.getId().equals(firstCategory.getId())) {
                        MainThreadRunner.runOnMainThread(() -> requestCallback.onSuccess(1));
                        Log.e(TAG, "handleResponse: first"+category.getId());
                    }
                }
                // Runs after all categories, so ids from every category are kept.
                removeNewsNotShowInRank(rankNewsId, mArticleDao);
                MainThreadRunner.runOnMainThread(() -> requestCallback.onSuccess(2));
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; other exceptions thrown in onNext are routed by
            // RxJava to handleError.
            e.printStackTrace();
            MainThreadRunner.runOnMainThread(() ->requestCallback.onError(e.getMessage()));
        }
    }

    /**
     * Linear search by news id: returns a one-entry map keyed true with the first match, or keyed
     * false with null when none matches, so exactly one of the two keys is present.
     */
    private HashMap<Boolean, NewsResponse> isContainInNewsApi(List<NewsResponse> listNewsObject, String key) {
        HashMap<Boolean, NewsResponse> hashMap = new HashMap<>();
        for (NewsResponse newsResponse : listNewsObject) {
            if (key.equals(newsResponse.getNewsId())) {
                hashMap.put(true, newsResponse);
                return hashMap;
            }
        }
        hashMap.put(false, null);
        return hashMap;
    }

    /**
     * Deletes every article from getAllIdArticlesNotFN whose id is not among the ranked ids; the
     * set collapses duplicate ids, and nothing is removed when all are ranked. E.g. stored a, b, c
     * with ranked a, c removes b.
     */
    private void removeNewsNotShowInRank(List<String> rankNewsId, ArticleDao articleDao) {
        Set<String> setListNewsShowInRank = new HashSet<>(rankNewsId);
        List<String> listArticleFn = articleDao.getAllIdArticlesNotFN();
        listArticleFn.removeAll(setListNewsShowInRank);
        if (!listArticleFn.isEmpty()) {
            articleDao.removeArticlesById(listArticleFn);
        }
    }

    @Override
    public void dismissConnectTimeOut() {}

    @Override
    public void retryApiSubmit(retrofit2.Call call) {}

    public GetArticleInteractor(Context context, boolean isShowPopup) {
        super(context, isShowPopup);
    }
}
