/*
 * Fetches top news and pickup data, and processes the response on the io thread before anything
 * switches to the main thread. For each news item, the first listed image is downloaded as a
 * thumbnail, and the item is stored with a fixed category ID. A counter of finished items compared
 * with the batch size decides when to build the top tab lists and report success. Pickup dates
 * and, for each date, the ordered news IDs are rebuilt from the nested pickup map. Errors
 * re-enable the widget and change the flash fragment's visibility before the callback is notified.
 */
package jp.norbeza.smartphone.fukuishimbun.service.interactor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.norbeza.smartphone.fukuishimbun.base.ApiCallHandler;
import jp.norbeza.smartphone.fukuishimbun.model.Pickup;
import jp.norbeza.smartphone.fukuishimbun.model.PickupDate;
import jp.norbeza.smartphone.fukuishimbun.model.TopNews;
import jp.norbeza.smartphone.fukuishimbun.realm.TopNewsDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.service.core.ApiClient;
import jp.norbeza.smartphone.fukuishimbun.service.response.TopCategoryResponse;
import jp.norbeza.smartphone.fukuishimbun.ui.category.flash.FlashNewsFragment;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.WidgetUtils;
import retrofit2.Call;

public class GetTopCategoryInteractor extends ApiCallHandler<TopCategoryResponse> {
    /**
     * Kept for creating the DownloadPhotoInteractor of each news item.
     */
    private Context mContext = null;
    /**
     * Number of items in the current batch; finishFetchData compares insertNewsCount with it.
     */
    private int newsSize = 0;
    /**
     * Number of items already stored, whether a download finished or was skipped.
     */
    private int insertNewsCount = 0;

    private RequestCallback<Integer> requestCallback;

    public GetTopCategoryInteractor(Context context, boolean showProgressBar) {
        super(context, showProgressBar);
        this.mContext = context;

    }

    /**
     * Every item, with or without an image, must increment insertNewsCount once and call
     * finishFetchData, or completion never fires. An empty list calls finishFetchData directly.
     */
    private void downloadImagesForTopNews(ArrayList<TopNews> listTopNews) {
        // Set before any download starts, so an early callback compares against the full count.
        newsSize = listTopNews.size();
        if (listTopNews.isEmpty()) {
            finishFetchData();
            return;
        }
        String[] photos ;
        for (int i = 0; i < listTopNews.size(); i++) {
            final TopNews news = listTopNews.get(i);
            String newsId = news.getNewsID();
            String strPhotos = news.getImages();

            // Only the first comma-separated entry is downloaded. "a.jpg,b.jpg" downloads "a.jpg".
            // An empty string splits to one empty entry, so the isEmpty check below handles it.
            // "," splits to zero entries and takes the last else branch.
            photos = strPhotos.split(",");
            if (photos.length != 0) {
                String photo = photos[0];
                if (!strPhotos.isEmpty()) {
                    DownloadPhotoInteractor downloadPhotoInteractor = new DownloadPhotoInteractor(this.mContext, true);
                    // Each download answers through a callback, and every path that answers stores
                    // the item and counts it.
                    downloadPhotoInteractor.request(newsId, photo, new RequestCallback<byte[]>() {
                        @Override
                        public void onError(String error) {
                            // A failed download still stores the item, just without a thumbnail.
                            insertNewsItem(news);
                            insertNewsCount++;
                            finishFetchData();
                        }
                        @Override
                        public void onCancelRetry() {

                        }
                        @Override
                        public void onSuccess(byte[] data) {
                            if(data != null) {
                                Log.e(TAG, "onSuccess: "+data.length);
                                news.setImageThumb(data);
                                insertNewsItem(news);
                                insertNewsCount++;
                                finishFetchData();
                            }
                        }
                    });

                } else {
                    insertNewsItem(news);
                    insertNewsCount++;
                    finishFetchData();
                }
            } else {
                insertNewsItem(news);
                insertNewsCount++;
                finishFetchData();
            }
        }
    }

