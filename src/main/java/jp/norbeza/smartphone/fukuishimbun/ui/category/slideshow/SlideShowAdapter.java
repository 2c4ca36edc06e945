/*
 * Binds a mixed list of ShimenHeader entries and SlideShow items to a RecyclerView, choosing a
 * header, top or normal view type for each position. A header shows either a banner drawable or a
 * title row. A slide item shows a Base64-decoded thumbnail and a background colour chosen from its
 * top flag and the category. Its card forwards clicks to the fragment's listener, and the card is
 * disabled for 500 ms after each tap. The list is held by reference; updateData swaps it without
 * notifying the RecyclerView, so the caller must refresh the view.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.constant.AppConstants;
import jp.norbeza.smartphone.fukuishimbun.model.SlideShow;
import jp.norbeza.smartphone.fukuishimbun.ui.category.shimen.ShimenHeader;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.TopCropImageView;
import jp.co.kochinews.smartphone.R;

public class SlideShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    // CellView Type
    protected static final int TYPE_HEADER = -1;
    protected static final int TYPE_TOP = 1;
    protected static final int TYPE_ITEM = 2;

    /**
     * Holds the caller's list by reference, so changes the caller makes show up on the next
     * rebind.
     */
    private List<Object> items;
    private String categoryName = "";
    private SlideShowFragment.OnItemClickListener itemClickListener;

    public SlideShowAdapter(List list, String categoryName) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** ContentAdapter ****");
        this.items = list;
        this.categoryName = categoryName;
    }

    public void setOnRecycleViewClickListener(SlideShowFragment.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Replaces the list and category only. The caller must call a notify method for the
     * RecyclerView to redraw.
     */
    public void updateData(ArrayList list, String categoryName) {
        this.items = list;
        this.categoryName = categoryName;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public ImageView headerBanner;
        public RelativeLayout headerView;
        public TextView titleText;
        public HeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.slide_header, parent, false));
            this.headerBanner = itemView.findViewById(R.id.headerBanner);
            this.headerView = itemView.findViewById(R.id.headerView);
            this.titleText = itemView.findViewById(R.id.titleTxt);
        }
        /**
         * A banner header hides the title and shows the drawable. Otherwise only the title text is
         * visible.
         */
        public void bind(ShimenHeader header) {

            titleText.setText(header.title);
            Drawable background = null;

            // Above API 19, ContextCompat loads the drawable. Otherwise the older
            // Resources.getDrawable call is used.
            if (Build.VERSION.SDK_INT > 19) {
                background = ContextCompat.getDrawable(headerView.getContext(), R.drawable.dkan_classic);
            } else {
                background = headerView.getContext().getResources().getDrawable(R.drawable.dkan_classic);
            }

            if (header.hasBanner) {
                titleText.setVisibility(View.GONE);
                headerBanner.setVisibility(View.VISIBLE);
                headerBanner.setImageDrawable(background);
            } else {
                titleText.setVisibility(View.VISIBLE);
                headerBanner.setVisibility(View.GONE);
            }
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public LinearLayout backView;
        public TopCropImageView photoImage;
        public TextView titleText;
        public TextView subTitleText;
        public ItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.slide_item, parent, false));
            this.cardView = itemView.findViewById(R.id.card_view);
            this.backView = itemView.findViewById(R.id.shimenBackView);
            this.photoImage = itemView.findViewById(R.id.articlePhotoImage);
            this.titleText = itemView.findViewById(R.id.articleTitle);
            this.subTitleText = itemView.findViewById(R.id.articleSubTitle);
        }

        public void bind(SlideShow slideShow, String category) {

            // BitmapFactory returns null for bytes it cannot decode, which clears the image.
            if (slideShow.getSlideThumbnail() != null) {
                byte[] thumbnail = Base64.decode(slideShow.getSlideThumbnail(), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
                photoImage.setImageBitmap(bitmap);
            }

            int color = 0;

            // 対象カテゴリの場合はラベル色と日付・媒体名を設定
            if (Arrays.asList(AppConstants.PURCHASE_CODES_ARRAY).contains(category) ? true : false) {
                color = R.color.shimenLabel;
                titleText.setText(slideShow.getSlideShowDateFormat());
                subTitleText.setText(slideShow.getSlideMediaName());
            }

            int target;
            // For example, in a purchase category a top item gets the shimenLabel colour and a
            // normal item gets clearGray64.
            if (slideShow.isTop()) {
                target = color;
            } else {
                target = R.color.clearGray64;
            }

            // The resource id in target is resolved to an actual colour value here, with the same
            // API-level split as for drawables.
            if (Build.VERSION.SDK_INT > 19) {
                color = ContextCompat.getColor(backView.getContext(), target);
            } else {
                color = backView.getContext().getResources().getColor(target);
            }
            backView.setBackgroundColor(color);
        }

        /**
         * Installs a new listener on each bind, replacing the one a recycled holder had. When last
         * is null, taps do nothing.
         */
        public void setClickListener(final Object item, final SlideShowFragment.OnItemClickListener last) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (last != null) {
                        // The card is disabled for 500 ms to absorb a double tap. The Handler
                        // posts to the looper of the thread handling the click.
                        v.setEnabled(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 500);
                        last.onItemClick(v, item);
                    }
                }
            };
            cardView.setOnClickListener(listener);
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a ShimenHeader is cast to SlideShow, so the list may hold only
        // those two types.
        Object item = items.get(position);
        if (item instanceof ShimenHeader) {
            return TYPE_HEADER;
        } else {
            return ((SlideShow) item).isTop() ? TYPE_TOP : TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DebugLog.debug(DebugLog.getCallerLocation(), "**** onBindViewHolder ****");
        DebugLog.debug(DebugLog.getCallerLocation(), "--------------------------------------------------------------");
        DebugLog.debug(DebugLog.getCallerLocation(), "position=[" + position + "]");

        // TOP and normal items share one branch. Only the background colour set in bind tells them
        // apart.
        switch (getItemViewType(position)) {

            case TYPE_HEADER:
                DebugLog.debug(DebugLog.getCallerLocation(), "ヘッダーを表示");
                ShimenHeader header = (ShimenHeader) items.get(position);
                ((HeaderViewHolder) holder).bind(header);
                break;
            case TYPE_TOP:
            case TYPE_ITEM:
                SlideShow slideShow;

                slideShow = (SlideShow) items.get(position);
                if (slideShow == null) {
                    DebugLog.debug(DebugLog.getCallerLocation(), "slide is null");
                    return;
                }

                ItemViewHolder sHolder = (ItemViewHolder) holder;

                // クリックイベント指定
                sHolder.setClickListener(slideShow, itemClickListener);

                // 取得しているスライドショーデータを展開
                sHolder.bind(slideShow, categoryName);

                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only headers get a HeaderViewHolder. Both slide types use ItemViewHolder.
        if (viewType == TYPE_HEADER) {
            return (new HeaderViewHolder(LayoutInflater.from(parent.getContext()), parent));
        } else {
            return (new ItemViewHolder(LayoutInflater.from(parent.getContext()), parent));
        }
    }
}
