/*
 * Shows the photos of one news item in a swipeable pager with captions. onCreate reads the
 * IS_TOP_NEWS flag and ARTICLE_NEWS_ID from the intent extras and loads either a TopNews or an
 * Article through its DAO. It then hands that item to a PhotoPagerAdapter and wires up a
 * CirclePageIndicator. The adapter counts pages from the item's comma-separated image IDs. For
 * each page it builds a layout holding a PhotoView, which Picasso loads from a URL made of the
 * stored user's image link plus user, token, news and image IDs, and a caption overlay. Tapping a
 * photo toggles the caption and indicator through the shared captionView field, which both page
 * creation and taps overwrite.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.photoPreview;

import androidx.annotation.RequiresApi;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.net.MalformedURLException;
import java.net.URL;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.base.BaseActivity;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.TopNews;
import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.realm.ArticleDao;
import jp.norbeza.smartphone.fukuishimbun.realm.TopNewsDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.utils.AnalyticsTracker;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Apart from onCreate, the lifecycle overrides only call super and log, and initViews and
 * setLoading do nothing.
 */
public class PhotoViewPagerActivity extends BaseActivity {
    //----------------------------------------------------
    // nested classes
    //----------------------------------------------------

    // adapter for PhotoViewPager
    static class PhotoPagerAdapter extends PagerAdapter {
        //----------------------------------------------------
        // static
        //----------------------------------------------------

        private static final int[] shadowColors = new int[]{0xff000000, 0xf0000000, 0xa0000000, 0x03000000};
        private static final String TAG = "NorbeZa.PhotoZoomPagerAdapter";
        /**
         * Both limits are computed once, when the class loads, from BaseApp.displayScale at that
         * moment; with a scale of 3.0, 1200/3 gives exactly 400, and 400/3 ≈ 133.33 is rounded up
         * to 134.
         */
        private static final int maxWidth = (int) Math.ceil(1200.0F / BaseApp.displayScale);
        private static final int maxHeight = (int) Math.ceil(400.0F / BaseApp.displayScale);

        //----------------------------------------------------
        // member variables
        //----------------------------------------------------
        private Context context;
        /**
         * Package-visible so that CloseClickListener can call onBackPressed on it.
         */
        AppCompatActivity activity;

        /**
         * Reassigned by every instantiateItem call and by each tap on a photo, so it holds the
         * caption of the page created or tapped most recently.
         */
        private TextView captionView;

        /**
         * Null until setPageIndicator is called; toggleOverlay skips it while it is null.
         */
        private CirclePageIndicator pageIndicator;

        /**
         * Only one of article and topNews is expected to be set, and isTopNews selects which one
         * getCount and instantiateItem read.
         */
        private Article article = null;
        private TopNews topNews = null;

        private boolean isTopNews = false;


        public PhotoPagerAdapter(Context context, AppCompatActivity activity) {
            this.context = context;
            this.activity = activity;
        }

        /**
         * Each view flips from its own current visibility rather than from a shared flag, so the
         * two can end up in opposite states if one was changed elsewhere.
         */
        private void toggleOverlay() {
            if (captionView.getVisibility() == View.VISIBLE) {
                captionView.setVisibility(View.GONE);
            } else {
                captionView.setVisibility(View.VISIBLE);
            }

            DebugLog.debug(DebugLog.getCallerLocation(), "mCirclePageIndicator=[" + pageIndicator + "]");

            if (pageIndicator != null) {
                if (pageIndicator.getVisibility() == View.VISIBLE) {
                    pageIndicator.setVisibility(View.GONE);
                } else {
                    pageIndicator.setVisibility(View.VISIBLE);
                }
            }
        }

        public boolean isTopNews() {
            return this.isTopNews;
        }

        // ----------------------------------------
        // public methods
        // ----------------------------------------
        public void setPageIndicator(CirclePageIndicator circlePageIndicator) {
            this.pageIndicator = circlePageIndicator;
        }

        /**
         * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
         */
        public void setIsTopNews(Boolean isTopNews) {
            this.isTopNews = isTopNews;
        }

        public void setArticle(Article article) {
            this.article = article;
        }

        public void setTopNews(TopNews topNews) {
            this.topNews = topNews;
        }

