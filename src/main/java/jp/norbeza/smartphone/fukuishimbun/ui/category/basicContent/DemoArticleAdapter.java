/*
 * A RecyclerView adapter over a SampleArticle list in which getItemViewType gives every position
 * the article type. As a result, onCreateViewHolder builds a DemoArticleViewHolder for each row
 * and onBindViewHolder binds it to the article at that index. Each holder reads the stored paid
 * flag from AppPreferences once, when it is created, and uses it on every bind to decide whether
 * the article body is shown. The adapter keeps the caller's list itself, so the caller must call a
 * notify method after changing it.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent;

import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import jp.norbeza.smartphone.fukuishimbun.model.Clipping;
import jp.norbeza.smartphone.fukuishimbun.model.SampleArticle;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.WidgetUtils;
import jp.co.kochinews.smartphone.R;

public class DemoArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ARTICLE = 1;

    /**
     * Holds the caller's list rather than a copy; CategoryArticleFragment2 relies on this when it
     * updates an element and calls notifyItemChanged.
     */
    private ArrayList<SampleArticle> articles = new ArrayList<>();

    private CategoryArticleFragment.OnItemClickListener itemClickListener;
    private CategoryArticleFragment.OnCardClickListener cardClickListener; //ロングクリック
    private String categoryId = "";

    private boolean paid = false;


    /**
     * Elements of the raw list must be SampleArticle; anything else throws ClassCastException when
     * onBindViewHolder reads it.
     */
    public DemoArticleAdapter(ArrayList articles, boolean paid) {
        this.articles = articles;
        this.paid = paid;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setItemClickListener(CategoryArticleFragment.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public int getItemViewType(int position){
        DebugLog.debug(DebugLog.getCallerLocation(), "**** getItemViewType ****");
        // Always returns the article type, so header holders are not created for this adapter.
        return VIEW_TYPE_ARTICLE;
    }

    public void setCardClickListener(CategoryArticleFragment.OnCardClickListener listener){
        this.cardClickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        int type = getItemViewType(position);
        switch (type) {
            case VIEW_TYPE_HEADER:
                DemoHeaderViewHolder headerViewHolder = (DemoHeaderViewHolder) holder;
                headerViewHolder.bind();
                break;

            case VIEW_TYPE_ARTICLE:
                SampleArticle article = articles.get(position);
                // A null element returns before binding, leaving a recycled holder with its
                // previous article's content.
                if (article == null) {
                    DebugLog.debug(DebugLog.getCallerLocation(),  "article is null");
                    return;
                }
                DemoArticleViewHolder demoArticleViewHolder = (DemoArticleViewHolder) holder;

                // The paid value passed here does not decide whether the body shows; the holder's
                // own paidFlag does.
                demoArticleViewHolder.bind(categoryId, article, paid);
                break;
            default:
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        if (viewType == VIEW_TYPE_HEADER) {
            return new DemoHeaderViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }
        return new DemoArticleViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    /**
     * カスタムViewHolderクラス
     * ヘッダー用ViewHolder
     */
    public static class DemoHeaderViewHolder extends RecyclerView.ViewHolder {

        public ImageView headerBanner;

        public DemoHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.category_item_gokutora_header, parent, false));
            headerBanner = itemView.findViewById(R.id.headerBanner);
        }

        public void bind(){
        }
    }

    /***
     * カスタムViewHolderクラス
     * Article用ViewHolder
     */
    public static class DemoArticleViewHolder extends RecyclerView.ViewHolder {

        /**
         * Read from AppPreferences in the constructor only. A holder created before the preference
         * changes keeps the old value until RecyclerView creates new holders.
         */
        private boolean paidFlag = false;

        private CardView card;
        private TextView title;
        public ImageView extraImage;
        public TextView extraText;
        public TextView date;
        private ImageView clipping;
        public ImageView photoImage;
        public TextView body;
        public TextView photoCount;
        public ImageView photo;
        public ImageView readIcon;


        /**
         * Inflates the demo card layout and looks up its views; photoCount is hidden once and
         * never shown by bind.
         */
        public DemoArticleViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.category_item_basic_demo, parent, false));


            AppPreferences prefs = AppPreferences.getInstance();
            this.paidFlag = prefs.isPaidFlag();


            card = itemView.findViewById(R.id.card_view);
            title = itemView.findViewById(R.id.articleTitle);
            date = itemView.findViewById(R.id.articleDate);
            clipping = itemView.findViewById(R.id.articleClipping);
            photoImage = itemView.findViewById(R.id.articlePhotoImage);
            body = itemView.findViewById(R.id.articleBody);
            photoCount = itemView.findViewById(R.id.articlePhotoCount);
            photo = itemView.findViewById(R.id.articlePhoto);
            readIcon = itemView.findViewById(R.id.articleRead);

            photoCount.setVisibility(View.INVISIBLE);

            if (paidFlag) {
                body = itemView.findViewById(R.id.articleBody);
            }
        }

        /**
         * Follows the same steps as the basic article holder: read state, clip marker, title, font
         * size, thumbnails and date. It differs only at the end, where the body is hidden first
         * and then, if paidFlag is set, shown with the article body text.
         */
        void bind(String mCategoryId, SampleArticle article, boolean paid) {
            // With a read icon, the read state is shown by that icon; without one, it is shown by
            // the title and body text color, gray64 for read and colorText for unread.
            if (readIcon != null){
                if (article.isRead()) {
                    readIcon.setVisibility(View.VISIBLE);
                } else {
                    readIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                int read_color;
                int unread_color;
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

            Clipping clip = new Clipping();
            if (clip.checkNewsIdOnClip(article.getNewsIdInt())){
                // クリップ済みの場合
                this.clipping.setVisibility(View.VISIBLE);
            } else {
                // 未クリップの場合
                this.clipping.setVisibility(View.INVISIBLE);
            }

            title.setText(article.getHead());

            // One stored font-size setting drives two sizes: getBodyTextSize for the title here
            // and getCaptionTextSize for the body text further down.
            UserDao mUdao = UserDao.getInstance();
            int fontSize = mUdao.getFontSize();
            int fontSizeInt = WidgetUtils.getBodyTextSize(fontSize);
            this.title.setTextSize(fontSizeInt);


            if (this.photo != null){
                byte[] bytes = article.getImageThumb();
                // This path accepts a null thumbnail and hides the photo. The photoImage path
                // below does the same.
                if (bytes != null && !(bytes.length == 0)){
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
                byte[] bytes = article.getImageThumb();
                // photoImage uses the same bytes and the same null-or-empty rule as photo,
                // collapsing with GONE when there is no thumbnail.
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

            // Hiding the body first means a holder whose paidFlag is false always ends with the
            // body hidden, whatever its earlier state.
            if (body != null){
                body.setVisibility(View.GONE);
            }

            // For paid holders the body is made visible and given the article's body text at the
            // caption size for the stored font setting.
            if (paidFlag) {
                //有料会員？
                if (body != null){
                    body.setVisibility(View.VISIBLE);
                    body.setText(article.getBody());

                    int fontSizeInt2 = WidgetUtils.getCaptionTextSize(fontSize);
                    this.body.setTextSize(fontSizeInt2);
                }
            }
        }

    }
}
