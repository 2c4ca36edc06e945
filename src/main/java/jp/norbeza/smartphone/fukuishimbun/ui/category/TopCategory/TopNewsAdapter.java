/*
 * Feeds a RecyclerView of top-page news from a list of TopNews entries and picks one of three row
 * layouts from each entry's article type. Pickup rows embed a two-column grid driven by a
 * NewsAdapter, type-200 rows use the top-news layout, and every other type uses the basic article
 * layout. onBindViewHolder casts the holder to whatever class onCreateViewHolder built for the
 * same view type, wires the tap and long-press listeners, then binds data. The entry list,
 * context, listeners and inner grid adapter live in static fields, so the holders read whatever
 * the latest constructor or setter stored, through the static getters.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.TopCategory;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.Clipping;
import jp.norbeza.smartphone.fukuishimbun.model.TopNews;
import jp.norbeza.smartphone.fukuishimbun.realm.ArticleDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.TopCropImageView;
import jp.norbeza.smartphone.fukuishimbun.widget.WidgetUtils;
import jp.co.kochinews.smartphone.R;

public class TopNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static and replaced by every constructor call, so all instances share the last list given;
     * getItemCount and getItemViewType read it directly.
     */
    private static ArrayList<TopNews> articles = new ArrayList<>();
    /**
     * Handed whole to the inner grid adapter each time a pickup row is bound.
     */
    private ArrayList<TopNews> pickupList = new ArrayList<>();
    /**
     * Only reaches BasicArticleHolder.bindNews, which logs it; stays empty until setCategoryId is
     * called.
     */
    private String categoryId = "";
    private static TopCategoryFragment.ItemActionListener clickListener;
    private static TopCategoryFragment.ItemClickListener longClickListener;
    /**
     * Null until the first pickup row is bound, then replaced on every bindPickup, so it always
     * refers to the grid of the most recently bound pickup row.
     */
    private static NewsAdapter categoryAdapter = null;
    /**
     * Read by the holders through getContext() to load the fallback drawable for "1010" entries.
     */
    private static Context context = null;
    private static String sectionTitle = null;

    /**
     * Returned by getItemViewType and switched on in both onCreateViewHolder and onBindViewHolder,
     * so the three values must stay distinct.
     */
    private static final int VIEW_TYPE_NEWS = 0;
    private static final int VIEW_TYPE_PICKUP = 1;
    private static final int VIEW_TYPE_BASIC = 2;

    /**
     * Stores the lists by reference without copying them, so later changes by the caller show up
     * here only after a notify call.
     */
    public TopNewsAdapter(ArrayList<TopNews> articles, ArrayList<TopNews> pickupArticles, Context context) {
        this.articles = articles;
        this.pickupList = pickupArticles;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    /**
     * Maps the entry's article type to a layout: 300 gives VIEW_TYPE_PICKUP, 200 gives
     * VIEW_TYPE_NEWS, and any other value, e.g. 0 or 100, falls to VIEW_TYPE_BASIC.
     */
    @Override
    public int getItemViewType(int position) {
        TopNews article = articles.get(position);
        if (article.getArticleType() == 300) {
            return VIEW_TYPE_PICKUP;
        } else if (article.getArticleType() == 200) {
            return VIEW_TYPE_NEWS;
        } else {
            return VIEW_TYPE_BASIC;
        }
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Held statically and captured at bind time, so rows already on screen keep the old listener
     * until they are rebound; bindPickup also reads it for the inner grid.
     */
    public void setClickListener(TopCategoryFragment.ItemActionListener listener) {
        this.clickListener = listener;
    }

    public void setLongClickListener(TopCategoryFragment.ItemClickListener longclicklistener) {
        this.longClickListener = longclicklistener;
    }

    /**
     * Scans the inner grid's newsList linearly and refreshes only the first matching cell. Entries
     * whose ID is 0 are skipped, so a request for 0 never matches. With IDs [0, 15, 27] and newsId
     * 27, only position 2 is notified. If nothing matches, nothing is refreshed. A pickup row must
     * already have been bound, since the loop dereferences categoryAdapter.
     */
    public void notifyNewsChanged(int newsId) {
        for (int i = 0; i < categoryAdapter.newsList.size(); i++) {
            DebugLog.debug(DebugLog.getCallerLocation(), "i=[" + i + "/" + categoryAdapter.newsList.size() + "]");
            TopNews article = categoryAdapter.newsList.get(i);
            int newsIdInt = article.getNewsIdInt();
            if (newsIdInt == 0) {
                continue;
            }
            if (newsIdInt == newsId) {
                categoryAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Listeners are attached before binding on every call, so a recycled holder never keeps the
     * previous entry's handlers.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case VIEW_TYPE_PICKUP:
                // The pickup row takes its title id from the entry just before it, so a pickup
                // entry must not sit at position 0, where index -1 would throw.
                String pickupCategoryId = articles.get(position - 1).getPickupId();
                NestedGridHolder pickupHolder = (NestedGridHolder) holder;
                pickupHolder.bindPickup(context, pickupList, pickupCategoryId);
                break;
            case VIEW_TYPE_NEWS:
                TopNews topNews = articles.get(position);
                // A null entry is logged and skipped, and the holder keeps whatever the previous
                // bind left on screen.
                if (topNews == null) {
                    DebugLog.debug(DebugLog.getCallerLocation(), "article is null");
                    return;
                }
                TopNewsHolder topNewsHolder = (TopNewsHolder) holder;
                topNewsHolder.setOnItemClick(topNews, clickListener);
                topNewsHolder.setOnItemLongClick(topNews, longClickListener);
                topNewsHolder.bindNews(topNews, position);
                break;
            case VIEW_TYPE_BASIC:
                TopNews basicNews = articles.get(position);
                if (basicNews == null) {
                    DebugLog.debug(DebugLog.getCallerLocation(), "article is null");
                    return;
                }
                BasicArticleHolder basicHolder = (BasicArticleHolder) holder;
                basicHolder.setOnItemClick(basicNews, clickListener);
                basicHolder.setOnItemLongClick(basicNews, longClickListener);
                basicHolder.bindNews(categoryId, basicNews);
                break;
        }
    }

    /**
     * Inflates through the parent's context; the final else branch matches getItemViewType's
     * default, so any unknown type gets the basic layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_PICKUP) {
            return new NestedGridHolder(LayoutInflater.from(parent.getContext()), parent);
        } else if (viewType == VIEW_TYPE_NEWS) {
            return new TopNewsHolder(LayoutInflater.from(parent.getContext()), parent);
        } else {
            return new BasicArticleHolder(LayoutInflater.from(parent.getContext()), parent);
        }
    }

    /**
     * These static accessors are how the static holder classes reach the adapter's shared state.
     */
    static NewsAdapter getCategoryAdapter() {
        return categoryAdapter;
    }

    static Context getContext() {
        return context;
    }

    static TopCategoryFragment.ItemActionListener getClickListener() {
        return clickListener;
    }

    static TopCategoryFragment.ItemClickListener getLongClickListener() {
        return longClickListener;
    }

    /**
     * Called from bindPickup with a fresh adapter each time, overwriting the previous grid's
     * adapter.
     */
    static void setCategoryAdapter(NewsAdapter categoryAdapter) {
        TopNewsAdapter.categoryAdapter = categoryAdapter;
    }

    /**
     * =============================
     * ピックアップレイアウトView
     * =============================
     */
    public static class NestedGridHolder extends RecyclerView.ViewHolder {
        RecyclerView innerRecyclerView = null;

        public NestedGridHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.inner_recycler_view_top_category, parent, false));
        }

        /**
         * Each bind builds a new GridLayoutManager and a new NewsAdapter over the whole pickup
         * list, titled by titleTop, and publishes it as the shared adapter. The method references
         * evaluate getClickListener() and getLongClickListener() right away, so both listeners
         * must be set before the first pickup row binds or a NullPointerException is thrown here.
         * Grid taps go to the action listener's onItemLongClick, and long presses go to
         * onItemClick, the same routing the other holders use.
         */
        public void bindPickup(Context context, ArrayList<TopNews> recyclerViewItems, String titleTop) {
            // 2列と指定
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            innerRecyclerView = itemView.findViewById(R.id.inner_recyclerview);
            if (innerRecyclerView != null) {
                innerRecyclerView.setLayoutManager(layoutManager);
                setCategoryAdapter(new NewsAdapter(recyclerViewItems, titleTop, innerRecyclerView.getContext()));
                getCategoryAdapter().setOnItemClickListener(getClickListener()::onItemLongClick);
                getCategoryAdapter().setOnItemLongClickListener(getLongClickListener()::onItemClick);
                innerRecyclerView.setAdapter(getCategoryAdapter());
                // Turned off so the inner grid moves with the outer list rather than scrolling on
                // its own.
                innerRecyclerView.setNestedScrollingEnabled(false);
                getCategoryAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * =============================
     * トップニュースアイテムレイアウトView
     * =============================
     */
    public static class TopNewsHolder extends RecyclerView.ViewHolder {
        public TextView dateText = null;
        private TextView timeText = null;
        private RelativeLayout headingLayout = null;
        private TextView breakingHead = null;
        private LinearLayout breakingsLayout = null;

        private RelativeLayout titleLayout = null;
        private ImageView keyIcon = null;
        private TextView breakingNewsText = null;
        private ImageView noPhotoImage = null;
        /**
         * Created once per holder and asked on each bind whether the entry's numeric ID is
         * clipped.
         */
        Clipping clipping = new Clipping(true);

        /**
         * Field initialisers run after super(), so itemView already holds the inflated layout; any
         * id missing from it leaves the field null, which is why readIcon and photoView are
         * null-checked later.
         */
        private LinearLayout cardView = itemView.findViewById(R.id.card_view);
        private TextView titleView = itemView.findViewById(R.id.articleTitle);
        public TextView dateView = itemView.findViewById(R.id.articleDate);
        private ImageView clippingIcon = itemView.findViewById(R.id.articleClipping);
        public TextView photoCountView = itemView.findViewById(R.id.articlePhotoCount);
        public TopCropImageView photoView = itemView.findViewById(R.id.articlePhoto);
        public ImageView readIcon = itemView.findViewById(R.id.articleRead);

        /**
         * Looks up the remaining views of the top-news layout; the clipping icon, title, date,
         * photo and read views come from the field initialisers.
         */
        public TopNewsHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.top_news_item, parent, false));

            dateText = itemView.findViewById(R.id.date);
            timeText = itemView.findViewById(R.id.time);
            titleLayout = itemView.findViewById(R.id.titleLayout);
            itemView.findViewById(R.id.view);
            headingLayout = itemView.findViewById(R.id.headingLayout);
            breakingsLayout = itemView.findViewById(R.id.breakings);
            breakingHead = itemView.findViewById(R.id.breaking_head);
            keyIcon = itemView.findViewById(R.id.key_icon);
            breakingNewsText = itemView.findViewById(R.id.tvBreakingNews);
            noPhotoImage = itemView.findViewById(R.id.ivNoPhotoTopNews);
        }

        /**
         * Both strings stay empty when the pickup id yields no date, so the labels then show only
         * "日" and "現在". The time format is 24-hour, e.g. 09:30 becomes "09:30現在".
         */
        void bindNews(TopNews topNews, int position) {
            Date date = topNews.getDateFromPickupId();
            SimpleDateFormat dayFormat = new SimpleDateFormat("MMMdd", Locale.JAPAN);
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.JAPAN);
            String time = "";
            String day = "";
            if (date != null) {
                time = timeFormat.format(date);
                day = dayFormat.format(date);
            }

            // Entries with news ID "1010" show a fixed drawable and hide the title and heading.
            // They show only the date and time, then return early, skipping the read, clipping,
            // photo and key-icon updates. The drawable is PNG-encoded and decoded again into a new
            // Bitmap with the same pixels.
            if ("1010".equals(topNews.getNewsID())) {
                BitmapDrawable drawable = (BitmapDrawable) TopNewsAdapter.getContext().getResources().getDrawable(R.drawable.no_photo_available_gallary);
                Bitmap bitmap = drawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                Bitmap compressedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                photoView.setImageBitmap(compressedBitmap);
                titleLayout.setVisibility(View.GONE);
                headingLayout.setVisibility(View.GONE);
                dateText.setText(day + "日");
                timeText.setText(time + "現在");
                timeText.setVisibility(View.VISIBLE);
                return;
            } else {
                // Restored here because a recycled holder may have hidden it while showing a
                // "1010" entry.
                titleLayout.setVisibility(View.VISIBLE);
            }

            // Layouts without a read icon show read state by greying the title instead.
            if (readIcon != null) {
                if (topNews.isRead()) {
                    readIcon.setVisibility(View.VISIBLE);
                } else {
                    readIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                int colorGray64_id = R.color.gray64;
                int colorText_id = R.color.colorText;
                int textColor_gray64 = 0;
                int textColor_colorText = 0;
                // ContextCompat is used from API 23 on and Resources.getColor below it; both give
                // the same resolved colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textColor_gray64 = ContextCompat.getColor(titleView.getContext(), colorGray64_id);
                    textColor_colorText = ContextCompat.getColor(titleView.getContext(), colorText_id);
                } else {
                    Resources res = titleView.getContext().getResources();
                    textColor_gray64 = res.getColor(colorGray64_id);
                    textColor_colorText = res.getColor(colorText_id);
                }

                if (topNews.isRead()) {
                    titleView.setTextColor(textColor_gray64);
                } else {
                    titleView.setTextColor(textColor_colorText);
                }
            }


            if (clipping.checkNewsIdOnClipTopNews(topNews.getNewsIdInt())) {
                clippingIcon.setVisibility(View.VISIBLE);
            } else {
                clippingIcon.setVisibility(View.INVISIBLE);
            }

            // The heading is hidden first on every bind, so only position 0 can show it. It
            // appears only when the first flash article from ArticleDao is not older than four
            // hours by WidgetUtils, and it takes that article's head as text. The query runs on
            // each bind of position 0.
            if (position != 0) {
                headingLayout.setVisibility(View.GONE);
            } else {
                headingLayout.setVisibility(View.GONE);
                ArticleDao asd = new ArticleDao();
                List<Article> flashNews = asd.getFlashArticle();
                if (flashNews != null && flashNews.size() > 0) {
                    Article article = flashNews.get(0);
                    if (article != null) {
                        Date datea = article.getDate();
                        if (!WidgetUtils.isOlderThanFourHours(datea)) {
                            headingLayout.setVisibility(View.VISIBLE);
                            breakingHead.setText(flashNews.get(0).getHead());

                        }
                    }
                }
            }

            dateText.setText(day + "日");
            timeText.setText(time + "現在");
            timeText.setVisibility(View.VISIBLE);


            titleView.setText(topNews.getHead());
            // The user's stored font-size setting is mapped through WidgetUtils to a text size, so
            // a settings change shows up on the next bind.
            int bodySize = WidgetUtils.getBodyTextSize(UserDao.getInstance().getFontSize());
            titleView.setTextSize(bodySize);

            // Glide decodes the thumbnail bytes and shows the placeholder while loading;
            // SIZE_ORIGINAL asks for the full decoded size rather than the view's size.
            if (photoView != null) {
                byte[] thumb = topNews.getImageThumb();
                RequestBuilder<Drawable> dao = Glide.with(photoView.getContext())
                        .load(thumb)
                        .placeholder(R.drawable.no_photo_available)
                        .override(Target.SIZE_ORIGINAL);
                dao.into(photoView);
            }
            // flg1 values "2", "3" and "4" each pick a key drawable, and any other value hides the
            // icon. A switch on a null String throws, so getFlg1 must not return null.
            switch (topNews.getFlg1()) {
                case "2":
                    keyIcon.setVisibility(View.VISIBLE);
                    keyIcon.setImageResource(R.drawable.non_member_key);
                    break;
                case "3":
                    keyIcon.setVisibility(View.VISIBLE);
                    keyIcon.setImageResource(R.drawable.free_key);
                    break;
                case "4":
                    keyIcon.setVisibility(View.VISIBLE);
                    keyIcon.setImageResource(R.drawable.member_key);
                    break;
                default:
                    keyIcon.setVisibility(View.GONE);
                    break;
            }

            dateView.setText(topNews.getDateCompact());
        }

        /**
         * Taps on both the card and the breaking-news strip go through this one handler. "1010"
         * entries and a null listener make the tap do nothing. Otherwise the tapped view is
         * disabled for 500 ms to swallow quick repeat taps, re-enabled by a Handler on the current
         * thread's looper, and the entry is passed to the listener's onItemLongClick. getNewsID
         * must not be null here.
         */
        public void setOnItemClick(final Object item, final TopCategoryFragment.ItemActionListener listener) {
            View.OnClickListener clickListener = v -> {
                if (listener != null) {
                    String id = ((TopNews) item).getNewsID();
                    if (id.equals("1010")) {
                        return;
                    }
                    v.setEnabled(false);
                    new Handler().postDelayed(() -> enableView(v), 500);
                    listener.onItemLongClick(v, item);
                }
            };
            cardView.setOnClickListener(clickListener);
            breakingsLayout.setOnClickListener(clickListener);
        }

        private static void enableView(View v) {
            v.setEnabled(true);
        }

        /**
         * For "1010" entries it returns false so the press is not consumed. Otherwise it calls
         * onItemClick and returns true, which consumes the press so no tap follows it. The
         * listener is not null-checked here, so it must be set before a long press can happen.
         */
        void setOnItemLongClick(final Object item, final TopCategoryFragment.ItemClickListener listener) {
            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String id = ((TopNews) item).getNewsID();
                    if (id.equals("1010")) {
                        return false;
                    }
                    listener.onItemClick(v, item);
                    // Redraws the card so its pressed state clears after the long press.
                    v.refreshDrawableState();
                    return true;
                }
            };
            cardView.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * =============================
     * 基本アイテムレイアウトView
     * =============================
     */
    public static class BasicArticleHolder extends RecyclerView.ViewHolder {

        private ImageView keyIcon = null;
        private CardView cardView = itemView.findViewById(R.id.card_view);
        private TextView titleView = itemView.findViewById(R.id.articleTitle);
        public TextView dateView = itemView.findViewById(R.id.articleDate);

        private ImageView clippingIcon = itemView.findViewById(R.id.articleClipping);
        public TextView photoCountView = itemView.findViewById(R.id.articlePhotoCount);
        public ImageView photoView = itemView.findViewById(R.id.articlePhoto);
        public ImageView readIcon = itemView.findViewById(R.id.articleRead);

        /**
         * The clipping icon, photo count and date start hidden; bindNews later sets the clipping
         * icon's visibility but never makes the date view visible.
         */
        public BasicArticleHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.category_item_basic, parent, false));

            keyIcon = itemView.findViewById(R.id.key_icon);
            clippingIcon.setVisibility(View.INVISIBLE);
            photoCountView.setVisibility(View.INVISIBLE);
            dateView.setVisibility(View.INVISIBLE);
        }

        /**
         * categoryId is only written to the debug log.
         */
        void bindNews(String categoryId, TopNews Topnews) {
            // On the "1010" path only the title is hidden; the read, clipping, photo-count, date
            // and key views keep whatever an earlier bind left.
            if ("1010".equals(Topnews.getNewsID())) {
                BitmapDrawable drawable = (BitmapDrawable) TopNewsAdapter.getContext().getResources().getDrawable(R.drawable.no_photo_available_gallary);
                Bitmap bitmap = drawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                Bitmap compressedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                photoView.setImageBitmap(compressedBitmap);
                titleView.setVisibility(View.GONE);
                return;
            }
            titleView.setVisibility(View.VISIBLE);
            if (readIcon != null) {
                if (Topnews.isRead()) {
                    readIcon.setVisibility(View.VISIBLE);
                } else {
                    readIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                int textColor_gray64 = 0;
                int textColor_colorText = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textColor_gray64 = ContextCompat.getColor(titleView.getContext(), R.color.gray64);
                    textColor_colorText = ContextCompat.getColor(titleView.getContext(), R.color.colorText);
                } else {
                    Resources res = titleView.getContext().getResources();
                    textColor_gray64 = res.getColor(R.color.gray64);
                    textColor_colorText = res.getColor(R.color.colorText);
                }
                if (Topnews.isRead()) {
                    titleView.setTextColor(textColor_gray64);
                } else {
                    titleView.setTextColor(textColor_colorText);
                }
            }
            // A new Clipping is created on every bind, unlike TopNewsHolder, which reuses one per
            // holder.
            Clipping clipping = new Clipping(true);

            if (clipping.checkNewsIdOnClipTopNews(Topnews.getNewsIdInt())) {
                clippingIcon.setVisibility(View.VISIBLE);
            } else {
                clippingIcon.setVisibility(View.INVISIBLE);
            }

            titleView.setText(Topnews.getHead());
            int bodySize = WidgetUtils.getBodyTextSize(UserDao.getInstance().getFontSize());
            titleView.setTextSize(bodySize);

            if (photoView != null) {
                byte[] thumb = Topnews.getImageThumb();
                RequestBuilder<Drawable> dao = Glide.with(photoView.getContext())
                        .load(thumb)
                        .placeholder(R.drawable.no_photo_available)
                        .override(Target.SIZE_ORIGINAL);
                dao.into(photoView);
            }

            // The count is the number of comma-separated entries, e.g. "a.jpg,b.jpg" gives "2".
            // The input "," splits to an empty array, so it takes the length-0 branch. The view is
            // set GONE in every branch, and getImages must not be null.
            if (photoCountView != null) {
                String imageList = Topnews.getImages();
                if (!imageList.isEmpty()) {
                    String[] images = imageList.split(",");
                    if (images.length > 0) {
                        photoCountView.setVisibility(View.GONE);
                        photoCountView.setText(String.valueOf(images.length));
                    } else {
                        photoCountView.setVisibility(View.GONE);
                    }
                } else {
                    photoCountView.setVisibility(View.GONE);
                }
            }
            dateView.setText(Topnews.getDateCompact());

            DebugLog.debug(DebugLog.getCallerLocation(), "mCategoryId=[" + categoryId + "]");

            // Uses the same flg1-to-key-icon mapping as TopNewsHolder.bindNews, so the two must be
            // changed together.
            switch (Topnews.getFlg1()) {
                case "2":
                    keyIcon.setVisibility(View.VISIBLE);
                    keyIcon.setImageResource(R.drawable.non_member_key);
                    break;
                case "3":
                    keyIcon.setVisibility(View.VISIBLE);
                    keyIcon.setImageResource(R.drawable.free_key);
                    break;
                case "4":
                    keyIcon.setVisibility(View.VISIBLE);
                    keyIcon.setImageResource(R.drawable.member_key);
                    break;
                default:
                    keyIcon.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Same tap rules as TopNewsHolder.setOnItemClick, but attached only to the card.
         */
        public void setOnItemClick(final Object item, final TopCategoryFragment.ItemActionListener listener) {
            View.OnClickListener clickListener = view -> {
                if (listener != null) {
                    String id = ((TopNews) item).getNewsID();
                    if (id.equals("1010")) {
                        return;
                    }
                    view.setEnabled(false);
                    new Handler().postDelayed(() -> enableView(view), 500);
                    listener.onItemLongClick(view, item);
                }
            };
            cardView.setOnClickListener(clickListener);
        }

        private static void enableView(View v) {
            v.setEnabled(true);
        }

        /**
         * Same long-press rules as TopNewsHolder.setOnItemLongClick, without the drawable-state
         * refresh.
         */
        void setOnItemLongClick(final Object item, final TopCategoryFragment.ItemClickListener listener) {
            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String id = ((TopNews) item).getNewsID();
                    if (id.equals("1010")) {
                        return false;
                    }
                    listener.onItemClick(v, item);
                    return true;
                }
            };
            cardView.setOnLongClickListener(longClickListener);
        }
    }
}
