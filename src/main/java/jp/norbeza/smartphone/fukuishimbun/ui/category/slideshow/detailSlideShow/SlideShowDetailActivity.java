/*
 * Shows one slideshow as a swipeable pager of pages and loads each page's content from the API
 * when that page is first selected. onCreate reads the slideshow id from the intent, looks up the
 * stored slideshow, marks it read when online, and asks the presenter for the page list;
 * pageListCallback then fills the adapter and jumps to the last position. Every page change,
 * whether by swipe, the next and back buttons, or a pick from the page-list dialog through
 * onIndex, passes through pageChangeListener. That listener updates the page counter and requests
 * detail unless loadedPages already holds that position. Only one detail request is kept in
 * detailDisposable at a time, and taps on a slide toggle the title and bottom bars.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow.detailSlideShow;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.base.BaseActivity;
import jp.norbeza.smartphone.fukuishimbun.model.PageList;
import jp.norbeza.smartphone.fukuishimbun.model.SlideShow;
import jp.norbeza.smartphone.fukuishimbun.realm.SlideDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.service.core.ApiClient;
import jp.norbeza.smartphone.fukuishimbun.service.response.SlideShowDetailResponse;
import jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent.CategoryArticleFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow.pageList.PageListCallback;
import jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow.pageList.PageListContract;
import jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow.pageList.PageListDialogFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow.pageList.PageListPresenterImpl;
import jp.norbeza.smartphone.fukuishimbun.utils.AnalyticsTracker;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.widget.NetworkTypeDetector;
import jp.norbeza.smartphone.fukuishimbun.widget.ReadProgressHelper;
import jp.co.kochinews.smartphone.R;

/**
 * Implements OnIndexListener and is handed to PageListDialogFragment.newInstance as this, so an
 * index picked in the page list reaches onIndex.
 */
public class SlideShowDetailActivity extends BaseActivity<PageListPresenterImpl> implements PageListContract.PageListView, View.OnClickListener, CategoryArticleFragment.OnIndexListener {
    /**
     * The single live detail request. fetchSlideDetail, onIndex, the next and back buttons,
     * onDestroy and a cached page selection all dispose it.
     */
    io.reactivex.disposables.Disposable detailDisposable;

    private Toolbar toolbar;
    private TextView toolbarTitle;

    private ProgressBar progressBar;
    private AppBarLayout appBar;

    private String title = "";
    private TextView titleText;
    private ImageView backButton;
    private ImageView nextButton;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;
    private LinearLayout bottomLayout;
    private TextView pageText;
    private TextView offlineText;
    private RelativeLayout rootLayout;
    /**
     * Static, so it holds the value last written by any instance of this activity and is shared
     * across them.
     */
    public static String slideShowId = "";
    private String date = "";
    private SlideDao slideDao;
    private SlideShow slideShow;
    private String userIdValue = "";
    private String token = "";

    private PagerAdapter mPagerAdapter;
    private ViewPager viewPager;
    /**
     * Pager position last reported to onPageSelected. Detail responses, zoom and the page-list
     * dialog all read it.
     */
    private int currentIndex = 0;
    private List<PageList> pages = new ArrayList();
    private String userId;
    private int userKind;
    private int readCount;

