/*
 * Shows a category's new articles as a two-column photo grid whose first card spans both columns,
 * with the list read from the Realm DAOs when the view is created. A swipe refresh is passed to an
 * outside OnRefreshListener and is enabled only while the grid is at its top; the scroll listener
 * that does this is added in onStart and removed in onStop. Tapping a card opens
 * PhotoViewPagerActivity for that article. The tap is blocked by the isUpdating and busy flags on
 * the host, so the fragment must be hosted by CategoryActivity. Each card shows its stored
 * thumbnail at once, then Picasso loads the full image from a URL built from the Realm user.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import jp.norbeza.smartphone.fukuishimbun.CategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.base.BaseFragment;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.User;
import jp.norbeza.smartphone.fukuishimbun.realm.ArticleDao;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.photoPreview.PhotoViewPagerActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.AnalyticsTracker;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.BitmapBlur;
import jp.norbeza.smartphone.fukuishimbun.widget.ImageFillTransformation;
import jp.norbeza.smartphone.fukuishimbun.widget.RoundedBitmapDrawable;
import jp.norbeza.smartphone.fukuishimbun.widget.SwipeRefreshHintLayout;
import jp.norbeza.smartphone.fukuishimbun.widget.TopCropImageView;
import jp.co.kochinews.smartphone.R;
import jp.wasabeef.picasso.transformations.BlurTransformation;

public class PhotoGalleryFragment extends BaseFragment {

    /**
     * Shown only when the loaded list is empty, and hidden otherwise.
     */
    TextView emptyText;
    private RecyclerView recyclerView;
    /**
     * Read from the "CATEGORY_ID" argument in onCreateView and used as the key for every
     * CategoryDao query here.
     */
    private String categoryId = "";
    /**
     * Stays null until setRefreshListener is called, and while it is null a swipe does nothing.
     */
    private OnRefreshListener refreshListener;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Kept as a field so that onStop removes the same instance that onStart added.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * onCreateView hands this same list instance to the adapter, so read flags changed in
     * updateArticleRead show up once the item is notified. Before onCreateView it is empty, so
     * updateArticleRead then finds nothing.
     */
    private ArrayList<Article> articles = new ArrayList<>();
    private ContentAdapter adapter;

    /**
     * Does nothing when no listener is set. Otherwise it sets isUpdating on the host CategoryActivity
     * before calling the listener, which the click handler reads. The list argument is always null
     * here.
     */
    private void triggerRefresh() {
        if (refreshListener != null) {
            ((CategoryActivity) getActivity()).isUpdating = true;
            refreshListener.onRefresh(swipeRefresh, null);
        }
    }

    /**
     * 新着リスト更新メソッド
     *
     * @param newsId 更新する記事のID
     */
    public void updateArticleRead(int newsId) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onUpdateFragment ****");

        // Scans linearly for the first article with a matching id. It copies only the read flag
        // from the stored copy and rebinds just that position. An exception at one index is
        // printed and the scan goes on to the next index.
        for (int i = 0; i < articles.size(); i++) {
            try {
                DebugLog.debug(DebugLog.getCallerLocation(), "i=[" + i + "/" + articles.size() + "]");
                if (articles.get(i).getNewsIdInt() == newsId) {
                    DebugLog.debug(DebugLog.getCallerLocation(), "[" + i + "]番目 notifyItemChanged!");
                    ArticleDao dao = new ArticleDao();
                    Article article = dao.getArticleById(String.valueOf(newsId));
                    articles.get(i).setRead(article.isRead());
                    adapter.notifyItemChanged(i);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void setRefreshListener(OnRefreshListener onRefreshListener) {
        refreshListener = onRefreshListener;
    }

    // ----------------------------------------------------------------
    // Override methods

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onCreateView ****");

        // getArguments() must be non-null here, or this line throws.
        categoryId = getArguments().getString("CATEGORY_ID");
        DebugLog.debug(DebugLog.getCallerLocation(), "mCategoryId Photo=[" + categoryId + "]");

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.category_item_gokutora_photogallery_recycler, container, false);

        swipeRefresh = layout.findViewById(R.id.refresh);
        swipeRefresh.setColorSchemeResources(R.color.white);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.colorPrimaryDark);
        swipeRefresh.setSize(SwipeRefreshLayout.LARGE);

        recyclerView = swipeRefresh.findViewById(R.id.recycler_view);
        swipeRefresh.setSize(SwipeRefreshLayout.LARGE);
        // A swipe goes through triggerRefresh, which sets the host's isUpdating flag before it
        // calls the listener.
        swipeRefresh.setOnRefreshListener(() -> triggerRefresh());
        emptyText = swipeRefresh.findViewById(R.id.noitem_text);

        CategoryDao dao = CategoryDao.getInstance();

        // Realmから記事一覧(新着のみ)を取得する
        dao.getListNewOfCategory(categoryId);
        // The cast requires the DAO to return an ArrayList or null; any other List type throws
        // ClassCastException.
        ArrayList<Article> _articles = (ArrayList<Article>) dao.getListNewOfCategory(categoryId);
        // A null result becomes an empty list, so the adapter and the empty text both see a list
        // with a size of zero.
        articles = _articles != null ? _articles : new ArrayList<>();

        // リストが返ってきた場合のみ表示
        if (articles != null && articles.size() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }

        // Passed to the adapter, which hands it to bindArticle on every bind.
        final boolean isPaid = CategoryDao.getInstance().isPay(categoryId);

        final String paywallUserId = UserDao.getInstance().getUserId();
        final AppPreferences prefs = AppPreferences.getInstance();
        final String freeUserId = prefs.getFreeUserId();
        boolean isFreeUser = paywallUserId.equals(freeUserId) ? true : false;

        adapter = new ContentAdapter(recyclerView.getContext(), articles, isPaid);
        // Runs in the order of the two guards below. While a refresh is running, a Snackbar is
        // shown and nothing opens. A tap that arrives while busy is set is only logged.
        adapter.setItemClickListener((view, item) -> {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** onRecycleViewClickListener ****");

            // 更新処理中には、選択させない
            if (((CategoryActivity) getActivity()).isUpdating) {
                Snackbar.make(view, "更新中のため操作できません。", Snackbar.LENGTH_LONG).show();
                return;
            }

            // リスト選択中の連続クリックを無視
            if (((CategoryActivity) getActivity()).busy) {
                DebugLog.error(DebugLog.getCallerLocation(), "Double Click");
                return;
            }
            ((CategoryActivity) getActivity()).busy = true;

            // CardViewをクリックした場合
            if (view.getId() == R.id.card_view) {
                try {
                    DebugLog.debug(DebugLog.getCallerLocation(), "詳細へ遷移");

                    // The screen name is the detail screen name followed by an underscore and the
                    // article head.
                    String screenName = AnalyticsTracker.ScreenName.DetailNews + "_" + ((Article) item).getHead();
                    AnalyticsTracker.sendScreenView(getContext(), screenName);
                    Intent intent = new Intent(getActivity(), PhotoViewPagerActivity.class);
                    // If PhotoViewPagerActivity is already on top of the task, it is reused and
                    // gets the intent through onNewIntent. If it sits lower in the task, the
                    // activities above it are cleared.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The news id goes in as a String extra, so the receiver must read it with
                    // getStringExtra.
                    intent.putExtra("ARTICLE_NEWS_ID", "" + ((Article) item).getNewsIdInt());
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ((CategoryActivity) getActivity()).busy = false;


        });
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // The grid has two spans, and the lookup below gives position 0 both of them. With 5
        // articles, row 1 holds item 0 alone, row 2 holds items 1 and 2, and row 3 holds items 3
        // and 4.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (position) {
                    case 0:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        return layout;
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // swipeRefresh is null if onStart runs before onCreateView has built the layout; in
            // that case no listener is added.
            if (swipeRefresh == null) return;

            // The swipe refresh is enabled only while the list is at its top.
            scrollListener = new ViewTreeObserver.OnScrollChangedListener() {

                @Override
                public void onScrollChanged() {
                    if (recyclerView == null) return;

                    // canScrollVertically(-1) is false only when the list cannot move further up,
                    // which means it is at its top. Refresh is therefore enabled only then, so an
                    // upward drag in mid-list scrolls instead of refreshing.
                    if (!recyclerView.canScrollVertically(-1)) {
                        swipeRefresh.setEnabled(true);
                    } else {
                        swipeRefresh.setEnabled(false);
                    }
                }

            };
            swipeRefresh.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (swipeRefresh == null) return;
        // Removes the listener added in onStart, so a later onStart does not stack a second copy
        // on the same observer.
        swipeRefresh.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }


    /**
     * Receives the layout whose swipe started the refresh.
     */
    public interface OnRefreshListener {
        void onRefresh(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshHintLayout list);
    }

    // ----------------------------------------------------------------
    // Classes

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TopCropImageView articlePhoto;
        public TextView articleTitle;
        public ImageView thumbnail;
        public TextView subtitle;
        public ImageView watermark;

        /**
         * Inflates the card layout without attaching it, because RecyclerView attaches item views
         * itself.
         */
        public PhotoViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.category_item_gokutora_photogallery, parent, false));

            cardView = itemView.findViewById(R.id.card_view);
            articlePhoto = itemView.findViewById(R.id.articlePhoto);
            articleTitle = itemView.findViewById(R.id.articleTitle);
            watermark = itemView.findViewById(R.id.ivWaterMark);

            // APIレベル23未満では角の重なり防止を無効にする
            if (Build.VERSION.SDK_INT < 23) {
                cardView.setPreventCornerOverlap(false);
            }
        }

        /**
         * Blurs the source with radius 5, fills the view and shows it at once. That same bitmap is
         * the placeholder while Picasso loads the URL with fill and blur(10, 8) applied.
         */
        private void loadImage(final TopCropImageView imageView, Bitmap source, String url) {
            Bitmap bitmap = new ImageFillTransformation(imageView).transform(new BlurTransformation(imageView.getContext(), 5).transform(source));
            final Drawable d = new BitmapDrawable(imageView.getResources(), bitmap);
            imageView.setImageBitmap(bitmap);
            if (Build.VERSION.SDK_INT < 23) {
                Target target = new Target() {
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        DebugLog.debug(DebugLog.getCallerLocation(), "**** onBitmapFailed ****");
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeholderDrawable) {
                        DebugLog.debug(DebugLog.getCallerLocation(), "**** onPrepareLoad ****");
                        imageView.setImageDrawable(d);
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        DebugLog.debug(DebugLog.getCallerLocation(), "**** onBitmapLoaded ****");
                        // On this path the loaded bitmap is blurred again and wrapped with a
                        // corner radius of 5.
                        Drawable dd = new RoundedBitmapDrawable(BitmapBlur.blurBitmap(imageView.getContext(), bitmap), 5, 0);
                        imageView.setImageDrawable(dd);
                    }
                };
                // Picasso holds a Target only by a weak reference. Storing it in the view's tag
                // keeps it alive until the load finishes.
                imageView.setTag(target);
                Picasso
                        .with(imageView.getContext())
                        .load(url)
                        .transform(new ImageFillTransformation(imageView))
                        .transform(new BlurTransformation(imageView.getContext(), 10, 8))
                        .placeholder(d)
                        .into((Target) imageView.getTag());
            } else {
                Picasso
                        .with(imageView.getContext())
                        .load(url)
                        .transform(new ImageFillTransformation(imageView))
                        .transform(new BlurTransformation(imageView.getContext(), 10, 8))
                        .placeholder(d)
                        .into(imageView);
            }
        }


        public void bindArticle(final Article article, boolean isPaid) {

            try {
                DebugLog.debug(DebugLog.getCallerLocation(), "**** onBindItemViewHolder ****");
                DebugLog.debug(DebugLog.getCallerLocation(), "--------------------------------------------------------------");

                // タイトル表示
                DebugLog.debug(DebugLog.getCallerLocation(), "mArticle.getHeader()=[" + article.getHead() + "]");
                articleTitle.setText(article.getHead());

                // 記事のサムネイル画像を取得
                byte[] articleImage = article.getImageThumb();
                // Clears the image left from the view's previous binding, since holders are
                // recycled between positions.
                articlePhoto.setImageDrawable(null);
                // With no stored thumbnail, Picasso loads an empty Uri, so the card shows
                // now_loading and then the no-photo image.
                if (articleImage.length == 0) {
                    Uri.Builder builder = new Uri.Builder();
                    Picasso
                            .with(articlePhoto.getContext())
                            .load(builder.build())
                            .placeholder(R.drawable.now_loading)
                            .error(R.drawable.no_photo_available_gallary)
                            .into(articlePhoto);
                } else {
                    // The decoded thumbnail is shown straight away and is also the placeholder, so
                    // the card is not blank while the full image downloads.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(articleImage, 0, articleImage.length);

                    // 読み込み用のURLを取得
                    final String[] array = article.getImages().split(",");
                    final UserDao userDao = UserDao.getInstance();
                    final User user = userDao.getRealmUser();
                    // For example, with image link L, user U, token T, news id 7 and images
                    // "12,34", the URL is "L?user_id=U&token_id=T&news_id=7&image_id=12".
                    String url = String.format("%s?user_id=%s&token_id=%s&news_id=%s&image_id=%s",
                            user.getImageLink(),
                            user.getUserId(),
                            user.getToken(),
                            article.getNewsIdInt(),
                            array[0]);
                    Drawable d = new BitmapDrawable(articlePhoto.getResources(), bitmap);
                    articlePhoto.setVisibility(View.VISIBLE);
                    articlePhoto.setImageBitmap(bitmap);

                        // APIレベルが23未満の場合、Target経由で読み込む
                        if (Build.VERSION.SDK_INT < 23) {
                            Target target = new Target() {
                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {
                                    DebugLog.debug(DebugLog.getCallerLocation(), "**** onBitmapFailed ****");
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeholderDrawable) {
                                    DebugLog.debug(DebugLog.getCallerLocation(), "**** onPrepareLoad ****");
                                    articlePhoto.setImageDrawable(d);
                                }

                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    DebugLog.debug(DebugLog.getCallerLocation(), "**** onBitmapLoaded ****");
                                    // Below API 23 the loaded bitmap is shown with a corner radius
                                    // of 5, without the blur that loadImage applies.
                                    Drawable dd = new RoundedBitmapDrawable(bitmap, 5, 0);
                                    articlePhoto.setImageDrawable(dd);
                                }
                            };
                            // Stored in the tag for the same reason as in loadImage: Picasso would
                            // otherwise keep only a weak reference to the Target.
                            articlePhoto.setTag(target);
                            Picasso
                                    .with(articlePhoto.getContext())
                                    .load(url)
                                    .transform(new ImageFillTransformation(articlePhoto))
                                    .placeholder(d)
                                    .into((Target) articlePhoto.getTag());
                        } else {
                            Picasso
                                    .with(articlePhoto.getContext())
                                    .load(url)
                                    .transform(new ImageFillTransformation(articlePhoto))
                                    .placeholder(d)
                                    .into(articlePhoto);
                        }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called on every bind, so the click always carries the article now at this holder's
         * position. With a null listener, a click does nothing and the view stays enabled.
         */
        public void setClickListener(final Object data, final OnItemClickListener clickListener) {
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    if (null != clickListener) {
                        // The clicked view is disabled and re-enabled 500 ms later on the thread
                        // that clicked, which is the main thread, so rapid taps reach the listener
                        // at most once per half second.
                        v.setEnabled(false);

                        // 押下後、一定時間無効化
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 500);

                        // The listener runs after the re-enable has been posted, so the view comes
                        // back even if the listener opens another screen.
                        clickListener.onItemClick(v, data);
                    }
                }
            };
            cardView.setOnClickListener(listener);
        }
    }

    /**
     * Binds the shared article list to PhotoViewHolder cards. Position 0 gets view type 1 and the
     * header card height; every other position gets type 2 and the layout's own height.
     */
    public static class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private OnItemClickListener itemClickListener;
        /**
         * The same list object the fragment holds, so its in-place changes appear after notify
         * calls.
         */
        private ArrayList<Article> articles;
        /**
         * Fixed when the adapter is made and passed unchanged to each bindArticle call.
         */
        private final boolean paid;

        public ContentAdapter(Context context, ArrayList<Article> articles, boolean isPaid) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** ContentAdapter ****");

            if (articles != null)
                this.articles = articles;
            else
                this.articles = new ArrayList<>();

            this.paid = isPaid;
        }

        public void setItemClickListener(OnItemClickListener clickListener) {
            itemClickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return articles != null ? articles.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Article article = articles.get(position);

            // A null entry is skipped, so that holder keeps whatever it showed before.
            if (article == null) {
                DebugLog.debug(DebugLog.getCallerLocation(), "article is null");
                return;
            }

            // Every holder comes from onCreateViewHolder, which only creates PhotoViewHolder, so
            // this cast holds.
            PhotoViewHolder cardHoler = (PhotoViewHolder) holder;
            cardHoler.setClickListener(article, itemClickListener);
            cardHoler.bindArticle(article, paid);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 is the header at position 0. Its card height is set from
            // photo_gallery_card_header_height; the cast of the layout params relies on the parent
            // using GridLayoutManager.
            switch (viewType) {
                case 1:
                    PhotoViewHolder holder = new PhotoViewHolder(LayoutInflater.from(parent.getContext()), parent);
                    GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.cardView.getLayoutParams();
                    Context context = holder.cardView.getContext();
                    params.height = context.getResources().getDimensionPixelSize(R.dimen.photo_gallery_card_header_height);
                    holder.cardView.setLayoutParams(params);
                    return holder;
            }
            return new PhotoViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public int getItemViewType(int position) {
            // This must agree with the span lookup in onCreateView, which also gives position 0
            // the header treatment.
            switch (position) {
                case 0:
                    return 1;
                default:
                    return 2;
            }
        }

    }


    /**
     * data is the Article bound to the card, passed as an Object, so the receiver casts it back.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Object data);
    }
}
