/*
 * Fetches the category tree for the current user, turns the server's JSON array into Category
 * objects with two nested levels of SubCategory, and stores them through CategoryDao. request()
 * reads the category link, user id and token from UserDao, subscribes on the io scheduler, and
 * delivers the reply to handleResponse or handleError on the main thread. The reply array is
 * positional: element 0 carries the result code, element 1 the version and date, and every later
 * element one category. Both handlers report through the requestCallback that request() stores, so
 * request() has to run before either of them can fire.
 */
package jp.norbeza.smartphone.fukuishimbun.service.interactor;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmList;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.base.ApiCallHandler;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.model.SubCategory;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.realm.OnRealmListener;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.service.core.ApiClient;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.ReadProgressHelper;
import jp.co.kochinews.smartphone.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GetCategoryInteractor extends ApiCallHandler<Response<Object>> {
    /**
     * Set by request() and read by every handler and Realm listener; a later request() replaces
     * it, so replies report only to the newest callback.
     */
    private RequestCallback<Void> requestCallback;
    /**
     * Used for the lookup of stored articles and for the final insert, while the show-flag lookup
     * goes through CategoryDao.getInstance() instead.
     */
    private CategoryDao mCategoryDao = new CategoryDao();

    public GetCategoryInteractor(Context context, boolean isConnectTimeOutRetry) {
        super(context, isConnectTimeOutRetry);
    }

    @Override
    protected void handleError(Throwable error) {

        // Any exception thrown while reporting, including one from a callback that was never set,
        // is swallowed here.
        try {
            requestCallback.onError(error.getMessage());
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("CheckResult")
    public void request(RequestCallback<Void> requestCallback) {

        DebugLog.debug(TAG, "Requesting category");

        this.requestCallback = requestCallback;

        // Credentials are read fresh from UserDao on each request, so a re-login between calls
        // takes effect on the next request.
        String categoryLink = UserDao.getInstance().getCategoryLink();
        String userId = UserDao.getInstance().getUserId();
        String token = UserDao.getInstance().getToken();

        // The version argument is always "0" here, whatever version is stored locally.
        String lastestVersion = "0";

        // RxJava counts the failed attempt as 1, so the predicate v < 2 resubmits once, and only
        // after a SocketTimeoutException; any other error goes straight to handleError.
        ApiClient
                .getService()
                .getCategory(categoryLink, userId, token, lastestVersion, "2")
                .retry((v, ex) -> v < 2 && ex instanceof SocketTimeoutException) // retry
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleResponse, this::handleError);
    }


    @Override
    protected void handleResponse(Response<Object> result) {
        try {
            // The body is an untyped Object, so it is serialized back to JSON with Gson and parsed
            // again with org.json to allow positional access.
            JSONArray arrayAll = new JSONArray(new Gson().toJson(result.body()));
            JSONObject objectResult = arrayAll.getJSONObject(0);
            int success = objectResult.getInt("result");
            // A non-zero result ends here, before the version, the date or any category is
            // written.
            if (success != 0) {
                DebugLog.error(TAG, "response result:" + objectResult.getInt("result"));
                requestCallback.onError("Error server");
                return;
            }
            JSONObject slide = arrayAll.getJSONObject(1);
            String lastVersionSlide = slide.getString("version");

            //set last category version in local db
            Realm r = Realm.getDefaultInstance();
            // The version is written in an async transaction that reaches the user through UserDao
            // rather than the lambda's realm, and the opening Realm instance is closed in both the
            // success and the error callback.
            r.executeTransactionAsync(realm -> UserDao.getInstance().getRealmUser().setSCategoryLastVersion(lastVersionSlide),
                    r::close, error -> r.close());

            String newestDate = slide.getString("date");
            String localDate = AppPreferences.getInstance().getLocalDate();
            // With no stored date, the server date is only saved; with an older stored date, the
            // user's count is also reset to 0 before the new date is saved.
            if (localDate == null) {
                AppPreferences.getInstance().setLocalDate(newestDate);
            } else if (ReadProgressHelper.isNewerVersion(localDate, newestDate)) {
                AppPreferences.getInstance().setCount(UserDao.getInstance().getUserId(), 0);
                AppPreferences.getInstance().setLocalDate(newestDate);
            }

            List<Category> listCategory = new ArrayList<>();
            // Categories start at index 2; a reply of only two elements yields an empty list,
            // which is still passed to insertListCategory.
            for (int i = 2; i < arrayAll.length(); i++) {
                RealmList<SubCategory> listSubCate = new RealmList<>();
                JSONObject objectCategory = arrayAll.getJSONObject(i);
                Iterator<String> keyItr = objectCategory.keys();
                String key = "";
                // The category id is the first key that isInteger accepts, e.g. keys "name",
                // "flg", "100" give "100"; if none passes, the last key read is used, and an
                // object with no keys leaves "", whose lookup throws JSONException.
                while (keyItr.hasNext()) {
                    key = keyItr.next();
                    if (isInteger(key)) break;
                }
                String cateId = key;
                // The value under the id key is a string holding JSON text; an empty string means
                // the category has no subcategories.
                String value = objectCategory.getString(key);
                if (!value.isEmpty()) {
                    JSONArray listSub = new JSONArray(value);
                    if (listSub.length() > 0) {
                        for (int ii = 0; ii < listSub.length(); ii++) {
                            // Stays null when the subcategory's own value string is empty, so the
                            // builder receives null rather than an empty list.
                            RealmList<SubCategory> listSubOfsub = null;
                            JSONObject subObject = listSub.getJSONObject(ii);
                            Iterator<String> keySubType1 = subObject.keys();
                            String keySub1 = "";
                            while (keySubType1.hasNext()) {
                                keySub1 = keySubType1.next();
                                if (isInteger(keySub1)) break;
                            }
                            String subCategoryId = keySub1;
                            String subCategoryValue = subObject.getString(keySub1);
                            if (!subCategoryValue.isEmpty()) {
                                listSubOfsub = new RealmList<>();
                                JSONArray listSubOfListSub = new JSONArray(subCategoryValue);
                                if (listSubOfListSub.length() > 0) {
                                    for (int jj = 0; jj < listSubOfListSub.length(); jj++) {
                                        JSONObject j = listSubOfListSub.getJSONObject(jj);
                                        // At the third level the first key is taken as the id
                                        // without an isInteger check, so the id depends on which
                                        // key the iterator returns first.
                                        String subCateId = j.keys().next();
                                        String subFlag = j.getString("flg");
                                        String subName = j.has("name") ? j.getString("name") : "";
                                        listSubOfsub.add(SubCategory.builder()
                                                .subcategoryId(subCateId)
                                                .name(subName)
                                                .flg(subFlag)
                                                .build());
                                    }
                                }
                            }

                            String subName = subObject.has("name") ? subObject.getString("name") : "";
                            String flag = subObject.getString("flg");
                            // Subcategories default this flag to null, whereas categories default
                            // it to "0".
                            String mycategoryflg = subObject.has("mycategoryflg") ? subObject.getString("mycategoryflg") : null;
                            listSubCate.add(SubCategory.builder()
                                    .subcategoryId(subCategoryId)
                                    .name(subName)
                                    .flg(flag)
                                    .mycategoryflg(mycategoryflg)
                                    .subOfSubCategories(listSubOfsub)
                                    .build());
                        }
                    }
                }
                String categoryId = cateId;
                String cateName = "";
                if (objectCategory.has("name")) {
                    // Id "90000000" takes its name from the menu_loco string resource, but only
                    // when the object has a "name" key at all; otherwise the name stays "".
                    if ("90000000".equals(cateId)) {
                        cateName = getContext().getResources().getString(R.string.menu_loco);
                    } else {
                        cateName = objectCategory.getString("name");
                    }
                }
                String cateFlag = objectCategory.has("flg") ? objectCategory.getString("flg") : "";
                String del = objectCategory.has("del") ? objectCategory.getString("del") : "";
                String pay = objectCategory.has("pay") ? objectCategory.getString("pay") : "";
                String view = objectCategory.has("view") ? objectCategory.getString("view") : "";
                String url = objectCategory.has("url") ? objectCategory.getString("url") : "";
                String mycategoryflg = objectCategory.has("mycategoryflg") ? objectCategory.getString("mycategoryflg") : "0";
                // Articles already stored under this id are copied into the new object, so
                // re-inserting the category does not drop its listNews.
                Category tmpCategory = mCategoryDao.findByKey("id", categoryId);
                RealmList<Article> realmList = new RealmList<>();
                if(tmpCategory != null) {
                    realmList.addAll(tmpCategory.getListNews());
                }

                String adPos = objectCategory.has("AdPos") ? objectCategory.getString("AdPos") : "";
                String adId = objectCategory.has("AdId") ? objectCategory.getString("AdId") : "";
                String ArticleMid = objectCategory.has("ArticleMid") ? objectCategory.getString("ArticleMid") : "";
                String ArticleEnd = objectCategory.has("ArticleEnd") ? objectCategory.getString("ArticleEnd") : "";
                String DetailAd = objectCategory.has("DetailAd") ? objectCategory.getString("DetailAd") : "";
                String DetailCount = objectCategory.has("DetailAdCnt") ? objectCategory.getString("DetailAdCnt") : "";

                Category cate = Category.builder()
                        .id(categoryId)
                        .name(cateName)
                        .flg(cateFlag)
                        .view(view)
                        .del(del)
                        .pay(pay)
                        .url(url)
                        .mycategoryflg(mycategoryflg)
                        .listSubCategory(listSubCate)
                        .listNews(realmList)
                        .adPos(adPos).adId(adId).articleMid(ArticleMid).articleEnd(ArticleEnd).detailAd(DetailAd).detailAdCnt(DetailCount)
                        .build();
                Category catDb = CategoryDao.getInstance().getCategoryById(categoryId);
                // A category already in the database keeps its show setting; a new one is hidden
                // for view "2", shown for view "1", and left at the builder's default for any
                // other value.
                if (catDb != null) {
                    cate.setShow(catDb.isShow());
                } else {
                    if (view.equals("2")) {
                        cate.setShow(false);
                    } else if (view.equals("1")) {
                        cate.setShow(true);
                    }
                }
                listCategory.add(cate);
            }
            // The callback is reported only after the insert finishes, and exceptions thrown by
            // the callback are printed rather than propagated.
            mCategoryDao.insertListCategory(listCategory, new OnRealmListener() {
                @Override
                public void onError(String messageError) {
                    try {
                        requestCallback.onError(messageError);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess() {
                    try {
                        requestCallback.onSuccess(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            // Only JSONException is caught here and it is routed to handleError, so malformed JSON
            // reaches the caller as an error message.
            e.printStackTrace();
            handleError(e);

        }
    }

    @Override
    public void dismissConnectTimeOut() {
    }

    /**
     * Empty body: nothing is resubmitted through this hook; the only retry visible in this class
     * is the retry operator in request().
     */
    @Override
    public void retryApiSubmit(Call call) {
    }
}