    /**
     * Both counters are reset and the top tab's lists built before notifying, so a later request
     * starts from zero and the tab shown on success has its lists.
     */
    private void finishFetchData() {
        // With three items, the first two calls see 1 and 2 and do nothing, and the third sees 3
        // and fires.
        if (insertNewsCount >= newsSize) {
            insertNewsCount = 0;
            newsSize = 0;
            TopNewsDao.getInstance().createTopNewsCategoryArticleList();
            requestCallback.onSuccess(2);
        }
    }

    private void insertNewsItem(TopNews news) {
        // Every top news item is stored under this one fixed category ID.
        news.setCategoryId("87000000");
        TopNewsDao.getInstance().insertNewsItem(news);
    }

    @Override
    protected void handleError(Throwable error) {
        try {
            // Exceptions from the widget, the fragment or the callback are logged with an empty
            // message instead of being rethrown.
            WidgetUtils.setEnabled(true);
            FlashNewsFragment.getInstance().onVisibilityChanged(true);
            requestCallback.onError(error.getMessage());
        } catch (Exception e) {
            DebugLog.error(TAG, "");
        }
    }

    @SuppressLint("CheckResult")
    public void request(RequestCallback<Integer> requestCallback) {
        this.requestCallback = requestCallback;
        String userId = UserDao.getInstance().getUserId();
        String token = UserDao.getInstance().getToken();
        // doOnNext runs handleResponse on the io thread, so parsing and DAO writes stay off the
        // main thread. An exception thrown there reaches handleError and is not retried, because
        // retry sits upstream. The success lambda does nothing, since success goes through
        // requestCallback.
        ApiClient.getService().getTopNews(token, userId).retry((integer, throwable) ->
                integer < 3 && throwable instanceof SocketTimeoutException)
                .subscribeOn(Schedulers.io()).
                doOnNext(this::handleResponse).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                }, this::handleError);
    }

    @Override
    protected void handleResponse(TopCategoryResponse response) {
        Map<String, TopNews> map = response.getNews();
        ArrayList<TopNews>listTopNews = new ArrayList<>(map.values());
        listTopNews.size();
        // Downloads start before the pickup data is written. With no news items, success is
        // reported here, before the pickup writes below.
        downloadImagesForTopNews(listTopNews);
        Map<String, Map<String, String>> mapPickup = response.getPickup();
        mapPickup.size();
        Set<String> key = mapPickup.keySet();
        List<String> listKeyDate = new ArrayList<>(key);
        ArrayList<PickupDate> listPickupDate = new ArrayList<>();
        ArrayList<Pickup> listPickup = new ArrayList<>();
        // The stored pickup ID list is cleared once per response, before any date's IDs are added
        // again.
        TopNewsDao.getInstance().clearPickupNewsIdList();
        for (int i = 0; i < listKeyDate.size(); i++) {
            try {
                String keyDate = listKeyDate.get(i);
                PickupDate pickupDate = new PickupDate();
                pickupDate.setDate(keyDate);
                listPickupDate.add(pickupDate);
                Map<String, String> mapNewsIdList = mapPickup.get(keyDate);
                // Values and keys come from the same unmodified map, so index j in both lists
                // refers to the same entry. {"3":"n1"} gives a Pickup with value "n1" and order 3.
                List<String> listValue = new ArrayList<>(mapNewsIdList.values());
                listValue.size();
                Set<String> keyOrder = mapNewsIdList.keySet();
                List<String> listOrder = new ArrayList<>(keyOrder);
                for (int j = 0; j < listValue.size(); j++) {
                    int order = Integer.parseInt(listOrder.get(j));
                    Pickup p = new Pickup();
                    p.setKey(keyDate);
                    p.setValue(listValue.get(j));
                    p.setnewsOrderNo(order);
                    listPickup.add(p);
                }
                // Pickups are stored one date at a time, and the list is cleared for the next
                // date.
                TopNewsDao.getInstance().insertPickUpNewsIdList(listPickup);
                listPickup.clear();
            } catch (Exception e) {
                // A failure, such as a non-numeric order key, drops that date's pickups. Its
                // PickupDate is already in the list, so the date is still stored below.
                listPickup.clear();
                e.printStackTrace();
            }
        }

        TopNewsDao.getInstance().insertPickUpDateList(listPickupDate);
    }

    @Override
    public void retryApiSubmit(Call<TopCategoryResponse> call) {

    }

    @Override
    public void dismissConnectTimeOut() {

    }

}