        // ----------------------------------------
        // override methods
        // ----------------------------------------
        @Override
        public int getCount() {
            // The page count is the number of comma-separated parts of the image string, so
            // "a,b,c" gives 3. String.split drops trailing empty parts, so "a,b," gives 2, and an
            // empty string still gives 1. If the selected source is null, the count is 0.
            int size = 0;
            if (isTopNews) {
                if (topNews != null) {
                    size = topNews.getImages().split(",").length;
                }
            } else {
                if (article != null) {
                    size = article.getImages().split(",").length;
                }
            }
            return size;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page layout itself as the key object, so an identity
            // comparison is enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same layout that instantiateItem added to the container.
            container.removeView((View) object);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public View instantiateItem(ViewGroup container, final int position) {

            // Each page is a RelativeLayout that holds the photo and a caption pinned to its
            // bottom edge.
            RelativeLayout layout = new RelativeLayout(container.getContext());
            layout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));

            layout.setPadding(0, 0, 0, 0);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, 0, 0, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // The page is attached to the container here, because PagerAdapter expects
            // instantiateItem to add its own view.
            container.addView(layout, params);

            String images = "";
            String newsId = "";
            String caption = "";

            // topnewsのとき
            if (this.isTopNews && this.topNews != null) {
                images = this.topNews.getImages();
                newsId = this.topNews.getNewsID();
                caption = this.topNews.getCaptionIndex(position);
            } else {
                // This branch also runs when isTopNews is true but topNews is null, and then
                // article is read instead.
                images = this.article.getImages();
                newsId = this.article.getNewsId();
                caption = this.article.getCaptionIndex(position);
            }

            DebugLog.debug(DebugLog.getCallerLocation(), "images=[" + images + "]");
            DebugLog.debug(DebugLog.getCallerLocation(), "news_id=[" + newsId + "]");

            // position indexes this array directly; getCount splits the same string on the same
            // separator, so the two stay in range of each other.
            String[] imageArr = images.split(",");


            // 画像取得のURLを作成
            Uri.Builder httpuri = new Uri.Builder();

            // If the stored image link is not a valid URL, the exception is thrown before any
            // builder call and is only printed. The image is then requested from a URI with no
            // scheme, host or path.
            try {
                User user = UserDao.getInstance().getRealmUser();
               String _url = user.getImageLink();
                URL url = new URL(_url);
                // Scheme, host, port and path come from the user's image link; its query is dropped.
                httpuri.scheme(url.getProtocol()).encodedAuthority(url.getAuthority());
                httpuri.path(url.getPath());

                // appendQueryParameter percent-encodes each key and value, so IDs and a token that
                // contain reserved characters are escaped.
                httpuri.appendQueryParameter("user_id", user.getUserId());
                httpuri.appendQueryParameter("token_id", user.getToken());
                httpuri.appendQueryParameter("news_id", newsId);
                httpuri.appendQueryParameter("image_id", imageArr[position]);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // Declared final so the tap listener below can capture this page's own caption.
            final TextView pageCaption = new TextView(container.getContext());

            PhotoView photoView = new PhotoView(container.getContext());

            // set tap listener for PhotoView
            photoView.setOnViewTapListener(
                    new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            // Points captionView back at this page's caption before toggling,
                            // because building a neighbouring page may have reassigned the field
                            // since.
                            DebugLog.debug(DebugLog.getCallerLocation(), "**** onViewTap ****");

                            // call private method
                            captionView = pageCaption;
                            toggleOverlay();
                        }
                    }
            );

            // the query holds the user's token, so it is left out of the log
            Log.e("jdoe", "instantiateItem: " + httpuri.build().buildUpon().clearQuery().build());
            // Loads asynchronously through Picasso. It shows now_loading while the image is
            // fetched and no_photo_available if the load fails.
            Picasso.with(context).load(httpuri.build()).placeholder(R.drawable.now_loading).error(R.drawable.no_photo_available).into(photoView);

