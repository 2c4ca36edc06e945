/*
 * Feeds a RecyclerView from a list of items, choosing a header, article or ad holder for each
 * position and binding that holder to the item stored there. getItemViewType picks the type from
 * the category id and the position. onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder casts both the holder and the list element to the types that view type implies.
 * The category id, paid flag and listeners live on the adapter and are read again on every bind.
 * After layout, each article card posts its measured height back into the adapter.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import jp.norbeza.smartphone.fukuishimbun.model.Advertise;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.Clipping;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.WidgetUtils;
import jp.co.kochinews.smartphone.R;

public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The three type values must stay distinct, because onCreateViewHolder and onBindViewHolder
     * both branch on them.
     */
    private static final int VIEW_TYPE_HEADER = 0; //ヘッダーだけ便宜上を0にしてる
    private static final int VIEW_TYPE_ARTICLE = 1;
    private static final int VIEW_TYPE_AD = 2;

    private static final int UNUSED_VIEW_TYPE = 5;

    public static Context context;

    /**
     * The constructor stores the caller's list itself rather than a copy. The caller must
     * therefore notify the adapter after changing that list, or getItemCount and the bound views
     * fall out of step.
     */
    private ArrayList<Object> items = new ArrayList<>();

    private CategoryArticleFragment.OnItemClickListener itemClickListener;
    private CategoryArticleFragment.OnCardClickListener cardClickListener; //ロングクリック
    private CategoryArticleFragment.OnAdBindListener adBindListener; //広告
    private String categoryId = "";

    private boolean paid = false;
    private boolean bound;

    /**
     * Holds the height of whichever article card last finished layout after a bind, so it follows
     * the most recent bind rather than any fixed position.
     */
    private int cardHeight; //Cardviewの高さ


    /**
     * The raw list's elements must match the view type at their position: an Article at article
     * positions and an Advertise at ad positions. Otherwise the casts in onBindViewHolder throw
     * ClassCastException.
     */
    public ArticleAdapter(ArrayList items, boolean paid) {
        this.items = items;
        this.paid = paid;
    }

    /**
     * Runs from a Runnable posted to the card view, so getHeight is read after the layout pass and
     * not as the 0 of a freshly inflated view. The holder passed in must be an ArticleViewHolder.
     */
    private void recordCardHeight(RecyclerView.ViewHolder holder){
        cardHeight = ArticleViewHolder.getCardView((ArticleViewHolder) holder).getHeight();
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setOnAdBindListener(CategoryArticleFragment.OnAdBindListener adBindListener) {
        this.adBindListener = adBindListener;
    }

    public void setOnItemClickListener(CategoryArticleFragment.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position){
        DebugLog.debug(DebugLog.getCallerLocation(), "**** getItemViewType ****");
        DebugLog.debug(DebugLog.getCallerLocation(),  "mCategoryId=[" + categoryId + "] / [41000000]");
        if (categoryId.equals("41000000")) {
            if (position == 0) {
                return VIEW_TYPE_HEADER;
            } else {
                return VIEW_TYPE_ARTICLE;
            }
        }
        return VIEW_TYPE_ARTICLE;
    }

    public void setOnCardClickListener(CategoryArticleFragment.OnCardClickListener listener){
        this.cardClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        this.bound = false;

        // The type is recomputed here from position and categoryId, the same inputs
        // onCreateViewHolder saw. The holder cast holds only while categoryId is not changed
        // between creating and binding a holder.
        int type = getItemViewType(position);
        switch (type) {
            case VIEW_TYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.bind();
                break;

            case VIEW_TYPE_ARTICLE:
                // A null element logs and returns early, so a recycled holder keeps showing
                // whatever it was last bound to.
                Article article = (Article) items.get(position);
                if (article == null) {
                    DebugLog.debug(DebugLog.getCallerLocation(),  "article is null");
                    return;
                }
                ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
                // Both listeners are set again on every bind, so a recycled card always acts on
                // the article now at this position rather than the one it showed before.
                articleViewHolder.setClickListener(article, itemClickListener);

                articleViewHolder.setLongClickListener(article, cardClickListener);
                articleViewHolder.bind(categoryId, article, paid);
                //Cardviewの縦サイズを記憶する
                articleViewHolder.getCardView((ArticleViewHolder) holder).post(() -> recordCardHeight(holder));
                break;

            case VIEW_TYPE_AD: //広告
                // The listener receives the Advertise, the holder's ad container and the holder's
                // adapter position, and fills the container itself.
                Advertise advertise = (Advertise) items.get(position);
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                adViewHolder.bind(advertise, adBindListener);
                break;

            default:
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // Any view type other than header or ad, including unknown values, gets an article holder.
        if (viewType == VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }
        if (viewType == VIEW_TYPE_AD) {
            return new AdViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }
        return new ArticleViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

        /**
     * カスタムViewHolderクラス ヘッダー用ViewHolder
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public ImageView headerBanner;

        public HeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
            // attachToRoot is false because RecyclerView attaches item views itself; parent is
            // passed only so the layout parameters resolve.
            super(inflater.inflate(R.layout.category_item_gokutora_header, parent, false));
            headerBanner = itemView.findViewById(R.id.headerBanner);
        }

        public void bind(){
        }
    }

    /**
     * カスタムViewHolderクラス 広告用ViewHolder
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout adContainer;

        public AdViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.adview_item, parent, false));
            adContainer = itemView.findViewById(R.id.my_template);
        }

        public void bind(Advertise advertise, CategoryArticleFragment.OnAdBindListener adBindListener){
            FrameLayout parent = itemView.findViewById(R.id.my_template);
            // getBindingAdapterPosition can return RecyclerView.NO_POSITION (-1) if the holder is
            // not bound to a position at the time of the call.
            adBindListener.onAdBind((Advertise) advertise, parent, this.getBindingAdapterPosition());
        }

    }

    /***
     * カスタムViewHolderクラス Article用ViewHolder
     */
    public static class ArticleViewHolder extends RecyclerView.ViewHolder {

        private CardView card;
        private TextView title;
        public ImageView unusedImage;
        public TextView unusedText;
        public TextView date;
        private ImageView clipping;
        public ImageView photoImage;
        public TextView body;
        public TextView photoCount;
        public ImageView photo;
        public ImageView readIcon;

        private ImageView keyIcon = null;

        /**
         * Inflates the basic article card and looks up its child views once. Each lookup may
         * return null if the layout lacks that id, which is why bind null-checks readIcon, photo,
         * photoImage, body and keyIcon.
         */
        public ArticleViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.category_item_basic, parent, false));

            card = itemView.findViewById(R.id.card_view);
            keyIcon = itemView.findViewById(R.id.key_icon);
            title = itemView.findViewById(R.id.articleTitle);
            date = itemView.findViewById(R.id.articleDate);

            clipping = itemView.findViewById(R.id.articleClipping);

            photoImage = itemView.findViewById(R.id.articlePhotoImage);
            body = itemView.findViewById(R.id.articleBody);
            photoCount = itemView.findViewById(R.id.articlePhotoCount);
            photo = itemView.findViewById(R.id.articlePhoto);
            readIcon = itemView.findViewById(R.id.articleRead);

            // photoCount is hidden once here, and bind never changes its visibility.
            photoCount.setVisibility(View.INVISIBLE);
        }

        private static void enableView(View v) {
            v.setEnabled(true);
        }

        /**
         * Disables the tapped view for 500 ms so repeated taps do not fire the listener twice,
         * then re-enables it through a Handler on the calling thread's looper. With a null
         * listener nothing happens and the view stays enabled.
         */
        private static void handleClick(CategoryArticleFragment.OnItemClickListener clickListener, Object item, View widgetView) {
            if (clickListener != null) {
                widgetView.setEnabled(false);
                new Handler().postDelayed(() -> enableView(widgetView), 500);
                clickListener.onItemClick(widgetView, item);
            }
        }


        /**
         * Static accessor for the private card, used by the adapter to post the height
         * measurement.
         */
        static CardView getCardView(ArticleViewHolder holder){
            return holder.card;
        }

        /**
         * Applies the read state, clip marker, title, font size, thumbnails and date, then hides
         * body and keyIcon. The paid and mCategoryId arguments only reach the debug log, and every
         * visibility is set explicitly on each call, so a recycled holder carries no state over
         * from a previous article.
         */
        void bind(String mCategoryId, Article article, boolean paid) {
            // Layouts with a read icon show the read state through that icon. Layouts without one
            // show it through the text color: gray64 for read and colorText for unread.
            if (readIcon != null){
                if (article.isRead()) {
                    readIcon.setVisibility(View.VISIBLE);
                } else {
                    readIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                int read_color;
                int unread_color;
                // ContextCompat.getColor is used from API 23; older versions fall back to
                // Resources.getColor, which takes no theme.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    read_color = ContextCompat.getColor(title.getContext(), R.color.gray64);
                    unread_color = ContextCompat.getColor(title.getContext(), R.color.colorText);
                } else {
                    Resources resources = title.getContext().getResources();
                    read_color = resources.getColor(R.color.gray64);
                    unread_color = resources.getColor(R.color.colorText);
                }

                if (article.isRead()) {
                    title.setTextColor(read_color);
                    this.body.setTextColor(read_color);
                } else {
                    title.setTextColor(unread_color);
                    body.setTextColor(unread_color);
                }
            }

            // A new Clipping is created on every bind, and checkNewsIdOnClip decides from the
            // article's numeric news id whether the clip marker shows.
            Clipping clip = new Clipping();
            if (clip.checkNewsIdOnClip(article.getNewsIdInt())){
                // クリップ済みの場合
                this.clipping.setVisibility(View.VISIBLE);
            } else {
                // 未クリップの場合
                this.clipping.setVisibility(View.INVISIBLE);
            }

            title.setText(article.getHead());

            UserDao mUdao = UserDao.getInstance();
            // The stored font-size setting is mapped through WidgetUtils.getBodyTextSize to an
            // actual text size for the title.
            int fontSize = mUdao.getFontSize();
            int fontSizeInt = WidgetUtils.getBodyTextSize(fontSize);
            this.title.setTextSize(fontSizeInt);

            if (this.photo != null){
                byte[] bytes = article.getImageThumb();
                // A null or zero-length thumbnail collapses the view with GONE so it takes no
                // space; otherwise Glide decodes the bytes at original size, showing
                // no_photo_available until the image loads.
                if (bytes != null && bytes.length != 0){
                    //サムネイル画像表示
                    photo.setVisibility(View.VISIBLE);
                    Glide.with(itemView.getContext())
                            .load(bytes)
                            .placeholder(R.drawable.no_photo_available)
                            .override(Target.SIZE_ORIGINAL)
                            .into(photo);
                } else {
                    //非表示
                    photo.setVisibility(View.GONE);
                }
            }
            if (this.photoImage != null){
                // photoImage is filled from the same thumbnail bytes as photo, so a layout that
                // has both views shows the image twice.
                byte[] bytes = article.getImageThumb();
                if (bytes != null && !(bytes.length == 0)){
                    //サムネイル画像表示
                    photoImage.setVisibility(View.VISIBLE);
                    Glide.with(itemView.getContext())
                            .load(bytes)
                            .placeholder(R.drawable.no_photo_available)
                            .override(Target.SIZE_ORIGINAL)
                            .into(photoImage);
                } else {
                    //非表示
                    photoImage.setVisibility(View.GONE);
                }
            }

            DebugLog.debug(DebugLog.getCallerLocation(),  "mArticle.getDateCompact()=[" + article.getDiffDate() + "]");

            date.setText(article.getDateJapan());
            DebugLog.debug(DebugLog.getCallerLocation(),  "mCategoryId=[" + mCategoryId + "]");
            DebugLog.debug(DebugLog.getCallerLocation(),  "mArticle.getCategory()=[" + article.getCategory() + "]");

            // The body is always hidden in this holder, whatever the paid flag.
            if (body != null){
                body.setVisibility(View.GONE);
            }

            if (keyIcon != null){
                keyIcon.setVisibility(View.GONE);

            }
        }

        /**
         * The listener goes on the card rather than on itemView, so only taps inside the card
         * trigger it.
         */
        public void setClickListener(Object item, CategoryArticleFragment.OnItemClickListener clickListener) {
            View.OnClickListener listener = v -> handleClick(clickListener, item, v);


            card.setOnClickListener(listener);
        }

        /**
         * Returning true consumes the long press, so Android does not follow it with an ordinary
         * click on the card.
         */
        void setLongClickListener(Object item, CategoryArticleFragment.OnCardClickListener clickListener){
            View.OnLongClickListener listener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickListener.onCardClick(v, item);
                    return true;
                }

            };

            card.setOnLongClickListener(listener);

        }

    }

}
