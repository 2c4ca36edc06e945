/*
 * Adapter that shows top news articles in a RecyclerView, limited to those whose pickup ID matches
 * the one given to the constructor. The constructor filters the list once. onCreateViewHolder
 * inflates middle_news_item rows, and onBindViewHolder fills each row with title, read colour,
 * clipping mark, thumbnail, access-key badge and date. It also re-attaches the click and
 * long-click listeners set through the two setters. An article whose news ID is "1010" gets the
 * no_photo_available image, a hidden title and no click handling, and normal taps are blocked for
 * 500 ms after each accepted click.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.TopCategory;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import jp.norbeza.smartphone.fukuishimbun.model.Clipping;
import jp.norbeza.smartphone.fukuishimbun.model.TopNews;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.category.TopCategory.NewsListeners.OnItemClickListener;
import jp.norbeza.smartphone.fukuishimbun.ui.category.TopCategory.NewsListeners.OnItemLongClickListener;
import jp.norbeza.smartphone.fukuishimbun.widget.TopCropImageView;
import jp.norbeza.smartphone.fukuishimbun.widget.WidgetUtils;
import jp.co.kochinews.smartphone.R;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    /**
     * Replaced by the constructor with the filtered list, so it is null when the given list was
     * null or empty; onBindViewHolder and getItemCount both check for that.
     */
    public ArrayList<TopNews> newsList = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    private Context context;

    /**
     * The filter does not use context, so it can run before the field is set; the context is
     * needed later to load the placeholder drawable for "1010" items.
     */
    public NewsAdapter(ArrayList<TopNews> newsList,String pickupID,Context context) {
        this.context = null;
        this.newsList = filterByPickupId(newsList,pickupID);
        this.context = context;
    }
    /**
     * Keeps matching articles in their original order, e.g. pickup IDs "A","B","A" filtered by "A"
     * keep the first and third. A null or empty pickupID keeps nothing and returns an empty list,
     * while a null or empty input returns null instead.
     */
    private ArrayList<TopNews> filterByPickupId(ArrayList<TopNews> newsList,String pickupID) {
        ArrayList<TopNews> filteredList = new ArrayList<>();

        if (newsList != null && newsList.size() > 0) {
            for (int i = 0; i < newsList.size(); i++) {
                TopNews article = newsList.get(i);
                String articlePickupId = article.getPickupId();

                if (pickupID != null && !pickupID.equals("") && pickupID.equals(articlePickupId)) {
                    filteredList.add(article);
                }
            }
            return filteredList;
        } else {
            return null; // Return null if newsList is empty or null
        }
    }
    /**
     * Looks up the row's views once so binding does not repeat findViewById; container is never
     * looked up and stays null.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout cardView;
        private TextView titleText;
        private TextView dateText;
        private ImageView clippingIcon;
        public TopCropImageView photo;
        private ImageView readIcon;
        public TextView photoCountText;
        private ConstraintLayout container;
        private CardView titleCardView;
        public ImageView keyIcon;
        private ImageView noPhotoIcon;
        public NewsViewHolder(View itemView) {
            super(itemView);
            container = null;
            cardView = (LinearLayout)itemView.findViewById(R.id.card_view);
            titleText = (TextView)itemView.findViewById(R.id.articleTitle);
            dateText = (TextView)itemView.findViewById(R.id.articleDate);
            clippingIcon = (ImageView)itemView.findViewById(R.id.articleClipping);
            photo = (TopCropImageView) itemView.findViewById(R.id.articlePhoto);
            readIcon = (ImageView)itemView.findViewById(R.id.articleRead);
            photoCountText = (TextView) itemView.findViewById(R.id.articlePhotoCount);
            titleCardView = (CardView) itemView.findViewById(R.id.titleCardView);
            keyIcon = (ImageView) itemView.findViewById(R.id.key_icon);
            noPhotoIcon = (ImageView) itemView.findViewById(R.id.ivNoPhotoMidNews);
        }

        /**
         * The listener is told only for articles other than "1010". The view is disabled before
         * the callback, so further taps during the next 500 ms are not delivered. The Handler is
         * built on the calling thread's looper, which for a click callback is the main thread,
         * where re-enabling must happen.
         */
        private static void handleClick (OnItemClickListener clickListener, Object object,
                                         View view){
            if (clickListener != null) {
                if(((TopNews)object).getNewsID().equals("1010")){
                    return;
                }
                view.setEnabled(false);
                new Handler().postDelayed(() -> enableView(view), 500);
                clickListener.onItemClick(view, object);
            }
        }

        private static void enableView (View view){
            view.setEnabled(true);
        }

        /**
         * Called on every bind, so a recycled holder's listener is replaced and captures the
         * article now shown rather than the one bound before.
         */
        public void bindClickListener(Object object, OnItemClickListener clickListener) {
            View.OnClickListener mClickListener = view -> handleClick(clickListener, object, view);
            cardView.setOnClickListener(mClickListener);
        }

        /**
         * Returning false for "1010" leaves the long press unconsumed; otherwise it returns true
         * so no plain click follows the long press.
         */
        void bindLongClickListener(Object object, OnItemLongClickListener clickListener) {
            View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(((TopNews)object).getNewsID().equals("1010")){
                        return false;
                    }
                    clickListener.onItemLongClick(v, object);
                    return true	;
                }
            };

            cardView.setOnLongClickListener(mLongClickListener);
        }
    }



    @Override
    public void onBindViewHolder(NewsAdapter.NewsViewHolder holder, int position) {

        // Both guards matter because getItemCount reports 0 for a null list, yet the method may
        // still be reached with a stale position.
        if(newsList == null) {
            return;
        }
        if (newsList.size()<=0){
            return;
        }

        TopNews articleData = newsList.get(position);
        // Margins are applied before the article-type checks, so every row gets them, even rows
        // that return early below.
        applyMargin(holder.photo, position);

        if("1010".equals(articleData.getNewsID())){
            // The drawable is encoded to PNG at quality 100 and decoded again, which gives the
            // ImageView a new Bitmap instead of the resource's own; the title and its card are
            // hidden for this item only.
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.no_photo_available));
            Bitmap finalBmp = bitmapDrawable.getBitmap();

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            finalBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            Bitmap compressedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            holder.photo.setImageBitmap(compressedBitmap);
            holder.titleText.setVisibility(View.GONE);
            holder.titleCardView.setVisibility(View.GONE);

        }
        else {
            // Articles whose type is not 300 return here with only the margin applied, so a
            // recycled row keeps whatever the previous article left in its views.
            if(articleData.getArticleType()!=300){
                return;
            }
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleCardView.setVisibility(View.VISIBLE);
            int titleTextColor = 0;
            int titleTextColorRead = 0;
            int key_type = -1;

            // When the read icon exists, the icon is made invisible either way, and read articles
            // get the gray64 title colour. Without the icon, the title always gets colorText.
            if (holder.readIcon != null) {
            if (articleData.isRead()) {
                holder.readIcon.setVisibility(View.INVISIBLE);
                holder.readIcon.setVisibility(View.INVISIBLE);

                int isReadColor = ContextCompat.getColor(holder.titleText.getContext(), R.color.gray64);
                titleTextColor = ContextCompat.getColor(holder.titleText.getContext(), R.color.colorText);

                if(articleData.isRead()){
                    holder.titleText.setTextColor(isReadColor);
                }else {
                    holder.titleText.setTextColor(titleTextColor);
                }

            } else
                    holder.readIcon.setVisibility(View.INVISIBLE);


        }else{
                // ContextCompat.getColor resolves against the theme on API 23 and later, and the
                // older branch falls back to Resources.getColor for earlier devices.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                titleTextColorRead =
                        ContextCompat.getColor(holder.titleText.getContext(), R.color.gray64);
                titleTextColor =
                        ContextCompat.getColor(holder.titleText.getContext(), R.color.colorText);
            } else {
                Resources resources = holder.titleText.getContext().getResources();
                titleTextColorRead = resources.getColor(R.color.gray64);
                titleTextColor =   resources.getColor(R.color.colorText);
            }
                holder.titleText.setTextColor(titleTextColor);
        }

        Clipping clippingData = new Clipping(true);

        // A Clipping created with true is asked whether the article's integer news ID is among the
        // clipped top news, and the clip icon is shown only if so.
        if (clippingData.checkNewsIdOnClipTopNews(articleData.getNewsIdInt())) {
            holder.clippingIcon.setVisibility(View.VISIBLE);
        } else
            holder.clippingIcon.setVisibility(View.INVISIBLE);

        holder.titleText.setText(articleData.getHead());
        // The title size follows the font size stored by UserDao, mapped to a body text size by
        // WidgetUtils.
        int fontSize = WidgetUtils.getBodyTextSize(UserDao.getInstance().getFontSize());
        holder.titleText.setTextSize(fontSize);
            if (holder.photo != null) {
                byte[] imageThumb = articleData.getImageThumb();
                // Glide decodes the stored thumbnail bytes. The placeholder shows until loading
                // finishes, and override(Integer.MIN_VALUE) is Glide's original-size value, so the
                // image is not downscaled to the view.
                Glide.with(holder.photo.getContext()).load(imageThumb).placeholder(R.drawable.no_photo_available).override(Integer.MIN_VALUE).into(holder.photo);
            }

            if (holder.photoCountText != null) {
                // The image list is comma-separated, e.g. "a.jpg,b.jpg" splits into 2 entries and
                // writes "2" into the count text.
                String images = articleData.getImages();
                if (!images.isEmpty()) {
                    String[] imageUrlsArray = images.split(",");
                    if(imageUrlsArray.length>0){
                        holder.photoCountText.setVisibility(View.GONE);
                        holder.photoCountText.setText(String.valueOf(imageUrlsArray.length));
                    }else {
                        holder.photoCountText.setVisibility(View.GONE);
                    }
                }else {
                    holder.photoCountText.setVisibility(View.GONE);
                }

            }

        // flg1 picks the access badge: "2" shows non_member_key, "3" free_key, "4" member_key, and
        // any other value leaves key_type at -1, which hides the icon.
        String badge = articleData.getFlg1();

        switch (badge) {
            case "2":
                key_type = 2;
                break;
            case "3":
                key_type = 3;
                break;
            case "4":
                key_type = 4;
                break;
        }

            switch (key_type) {
                case 2:
                    holder.keyIcon.setVisibility(View.VISIBLE);
                    holder.keyIcon.setImageResource(R.drawable.non_member_key);
                    break;
                case 3:
                    holder.keyIcon.setVisibility(View.VISIBLE);
                    holder.keyIcon.setImageResource(R.drawable.free_key);
                    break;
                case 4:
                    holder.keyIcon.setVisibility(View.VISIBLE);
                    holder.keyIcon.setImageResource(R.drawable.member_key);
                    break;
                default:
                    holder.keyIcon.setVisibility(View.INVISIBLE);
                    break;
            }
        // Listeners are re-bound last, so they capture this article even when the holder is
        // recycled.
        holder.dateText.setText(articleData.getDateCompact());

        holder.bindClickListener(articleData, itemClickListener);
        holder.bindLongClickListener(articleData, itemLongClickListener);
    }}

    /**
     * Inflating with the parent gives the row the parent's layout params; attachToRoot is false
     * because RecyclerView adds the row itself.
     */
    @Override
    public NewsAdapter.NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.middle_news_item, viewGroup, false);
        return new NewsAdapter.NewsViewHolder(rowView);
    }


    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // The filtered list is null when no news was given
        return newsList == null ? 0 : newsList.size();
    }

    public void setOnItemLongClickListener(final OnItemLongClickListener itemClickListener) {
        this.itemLongClickListener = itemClickListener;
    }
    /**
     * The existing layout params are copied into RelativeLayout params. The last row gets a start
     * margin and every other row an end margin, each 5 pixels because these setters take pixels.
     * With three articles, positions 0 and 1 get the end margin and position 2 the start margin.
     * The caller has already ensured newsList is not null.
     */
    private void applyMargin(TopCropImageView photoContainer, int position) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(photoContainer.getLayoutParams());
        if (position == (newsList.size()-1)) {
            params.setMarginStart(5);
        } else {
            params.setMarginEnd(5);
        }
        photoContainer.setLayoutParams(params);
    }
}
