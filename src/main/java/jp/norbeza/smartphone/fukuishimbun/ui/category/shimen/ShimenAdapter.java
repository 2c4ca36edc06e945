/*
 * RecyclerView adapter for a mixed list of ShimenHeader and Shimen entries. getItemViewType maps
 * each entry to the header, top or normal type. onCreateViewHolder inflates the header layout for
 * headers and one shared item layout for the other two types. onBindViewHolder casts the entry and
 * fills the holder. Item cards take their text, padding and color from the adapter's categoryCode
 * and the entry's isTop flag, and a tap reaches the listener with a 500 ms guard against repeated
 * taps.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.shimen;

import android.content.res.Resources;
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
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.Shimen;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.TopCropImageView;
import jp.co.kochinews.smartphone.R;

public class ShimenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only TYPE_HEADER gets its own layout; TYPE_TOP and TYPE_NORMAL share ItemViewHolder and
     * differ only in the background color chosen in bindItem.
     */
    protected static final int TYPE_HEADER = -1;
    protected static final int TYPE_TOP = 1;
    protected static final int TYPE_NORMAL = 2;

    private List<Object> items;
    /**
     * Applies to every item row at once; the card layout changes when it equals "81000000".
     */
    private String categoryCode = "";

    /**
     * May be null; taps are then ignored and the card is not disabled.
     */
    private ShimenListFragment.OnItemClickListener listener;

    public ShimenAdapter(List _items, String _categoryCode) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** ContentAdapter ****");
        // The list is kept by reference, so changes the caller makes to it show up here once the
        // adapter is notified.
        items = _items;
        categoryCode = _categoryCode;
    }

    public void setListener(ShimenListFragment.OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only replaces the references. Nothing is notified here, so the rows refresh only when the
     * caller notifies the adapter.
     */
    public void updateItems(ArrayList _items,String _categoryCode) {
        items = _items;
        categoryCode = _categoryCode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a ShimenHeader is cast to Shimen, so an entry of another type
        // throws ClassCastException here.
        Object item = items.get(position);
        if (item instanceof ShimenHeader) {
            return TYPE_HEADER;
        } else if (((Shimen) item).isTop()) {
            return TYPE_TOP; //１
        } else {
            return TYPE_NORMAL; //２
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onBindViewHolder ****");
        DebugLog.debug(DebugLog.getCallerLocation(), "--------------------------------------------------------------");
        DebugLog.debug(DebugLog.getCallerLocation(), "position=[" + position + "]");
        // The type is recomputed from the entry and must match the one used to create the holder,
        // or the cast below fails.
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            DebugLog.debug(DebugLog.getCallerLocation(), "ヘッダーを表示");
            ShimenHeader shimen = (ShimenHeader) items.get(position);
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.bindHeader(shimen);
        } else if(viewType == TYPE_TOP || viewType == TYPE_NORMAL) {
            Shimen shimen = (Shimen) items.get(position);
            if (shimen == null) {
                DebugLog.debug(DebugLog.getCallerLocation(), "shimen is null");
                return;
            }
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Set on every bind, so a recycled holder always reports its current entry when
            // tapped.
            itemViewHolder.setClickListener(shimen, listener);
            itemViewHolder.bindItem(shimen, categoryCode);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type other than TYPE_HEADER gets an ItemViewHolder.
        if(viewType == TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()),parent);
        }else {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }
    }

    /**
     * CardViewで表示する紙面の要素を保持する。
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public LinearLayout backView;
        public TopCropImageView photo;
        public TextView titleText;
        public TextView subTitleText;
        /**
         * Read once from the inflated layout, so the "81000000" branch can restore the original
         * padding on a recycled holder that the other branch set to 0/30.
         */
        private final int titlePaddingLeft, titlePaddingTop, titlePaddingRight, titlePaddingBottom;

        public ItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.shimen_item, parent, false));
            cardView = itemView.findViewById(R.id.card_view);
            backView = itemView.findViewById(R.id.shimenBackView);
            photo = itemView.findViewById(R.id.articlePhotoImage);
            titleText = itemView.findViewById(R.id.articleTitle);
            subTitleText = itemView.findViewById(R.id.articleSubTitle);
            titlePaddingLeft = titleText.getPaddingLeft();
            titlePaddingTop = titleText.getPaddingTop();
            titlePaddingRight = titleText.getPaddingRight();
            titlePaddingBottom = titleText.getPaddingBottom();
        }

        /**
         * 要素を設定する。
         */
        public void bindItem(Shimen appItem, String categoryCode) {
            // 画像の読み込み
            Picasso.with(photo.getContext()).load(appItem.getPaperThumbnail()).into(photo);

            // Chosen first from the category, then replaced for non-top entries.
            int backViewBackgroundColorId;

            // Each branch sets the title text, the padding and the subtitle visibility, so a
            // recycled holder never keeps the other branch's state. setPadding takes pixels, so 0,
            // 30, 0, 30 are raw pixel values.
            if (categoryCode.equals("81000000")) {
                backViewBackgroundColorId = R.color.shimenLabel;
                titleText.setText(appItem.getPaperDateFormat());
                subTitleText.setText(appItem.getPaperTitle());
                titleText.setPadding(titlePaddingLeft, titlePaddingTop, titlePaddingRight, titlePaddingBottom);
                subTitleText.setVisibility(View.VISIBLE);
            } else {
                backViewBackgroundColorId = R.color.fuLabel;
                titleText.setText(appItem.getPaperTitle());
                titleText.setPadding(0, 30, 0, 30);
                subTitleText.setVisibility(View.GONE);
            }

            // A non-top entry always gets clearGray64 whatever the category: a top entry under
            // "81000000" gets shimenLabel, a non-top one gets clearGray64.
            if (!appItem.isTop()) {
                backViewBackgroundColorId = R.color.clearGray64;
            }

            // colorId タイプに応じて色を変えている
            final int backViewBackgroundColor = Build.VERSION.SDK_INT > 19 ? ContextCompat.getColor(backView.getContext(), backViewBackgroundColorId) : backView.getContext().getResources().getColor(backViewBackgroundColorId);
            // 背景色の変更
            backView.setBackgroundColor(backViewBackgroundColor);

        }

        /**
         * The click disables the tapped view, schedules re-enabling 500 ms later, and then calls
         * onItemClick, so a second tap within that time is ignored.
         */
        public void setClickListener(final Object item,
                                     final ShimenListFragment.OnItemClickListener listener) {
            View.OnClickListener _listener = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    if(listener != null) {
                        // 連打防止のため一時的に無効化する
                        v.setEnabled(false);

                        // The Handler uses the calling thread's Looper, which for a click is the
                        // main thread, so setEnabled(true) runs there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 500L);

                        listener.onItemClick(v, item);
                    }
                }
            };

            // 押した時の処理を記述
            this.cardView.setOnClickListener(_listener);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public ImageView banner;
        public RelativeLayout headerView;

        public HeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.shimen_header, parent, false));
            banner = itemView.findViewById(R.id.headerBanner);
            headerView = itemView.findViewById(R.id.headerView);
            titleText = itemView.findViewById(R.id.titleTxt);
        }

        /**
         * The title is always set, but only the banner branch for "81000000" changes its
         * visibility.
         */
        public void bindHeader(ShimenHeader appItem) {
            // ヘッダーのセット
            titleText.setText(appItem.title);
            Drawable drawable = null;
            // The ids are set below only for "81000000" and "82000000".
            int backgroundColorId = 0; // default
            int drawableColorId = 0; // default

            // "81000000" uses dkan_classic with colorPrimaryDark, and "82000000" uses dkan_fu with
            // fuLabel.
            if (appItem.categoryCode.equals("81000000")) {
                drawableColorId = R.drawable.dkan_classic;
                backgroundColorId = R.color.colorPrimaryDark;
            } else if (appItem.categoryCode.equals("82000000")) {
                drawableColorId = R.drawable.dkan_fu;
                backgroundColorId = R.color.fuLabel;
            }

            // Above API 19, ContextCompat resolves the color. Below that, the older
            // Resources.getColor resolves the same resource.
            final int backgroundColor = Build.VERSION.SDK_INT > 19 ? ContextCompat.getColor(headerView.getContext(), backgroundColorId) : headerView.getContext().getResources().getColor(backgroundColorId);
            if (Build.VERSION.SDK_INT > 19) {
                drawable = ContextCompat.getDrawable(headerView.getContext(), drawableColorId);
            } else {
                Resources resource = headerView.getContext().getResources();
                drawable = resource.getDrawable(drawableColorId);
            }

            // With a banner, "81000000" hides the title and shows only the drawable, while other
            // codes color the header background and show the drawable next to the title. Without a
            // banner, only the banner is hidden.
            if (appItem.hasBanner) {
                banner.setVisibility(View.VISIBLE);
                switch (appItem.categoryCode) {
                    case "81000000":
                        titleText.setVisibility(View.GONE);
                        banner.setImageDrawable(drawable);
                        break;
                    default:
                        headerView.setBackgroundColor(backgroundColor);
                        banner.setImageDrawable(drawable);
                }

            } else {
                banner.setVisibility(View.GONE);
            }

        }
    }
}