            // Now just add PhotoView to ViewPager and return it
            layout.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);


            // 画像のキャプション
            this.captionView = pageCaption;

            imageView = new ImageView(container.getContext());

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The caption is added after the PhotoView, so it draws on top of the photo along the
            // bottom edge.
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // 複数行に対応
            this.captionView.setSingleLine(false);


            // setMargins takes raw pixels, so this 40 px gap shrinks physically on denser screens.
            params1.setMargins(0, 0, 0, 40);

            this.captionView.setTextColor(Color.WHITE);
            // An alpha of 0x99 is 153 of 255, about 60% opaque black, so the photo stays faintly
            // visible behind the white text.
            this.captionView.setBackgroundColor(Color.argb(0x99, 0x00, 0x00, 0x00));
            this.captionView.setText(caption);
            this.captionView.setPadding(20, 10, 20, 10);
            layout.addView(captionView, params1);

            // This layout is the key object that ViewPager later passes back to isViewFromObject
            // and destroyItem.
            return layout;
        }

        public Article getArticle() {
            return this.article;
        }

        public TopNews getTopNews() {
            return this.topNews;
        }

        /**
         * These static accessors let CloseClickListener, in the same package, read the private
         * pageIndicator and captionView fields.
         */
        static CirclePageIndicator getPageIndicator(PhotoPagerAdapter adapter) {
            return adapter.pageIndicator;
        }

        /**
         * Returns whichever caption was assigned last, which may belong to an off-screen neighbour
         * rather than the visible page, and is null before any page is built.
         */
        static TextView getCaptionView(PhotoPagerAdapter adapter) {
            return adapter.captionView;
        }

        private ImageView imageView;
    }

    // ----------------------------------------
    // member variable
    // ----------------------------------------
    protected PhotoViewPager pager;
    /**
     * onCreate loads only one of topNews and article, chosen by isTopNews.
     */
    private TopNews topNews = null;
    private Article article = null;
    private boolean isTopNews = false;

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        setStatusBarPrimary();
    }

    @Override
    protected void setLoading(boolean status) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set view
        setContentView(R.layout.activity_photoview);

        // get bundle data container
        Bundle bundle = getIntent().getExtras();

        // top newsかどうかの判定
        this.isTopNews = bundle.getBoolean("IS_TOP_NEWS", false);

        // get news ID from previous screen
        String newsId = bundle.getString("ARTICLE_NEWS_ID");
        DebugLog.debug(DebugLog.getCallerLocation(), "newsId=[" + newsId + "]");

        String title = "";
        // The flag decides which DAO looks up newsId. The headline of the loaded item is used only
        // for the log and the analytics screen name.
        if (this.isTopNews) {
            this.topNews = new TopNewsDao().getArticleById(newsId);
            title = this.topNews.getHead();
        } else {
            this.article = new ArticleDao().getArticleById(newsId);
            title = this.article.getHead();
        }

        DebugLog.debug(DebugLog.getCallerLocation(), "titile photo view == " + title);
        // The screen name is the DetailNews screen name, an underscore, then the headline, so each
        // article is reported separately.
        AnalyticsTracker.sendScreenView(this, AnalyticsTracker.ScreenName.DetailNews + "_" + title);

        // show PhotoViewPager
        this.pager = new PhotoViewPager(this);

        // The base context goes to Picasso, and the activity is kept so that CloseClickListener
        // can trigger back navigation.
        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getBaseContext(), this);
        if (this.isTopNews) {
            adapter.setTopNews(this.topNews);
        } else {
            adapter.setArticle(this.article);
        }
        // Toppageからの詳細画面かどうかセット
        adapter.setIsTopNews(this.isTopNews);

        this.pager.setAdapter(adapter);
        // A view ID lets the framework save and restore the pager's state with the activity.
        this.pager.setId(0x20000005);

        RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.photoview);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 0, 0, 0);

        layout.addView(this.pager, params);


        CirclePageIndicator pageIndicator = new CirclePageIndicator(getApplicationContext());
        // CirclePageIndicator requires the pager to already have its adapter, which is why
        // setAdapter runs first.
        pageIndicator.setViewPager(this.pager);

        // Only toggleOverlay reads the indicator, and it tolerates null until this call runs.
        adapter.setPageIndicator(pageIndicator);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        pageIndicator.setPadding(2, 2, 2, 2);
        params1.setMargins(0, 0, 0, 150);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // This replaces the 150 px bottom margin set just above, so the indicator sits flush on
        // the layout's bottom edge.
        params1.setMargins(0, 0, 0, 0);
        pageIndicator.setFillColor(getResources().getColor(R.color.white));

        // The indicator is added after the pager, so it draws over the photos.
        layout.addView(pageIndicator, params1);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.artile_title);
        this.setSupportActionBar(toolbar);
        // The up arrow enabled here is handled by the home case in onOptionsItemSelected.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DebugLog.verbose(DebugLog.getCallerLocation(), "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onOptionsItemSelected ****");


        // handle Action Bar events as follows
        switch (item.getItemId()) {
            // top-left button (used alternatively for menu)
            case android.R.id.home:
                // Finishes the activity directly, instead of going through onBackPressed the way
                // CloseClickListener and navigateBack do.
                finish();
                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        DebugLog.verbose(DebugLog.getCallerLocation(), "onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        DebugLog.verbose(DebugLog.getCallerLocation(), "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        DebugLog.verbose(DebugLog.getCallerLocation(), "onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        DebugLog.verbose(DebugLog.getCallerLocation(), "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();

        DebugLog.verbose(DebugLog.getCallerLocation(), "onStop");
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    /**
     * Uses the same back handling as CloseClickListener, but leaves the caption and indicator
     * visible.
     */
    public void navigateBack() {
        // pop screen and do nothing
        onBackPressed();
    }
}
