/*
 * Fetches the slide show list for the stored user ID and token and rebuilds each entry as a new
 * SlideShow. Each rebuilt entry keeps the read flag of the copy already stored under the same ID,
 * and the list is saved through SlideDao. On either result code, the premium flag is set and the
 * fragment's loading state is changed. An exception raised while handling the response is reported
 * once, as an error, unless the callback has already been answered.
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
import jp.norbeza.smartphone.fukuishimbun.model.SlideShow;
import jp.norbeza.smartphone.fukuishimbun.realm.OnRealmListener;
import jp.norbeza.smartphone.fukuishimbun.realm.SlideDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.service.core.ApiClient;
import jp.norbeza.smartphone.fukuishimbun.service.response.SlideResponse;
import jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow.SlideShowFragment;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import retrofit2.Call;

public class GetSlideShowInteractor extends ApiCallHandler<SlideResponse> {
    /**
     * Set by request; handleError, handleResponse and the DAO listener all report to it.
     */
    private RequestCallback<Void> requestCallback;
    SlideShowFragment slideShowProcessListener;
    public GetSlideShowInteractor(Context context, boolean showProgressBar) {
        super(context, showProgressBar);
    }

    @Override
    protected void handleError(Throwable error) {
        try {
            // Exceptions thrown by the callback are swallowed, so handleResponse's catch never
            // sees them from this path.
            requestCallback.onError(error.getMessage());
        } catch (Exception ignored) {

        }
    }

    @SuppressLint("CheckResult")
    public void request(RequestCallback<Void> requestCallback) {
        DebugLog.debug("SLIDESHOW", " Slide Show API Call");
        this.requestCallback = requestCallback;
        //set User_ID and Token
        String userId = UserDao.getInstance().getUserId();
        String token = UserDao.getInstance().getToken();

        // A timeout is resubscribed after the first and second failures, giving three attempts.
        // Other errors reach handleError on the main thread.
        ApiClient.getService().getSlideShow(userId, token).retry((integer, throwable) ->
                integer < 3 && throwable instanceof SocketTimeoutException).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::handleResponse, this::handleError);
    }

    @Override
    protected void handleResponse(SlideResponse response) {

        // Any exception in this method, including from the callback or the fragment, is printed
        // and reported to the callback as an error unless the callback already has its answer.
        boolean answered = false;
        try {
            DebugLog.debug("SLIDESHOW", " Slide Show API Response");
            if (response.getResult() != 0) {
                // Set before the callback runs, so an exception from onError or from the calls
                // below it is only printed, not reported a second time.
                answered = true;
                requestCallback.onError("Error server");
                AppPreferences.getInstance().setPremiumFlag(true);
                SlideShowFragment.getInstance().onLoadingChanged(true);
            } else {
                SlideDao slideDao = new SlideDao();
                List<SlideShow> slideShows = response.getList();
                // Fresh objects are built rather than saving the response entries directly. Only
                // these five fields and the read flag are copied.
                List<SlideShow> items = new ArrayList<>();
                for (SlideShow slideShow : slideShows) {
                    SlideShow item = new SlideShow();
                    item.setSlideID(slideShow.getSlideID());
                    item.setSlideMediaName(slideShow.getSlideMediaName());
                    item.setSlidePublishDate(slideShow.getSlidePublishDate());
                    item.setSlideThumbnail(slideShow.getSlideThumbnail());
                    item.setSlidePageList(slideShow.getSlidePageList());
                    try {
                        // If the lookup throws, or finds nothing so that isRead fails, the item
                        // keeps whatever read value a new SlideShow has, and the loop continues.
                        SlideShow slide = slideDao.getSlideShowById(slideShow.getSlideID());
                        item.setRead(slide.isRead());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    items.add(item);

                }
                // The callback's answer comes from the DAO listener, not from this method.
                slideDao.insertListSlide(items, new OnRealmListener() {
                    @Override
                    public void onError(String s) {
                        requestCallback.onError(s);
                    }

                    @Override
                    public void onSuccess() {
                        requestCallback.onSuccess(null);
                    }
                });
                // Set only after insertListSlide returns, so an exception thrown during the loop
                // or the insert call is still passed to handleError.
                answered = true;
                AppPreferences.getInstance().setPremiumFlag(true);
                SlideShowFragment.getInstance().onLoadingChanged(true);

            }

        } catch (Exception e) {
            e.printStackTrace();
            if (!answered) {
                handleError(e);
            }
        }
    }

    @Override
    public void retryApiSubmit(Call<SlideResponse> call) {
    }

    @Override
    public void dismissConnectTimeOut() {

    }
}