    private boolean hasTrackedScreen = false;
    /**
     * Finds the dialog by the "dialog" tag that onOptionsItemSelected uses when showing it. An
     * added but not yet visible dialog counts as not showing.
     */
    private boolean isPageListShowing() {
        PageListDialogFragment dialog = (PageListDialogFragment)
                getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog != null && dialog.isVisible();
    }
    /**
     * Maps pager position to the data string of a detail response. It is created in onCreate, and
     * until then the listener treats every page as not loaded.
     */
    private HashMap<Integer, String> loadedPages;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Zoom is reset for the newly selected position before the counter and detail logic
            // run.
            currentIndex = position;
            ((DetailSlideShowAdapter)mPagerAdapter).resetScales(position);
            if (pages.size() > 0) {
                pageText.setText(pages.get(position).getSlidePageID()+ " / "+ pages.size());
                pageText.setVisibility(View.VISIBLE);
                hideTimer.cancel();
                hideTimer.start();
                // A page is fetched only when nothing is cached for its position. The cache is
                // filled only by a successful response, so a page whose request failed is
                // requested again the next time it is selected.
                if (loadedPages == null || loadedPages.get(position) == null) {
                    fetchSlideDetail(slideShowId, pages.get(position).getSlidePageID());
                } else if (detailDisposable != null) {
                    detailDisposable.dispose();
                }
            }
        }
        @Override public void onPageScrollStateChanged(int state) {}
        @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    };

    PageListCallback pageListCallback = new PageListCallback() {
        @Override
        public void onSuccess() {
            // Replaces the empty list that the adapter was built with by the presenter's list, so
            // the adapter must be given the new list through setPages.
            pages = presenter.getPages();
            if (mPagerAdapter != null && pages != null) {
                ((DetailSlideShowAdapter)mPagerAdapter).setPages(pages);
                // The pager opens on the last item, without animation. Page-list indexes run in
                // the opposite direction to pager positions (see onIndex).
                viewPager.setCurrentItem(pages.size()-1,false);

                // With no pages nothing is fetched, but the progress bar is still hidden below.
                if(pages.size()>0){
                    // Requests the last page at once. The posted call that follows runs
                    // onPageSelected, which refreshes the counter and timer and fetches again if
                    // no response is cached yet. fetchSlideDetail disposes the earlier request, so
                    // only one stays live.
                    fetchSlideDetail(slideShowId, pages.get(pages.size()-1).getSlidePageID());
                    // Posted so that it runs after the pager has applied the new adapter contents
                    // and current item.
                    viewPager.post(() -> {
                        notifyPageSelected();
                    });
                }
            }
            progressBar.setVisibility(View.GONE);
        }

        private void notifyPageSelected() {
            pageChangeListener.onPageSelected(viewPager.getCurrentItem());
        }

        @Override
        public void onError() {
            progressBar.setVisibility(View.GONE);
        }
    };
    /**
     * A 5-second countdown whose ticks do nothing; when it finishes it hides the page counter. It
     * starts as soon as the field is initialised, and each cancel() followed by start() gives the
     * counter a full 5 seconds again.
     */
    final CountDownTimer hideTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) { }
        @Override
        public void onFinish() { pageText.setVisibility(View.GONE); }
    }.start();

    private void bindViews() {
        appBar = findViewById(R.id.appbar);
        progressBar = findViewById(R.id.progress_bar);

        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);

        titleText = findViewById(R.id.textTitle);
        backButton = findViewById(R.id.img_back);
        nextButton = findViewById(R.id.img_next);
        zoomInButton = findViewById(R.id.img_zoom_in);
        zoomOutButton = findViewById(R.id.img_zoom_out);
        bottomLayout = findViewById(R.id.layout_bottom);
        pageText = findViewById(R.id.textPage);
        offlineText = findViewById(R.id.offline_text);
        rootLayout = findViewById(R.id.relativeLayout);
    }
    private void setupToolbar() {
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
            toolbarTitle.setText(title);
        }
    }
    /**
     * Only one detail request is tracked at a time: the previous subscription gets dispose() and is then
     * replaced. The response is shown at whatever currentIndex holds when it arrives, not at the
     * page that was asked for.
     */
    void fetchSlideDetail(String slideIDs, String pageID) {
        if (detailDisposable != null) detailDisposable.dispose();
        // The request runs on the io scheduler and the result is delivered on the main thread, so
        // onDetailResponse can touch views. Errors go to onDetailError.
        detailDisposable = ApiClient.getService()
                .getImageSlideShowDetail(userIdValue, token, slideIDs, pageID)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onDetailResponse, this::onDetailError);
    }
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title_slideshow","");
            slideShowId = bundle.getString("id_slideshow","");
            date = bundle.getString("date","");
        }
    }
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onIndex(int position) {
        // Example: with 5 pages, list index 0 selects pager position 4 and index 4 selects
        // position 0. The pending request is disposed first so a late response is not drawn on the
        // new page.
        if (detailDisposable != null) detailDisposable.dispose();
        // the list index runs in reverse order to the pager positions
        viewPager.setCurrentItem(pages.size() - position - 1);

    }

    @Override
    protected void initViews() {
        presenter = new PageListPresenterImpl(this, pageListCallback);
    }

    @Override
    protected void initData() {
        setStatusBarPrimary();
    }

    @Override
    protected void setLoading(boolean isLoading) { }

    @Override
    public void onBackPressed() {
        finish();
    }
    private void refreshPage(String imagePdf) {
        if(mPagerAdapter!=null){
            ((DetailSlideShowAdapter)mPagerAdapter).loadPdf(imagePdf,currentIndex);
        }
    }
    private void onDetailResponse(SlideShowDetailResponse response) {
        // The cache key is currentIndex at the moment the response arrives, so the data is cached
        // under whichever page is selected then.
        loadedPages.put(currentIndex, response.getData());
        if(mPagerAdapter!=null){
            ((DetailSlideShowAdapter)mPagerAdapter).loadPdf(response.getData(),currentIndex);
        }
    }
    /**
     * A failure leaves loadedPages unchanged, so nothing is shown for that page until it is
     * selected again and refetched.
     */
    private void onDetailError(Throwable throwable) { }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.img_next:
                // The pending request gets dispose() before the move, so a late response is not drawn on
                // the newly selected page.
                if (detailDisposable != null) detailDisposable.dispose();
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            case R.id.img_back:
                if (detailDisposable != null) detailDisposable.dispose();
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);

                break;
            // Both zoom buttons act on currentIndex through the adapter and do nothing before the
            // adapter exists.
            case R.id.img_zoom_out:
                if (mPagerAdapter != null) {
                    ((DetailSlideShowAdapter) mPagerAdapter).zoomBy(currentIndex, true);
                }
                break;
            case R.id.img_zoom_in:
                if (mPagerAdapter != null) {
                    ((DetailSlideShowAdapter) mPagerAdapter).zoomBy(currentIndex, false);
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_show_detail);
        bindViews();
        readIntentExtras();
        setupToolbar();
        hasTrackedScreen = false;

        slideDao = new SlideDao();
        // When no stored slideshow matches the id, onCreate stops here, and the page list, pager,
        // listeners and buttons are never set up.
        slideShow = slideDao.getSlideShowById(slideShowId);
        if (slideShow == null) {
            DebugLog.error(DebugLog.getCallerLocation(), "mSlideShow data is null.");
            return;
        }



        // Chooses the app bar colour from FileStorage.getDefaultValue(). Values 1 to 3 each have
        // their own colour, and any other value uses colorPrimaryDark.
        switch (FileStorage.getDefaultValue()) {
            case 1:
                appBar.setBackgroundColor(getResources().getColor(R.color.color_passport));
                break;
            case 2:
                appBar.setBackgroundColor(getResources().getColor(R.color.color_fast));
                break;
            case 3:
                appBar.setBackgroundColor(getResources().getColor(R.color.color_dkan));
                break;
            default:
                appBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        userIdValue = UserDao.getInstance().getUserId();
        token = UserDao.getInstance().getToken();
        offlineText.setText(getString(R.string.ERROR_MSG_NETWORK));
        // A nonzero connection type is handled as online, which hides the offline text. The read
        // bookkeeping runs only on this branch.
        if ( NetworkTypeDetector.getConnectionType(this, "connectivity", "phone") != 0){
            userId = UserDao.getInstance().getUserId();
            userKind = UserDao.getInstance().getUserKind();
            readCount = AppPreferences.getInstance().getCount(userId);
            // An unread slideshow calls markReadAndNotify only below a per-kind count: kind 2
            // below 20 passes 21, and kind 1 below 10 passes 11. Other kinds skip the call but are
            // still marked read below.
            if (userKind == 2) {
                if(!slideShow.isRead() && readCount < 20){
                    ReadProgressHelper.markReadAndNotify(21, readCount, userId, this);
                }
            }else if(userKind == 1){
                if(!slideShow.isRead() && readCount < 10) {
                    ReadProgressHelper.markReadAndNotify(11, readCount, userId, this);
                }
            }
            offlineText.setVisibility(View.GONE);
            if (!slideShow.isRead()) {
                slideDao.setReadSlide(slideShow,true);
            }
        }else{
            // When offline, the progress bar is hidden at once. The page list is still requested
            // below, and the options menu stays blocked while the offline text is visible.
            offlineText.setVisibility(View.VISIBLE);
            rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
            progressBar.setVisibility(View.GONE);
        }
        // The list arrives later through pageListCallback. Its onSuccess uses mPagerAdapter and
        // viewPager, which are assigned just below.
        presenter.loadPageList(slideShowId);
        titleText.setText(title + "     " + date);
        //ViewPager setup
        loadedPages = new HashMap<>();
        viewPager = findViewById(R.id.viewPager);
        // Built with the still-empty pages list, so the pager starts with no pages until onSuccess
        // calls setPages.
        mPagerAdapter = new DetailSlideShowAdapter(this, pages);
        pageText.setVisibility(View.VISIBLE);
        hideTimer.cancel();
        hideTimer.start();

        // Keeps up to 100 pages on each side of the current one alive, so pages that were loaded
        // keep their views while the user swipes.
        viewPager.setOffscreenPageLimit(100);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        ((DetailSlideShowAdapter)mPagerAdapter).setTapListener(new DetailSlideShowAdapter.OnSlideTapListener() {
            @Override
            public void onTap(boolean isTab, float x, float y,View view) {
                // Only taps that the adapter reports with isTab true show the counter and toggle
                // the bars. Other touches are ignored here.
                if (isTab) {
                    pageText.setVisibility(View.VISIBLE);
                    hideTimer.cancel();
                    hideTimer.start();
                    // The title slides up by its own height and the bottom bar slides down by its
                    // own height over 100 ms. setFillAfter keeps each bar at its end offset.
                    if (titleText.getVisibility() == View.VISIBLE) {
                        TranslateAnimation a = new TranslateAnimation(0, 0, 0, -titleText.getHeight());
                        a.setDuration(100);
                        a.setFillAfter(true);
                        titleText.startAnimation(a);
                        titleText.setVisibility(View.GONE);
                    } else {
                        // Clears the offset held by the previous hide animation before the slide
                        // back in starts.
                        titleText.clearAnimation();
                        TranslateAnimation a = new TranslateAnimation(0, 0, -titleText.getHeight(), 0);
                        a.setDuration(100);
                        a.setFillAfter(true);
                        titleText.startAnimation(a);
                        titleText.setVisibility(View.VISIBLE);
                    }
                    if (bottomLayout.getVisibility() == View.VISIBLE) {
                        TranslateAnimation a = new TranslateAnimation(0, 0, 0, bottomLayout.getHeight());
                        a.setDuration(100);
                        a.setFillAfter(true);
                        bottomLayout.startAnimation(a);
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        bottomLayout.clearAnimation();
                        TranslateAnimation a = new TranslateAnimation(0, 0, bottomLayout.getHeight(), 0);
                        a.setDuration(100);
                        a.setFillAfter(true);
                        bottomLayout.startAnimation(a);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Shown while the page list loads. pageListCallback hides it on both success and error.
        progressBar.setVisibility(View.VISIBLE);


        // Runs onPageSelected for the initial position once the pager has laid out. The pages list
        // is still empty at this point, so only the cache-free listener guard applies.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                pageChangeListener.onPageSelected(viewPager.getCurrentItem());

            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Disposes the pending request and cancels the timer so neither callback runs against
        // views after the activity is destroyed.
        if (detailDisposable != null) detailDisposable.dispose();
        hideTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater ().inflate(R.menu.menu_detail_page_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    // Menu actions work only when online and after the page list request has finished, because
    // both the offline text and the progress bar must be gone.
    if (offlineText.getVisibility() == View.GONE && progressBar.getVisibility() == View.GONE) {
        // Menu item clicked
        final MenuItem myMenuItem = item;

        // Disabled and re-enabled 500 ms later, so repeated taps inside that window are ignored.
        item.setEnabled(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myMenuItem.setEnabled(true);
            }
        }, 500);
        switch (item.getItemId()) {
            case R.id.action_page_list:
                if (!isPageListShowing()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id_slideshow", slideShowId);
                    // Passes the current page's id so the dialog can open at that page, or an
                    // empty string when there are no pages.
                    bundle.putString("id_page_list", pages!=null&&pages.size()>0?pages.get(currentIndex).getSlidePageID():"");
                    DialogFragment androidDialogFragment = PageListDialogFragment.newInstance(bundle, this);
                    androidDialogFragment.setCancelable(false);
                    androidDialogFragment.show(getSupportFragmentManager(), "dialog");
                    item.setEnabled(true);
                }
                break;
            default:
                // Other items stay disabled until the posted runnable re-enables them after 500
                // ms.
                item.setEnabled(false);

                break;
        }
    }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!hasTrackedScreen) { // send only once per activity instance
            // Any exception from the tracker is swallowed. hasTrackedScreen then stays false, so
            // the next onResume tries again.
            try {
                AnalyticsTracker.sendScreenView(this,
                        AnalyticsTracker.ScreenName.DetailNews + "_" + title);
                hasTrackedScreen = true;
            } catch (Exception ignored) {
            }
        }
    }
}
