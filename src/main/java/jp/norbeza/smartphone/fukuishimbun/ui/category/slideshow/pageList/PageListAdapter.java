package jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow.pageList;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.PageList;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

/**
 * Grid adapter for the page list dialog. Items are shown in reverse of the order passed to the
 * constructor.
 */
public class PageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Local variable of a slide array.
     */
    private List<Object> items;

    /**
     * The container listener for managing the position of click.
     */
    private PageListDialogFragment.OnPageClickListener listener;

    /**
     * An id of selected a page.
     */
    private String selectedPageId;

    /**
     * Adapter constructure.
     * @param items
     */
    public PageListAdapter(List items, String selectedPageId) {
        DebugLog.debug(DebugLog.getCallerLocation(),"**** ContentAdapter ****");
        this.items = items;
        this.selectedPageId = selectedPageId;
        // Reverses the caller's list in place, so the caller sees the new order too.
        // PageListDialogFragment passes a fresh copy from getPages. Positions given to the click
        // listener follow this reversed order.
        Collections.reverse(items);

    }

    /**
     * Method to set the listener for a page.
     * @param listener
     */
    public void setOnPageClickListener(PageListDialogFragment.OnPageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Method to set array of the list of all items.
     * @param items
     */
    public void setItems(ArrayList items) {
        // Unlike the constructor, this neither reverses the list nor notifies the adapter.
        this.items = items;
    }

    /**
     * Getter method to get a count of array.
     * @return
     */
    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Method to load each view to each item of recycle view.
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onBindViewHolder ****");

        DebugLog.debug(DebugLog.getCallerLocation(),"--------------------------------------------------------------");
        PageList pageList;
        DebugLog.debug(DebugLog.getCallerLocation(),"position=["+ position +"]");
        Object item = this.items.get(position);

        // Every item must be a PageList; any other type throws ClassCastException here.
        pageList = (PageList)item;

        if (pageList == null) {
            DebugLog.debug(DebugLog.getCallerLocation(),"slide is null");
            return;
        }

        ((PageViewHolder) holder).bindClick(item, position, listener);
        ((PageViewHolder) holder).bind((PageList)item, selectedPageId);
    }

    /**
     * Method to inflate R.layout.page_list_item layout on PageViewHolder class.
     * @param viewGroup
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new PageViewHolder(LayoutInflater.from(viewGroup.getContext()), viewGroup);
    }

    /**
     * It is used to detect the type of view from the position of a view in the list.
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so RecyclerView never reuses a holder for another
        // position. bind relies on this: it sets the highlight but never clears it.
        return position;
    }

    /**
     * The class inflates and binds view.
     */
    public static class PageViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailImage;
        public TextView titleText;
        public CardView cardView;

        public PageViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(R.layout.page_list_item, container, false));
            this.thumbnailImage = itemView.findViewById(R.id.pagePhotoImage);
            this.titleText = itemView.findViewById(R.id.pageTitle);
            this.cardView = itemView.findViewById(R.id.card_view);
        }

        /**
         * Method to bind all view and variable of a PageList.
         * @param pageList
         * @param selectedPageId the Id of the selected page, whose card is highlighted.
         */
        public void bind(PageList pageList, String selectedPageId) {
            if(selectedPageId != null && (selectedPageId.equals(pageList.getSlidePageID()))){
                this.cardView.setBackgroundColor(Color.parseColor("#FFA3A3A3"));
            }

            // binding a thumbnail of the page
            if (pageList.getSlideThumbnail() != null) {
                byte[] decodedString = Base64.decode(pageList.getSlideThumbnail(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                this.thumbnailImage.setImageBitmap(decodedByte);
            }

            // parse the title
            String title = pageList.getSlidePageID() + " ページ";
            // The title is the page id followed by ページ, so id 3 gives "3 ページ".
            this.titleText.setText(title);
        }

        /**
         * Method to bind a listener for tapping on the page.
         * @param item      selected item from array.
         * @param position  list position of the item.
         * @param listener  press listener of the item in the list.
         */
        public void bindClick(final Object item, final int position, final PageListDialogFragment.OnPageClickListener listener) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Disables the card for 500 ms so a double tap opens the page only once.
                        view.setEnabled(false);
                        // Handler() binds to the looper of the thread running onClick, which is
                        // the main thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                view.setEnabled(true);
                            }
                        }, 500);
                        listener.onPageClick(position);
                    }
                }
            };

            cardView.setOnClickListener(onClickListener);
        }
    }
}
