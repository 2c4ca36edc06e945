/*
 * Shows the user's saved clippings as a pull-to-refresh list of cards, each with an article's
 * category, headline, HTML body in a WebView and compact date. loadClippings rebuilds the article
 * list from the Clipping store and toggles the empty-state text; onCreateView builds the views and
 * the adapter around that list. A local broadcast "LOCAL_BROADCAST_CLIP_CHANGE" reloads the list
 * while the fragment is started. Tapping a card, unless the host CategoryActivity is flagged as
 * updating, opens a confirm dialog whose OK path deletes the clipping, removes the row and calls
 * the activity's clippingNotifier. Pulling to refresh sets that updating flag and hands the
 * SwipeRefreshLayout to the callback given to setRefreshListener.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.clipping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import jp.norbeza.smartphone.fukuishimbun.CategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.base.BaseActivity;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.Clipping;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.category.web.WebDetailActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.dialog.CommonAlertDialog;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.widget.WidgetUtils;
import jp.co.kochinews.smartphone.R;

public class ClippingFragment3 extends Fragment {
    private ContentAdapter adapter;
    /**
     * Replaced by a new list on every loadClippings call; the adapter holds this same instance, so
     * removing an entry here and calling notifyItemRemoved keeps the two in step.
     */
    private ArrayList<Article> articles;
    private TextView emptyView;
    /**
     * At most one confirm dialog is kept: a new one dismisses the previous one, and onStop
     * dismisses it and clears this field.
     */
    private CommonAlertDialog confirmDialog;

    /**
     * Assigned in onCreateView; also used as the root for finding the recycler view and the
     * no-item text.
     */
    public SwipeRefreshLayout refreshLayout;
    private RefreshCallback refreshListener;

    private BroadcastReceiver receiver;

    /**
     * The implementer receives the fragment's own SwipeRefreshLayout each time the user pulls to
     * refresh.
     */
    public interface RefreshCallback {
        void onRefresh(SwipeRefreshLayout refreshLayout);
    }

    /**
     * On API 24 and later, FROM_HTML_MODE_LEGACY gives the same parsing as the single-argument
     * form that older devices use.
     */
    public static Spanned toSpanned(String str) {
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY);
        } else {
            @SuppressWarnings("deprecation")
            Spanned text = Html.fromHtml(str);
            return text;
        }
    }

    /**
     * The bundle is stored as the fragment's arguments, which Android keeps when it recreates the
     * fragment.
     */
    public static ClippingFragment3 newInstance(Bundle bundle) {

        ClippingFragment3 fragment = new ClippingFragment3();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * isUpdating is set before the callback runs so card taps are refused during the refresh;
     * nothing in this method clears it again.
     */
    private void requestRefresh() {
        if (refreshListener != null) {
            ((CategoryActivity)getActivity()).isUpdating = true;
            refreshListener.onRefresh(refreshLayout);
        }
    }

    /**
     * Does nothing unless the host is a BaseActivity and the item is an Article; any exception is
     * printed rather than thrown to the click handler.
     */
    private void showRemoveDialog(Object item) {
        DebugLog.debug(DebugLog.getCallerLocation(), "クリッピング削除");
        try {
            Fragment f = this;
            if (f.getActivity() instanceof BaseActivity) {
                if (item instanceof Article) {
                    final Article selectedItem = (Article) item;

                    // Dismissing the old dialog first keeps two confirm dialogs from stacking when
                    // cards are tapped again.
                    if (this.confirmDialog != null) {
                        this.confirmDialog.dismiss();
                    }

                    Bundle args = new Bundle();
                    args.putString("title", "クリップ削除");
                    args.putString("message", "削除してもよろしいですか");
                    args.putString("ok_button_text", "OK");
                    args.putString("cancel_button_text", "キャンセル");
                    args.putBundle("params", null);
                    this.confirmDialog = CommonAlertDialog.newInstance(args);

                    CommonAlertDialog.ResultListener listener = new CommonAlertDialog.ResultListener(){
                        @Override
                        public void onDialogCancelled(String tag, Bundle params) {
                            confirmDialog.dismiss();
                        }
                        @Override
                        public void onDialogClicked(String tag, Bundle params, int result) {
                            // The list and the screen change only when removeClipping reports
                            // success.
                            Clipping clipping = new Clipping();
                            if (clipping.removeClipping(selectedItem.getNewsIdInt())) {
                                // Linear search by news id that removes only the first match; for
                                // ids [5, 9, 12], deleting 9 removes index 1 and animates that row
                                // out.
                                for (int dNo = 0; dNo < articles.size(); dNo++) {
                                    Article data = articles.get(dNo);
                                    if (selectedItem.getNewsIdInt() == data.getNewsIdInt()) {
                                        articles.remove(dNo);
                                        adapter.notifyItemRemoved(dNo);
                                        break;
                                    }
                                }

                                // This is the same view as emptyView; it is shown once the last
                                // clipping is deleted.
                                TextView textNoitem = (TextView) refreshLayout.findViewById(R.id.noitem_text);
                                if (articles.size() == 0){
                                    textNoitem.setVisibility(View.VISIBLE);
                                }

                                Snackbar.make(getActivity().findViewById(android.R.id.content), "削除しました", Snackbar.LENGTH_LONG).show();
                            }//endif.
                            // The dialog closes and the activity's clippingNotifier runs whether
                            // or not the removal succeeded.
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                            ((CategoryActivity)getActivity()).clippingNotifier.notifyClippingChanged();
                        }//endmethod.
                    };//endinterface.

                    confirmDialog.setListener(listener);

                    // commitAllowingStateLoss lets the dialog be added even after the activity has
                    // saved its state, where a normal commit would throw.
                    try {
                        // フラグメントトランザクションで、フラグメントを追加します。
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.add(this.confirmDialog, null);
                        ft.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }//endif.
            }//endif.
        } catch (Exception e) {
            e.printStackTrace();
        }//endtry.
    }

    /**
     * Takes ids in the Set's iteration order and skips null ids and ids with no stored article; i
     * feeds only the debug log. Needs emptyView to be set already.
     */
    private void loadClippings() {
        Clipping clipping = new Clipping();
        articles = new ArrayList<Article>();
        Set<Integer> newsIdSet = clipping.getNewsIdSet();
        int i = 0;
        if (newsIdSet != null && newsIdSet.size() > 0) {
            Iterator<Integer> ite = newsIdSet.iterator();
            while (ite.hasNext()) {
                DebugLog.debug(DebugLog.getCallerLocation(), "dNo=[" + i + "]");
                Integer key = ite.next();
                if (key != null) {
                    Article article = clipping.getMapData(key);
                    if (article != null) {
                        articles.add(article);
                    }
                }

                i++;
            }
        } //endif.

        // Hides the empty-state text when at least one article loaded, shows it otherwise.
        if (articles.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The callback is read only when a refresh is requested, so it may be set before or after
     * onCreateView.
     */
    public void setRefreshListener(RefreshCallback callback) {
        refreshListener = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        DebugLog.debug(DebugLog.getCallerLocation(), "**** onCreateView ****");

        // ブロードキャストレシーバーを設定する。
        IntentFilter filter = new IntentFilter();
        // On each change broadcast, the whole list is reloaded and redrawn rather than patched row
        // by row.
        filter.addAction("LOCAL_BROADCAST_CLIP_CHANGE");
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent broadcastIntent) {

                DebugLog.debug(DebugLog.getCallerLocation(), "**** onReceive ****");

                loadClippings();
                // Needed because loadClippings creates a new list object; without it the adapter
                // would keep showing the old list.
                adapter.setArticles(articles);
                adapter.notifyDataSetChanged();
            }//endmethod.
        };//endinterface.
        // Registered here and again in onStart after an unregister, so the receiver is never added
        // twice; onStop removes it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(this.receiver, filter);

        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.category_item_clipping_recycler_view, container, false);

        this.refreshLayout = view.findViewById(R.id.refresh);
        // Stored theme values 1, 2 and 3 each pick a progress background color; any other value
        // falls back to colorPrimaryDark.
        int theme = FileStorage.getDefaultValue();
        switch (theme) {
            case 1:
                this.refreshLayout.setColorSchemeResources(R.color.white);
                this.refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_passport);
                break;
            case 2:
                this.refreshLayout.setColorSchemeResources(R.color.white);
                this.refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_fast);
                break;
            case 3:
                this.refreshLayout.setColorSchemeResources(R.color.white);
                this.refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_dkan);
                break;
            default:
                this.refreshLayout.setColorSchemeResources(R.color.white);
                this.refreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorPrimaryDark);
                break;
        }//endswitch.
        this.refreshLayout.setSize(SwipeRefreshLayout.LARGE);

        this.refreshLayout.setOnRefreshListener(() ->
                ClippingFragment3.this.requestRefresh()
        );

        // Must be assigned before loadClippings runs on the next line, which sets its visibility.
        emptyView = this.refreshLayout.findViewById(R.id.noitem_text);

        loadClippings();

        RecyclerView recyclerView = this.refreshLayout.findViewById(R.id.recycler_view);
        // The adapter receives the same list object loadClippings just built.
        adapter = new ContentAdapter(recyclerView.getContext(), articles);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, Object item) {
                DebugLog.debug(DebugLog.getCallerLocation(), "**** onRecycleViewClickListener ****");

                // Taps are ignored with a message while a refresh requested through requestRefresh
                // is still marked as running.
                CategoryActivity activity = (CategoryActivity)getActivity();
                // 更新中は操作させない
                if (activity.isUpdating) {
                    Snackbar.make(itemView, "更新中のため操作できません。", Snackbar.LENGTH_LONG).show();
                    return;
                }

                int id = itemView.getId();

                // bind sets the click listener on cardView only, so this check matches every tap
                // the adapter forwards.
                if (id == R.id.card_view) {
                    DebugLog.debug(DebugLog.getCallerLocation(), "クリッピング削除");
                    showRemoveDialog(item);
                }//endif.
            }//endmethod.
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restores the registration that onStop removed when the fragment returns to the screen;
        // unregistering first avoids a duplicate after the onCreateView registration.
        if (this.receiver != null) {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(requireContext());
            manager.unregisterReceiver(this.receiver);
            manager.registerReceiver(this.receiver, new IntentFilter("LOCAL_BROADCAST_CLIP_CHANGE"));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.debug("queryClass", this.getClass().getName());
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onResume ****");
    }

    @Override
    public void onStop() {
        super.onStop();

        DebugLog.debug(DebugLog.getCallerLocation(), "**** onStop ****");

        try {
            if (this.receiver != null) {
                LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(this.receiver);
            }

            // dismissAllowingStateLoss is used because onStop can run after the state has been
            // saved, when a plain dismiss may throw.
            if (this.confirmDialog != null) {
                this.confirmDialog.dismissAllowingStateLoss();
                this.confirmDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the views of one clipping card inflated from category_item_clipping_webview.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;

        public TextView categoryView;

        public TextView titleView;

        public WebView bodyView;

        public TextView dateView;

        public ImageView clippingIcon;

        public ContentViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.category_item_clipping_webview, parent, false));
            cardView = itemView.findViewById(R.id.card_view);
            categoryView = itemView.findViewById(R.id.articleCategory);
            titleView = itemView.findViewById(R.id.articleTitle);
            bodyView = itemView.findViewById(R.id.wvArticleBody);
            dateView = itemView.findViewById(R.id.articleDate);
            clippingIcon = itemView.findViewById(R.id.articleClipping);
        }//endmethod.

        /**
         * A tap disables the card for 500 ms to swallow rapid repeat taps, then passes the card
         * view and its article to the listener; with no listener the tap does nothing.
         */
        public void bind(final Object item, final OnItemClickListener listener) {
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // 連打防止のため一定時間クリックを無効にする
                        v.setEnabled(false);
                        // Handler() is bound to the looper of the thread running onClick, which is
                        // the main thread, so the re-enable runs there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 500L);
                        listener.onItemClick(v, item);
                    }
                }//endmethod.
            };
            this.cardView.setOnClickListener(l);
        }//endmethod.
    } //endclass.

    /**
     * Inner class so it can reach the fragment; it reads its list and click listener at bind time.
     */
    public class ContentAdapter extends RecyclerView.Adapter<ContentViewHolder> {

        /**
         * The empty default is always overwritten by the constructor.
         */
        private ArrayList<Article> articles = new ArrayList<>();
        private OnItemClickListener clickListener;
        private Context context;

        public ContentAdapter(Context context, ArrayList<Article> articles) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** ContentAdapter ****");
            this.articles = articles;
            this.context = context;
        }//endconstructor.

        /**
         * Starts WebDetailActivity with the title and URL as extras; a null URL starts nothing.
         */
        private void openWebDetail(String title, String url, Context context) {
            if (url != null) {
                final Intent detailIntent =
                        new Intent(context, WebDetailActivity.class);
                detailIntent.putExtra("WEB_TITLE", title);
                detailIntent.putExtra("WEB_URL", url);
                context.startActivity(detailIntent);
            }//endif.
        }//endmethod.

        @Override
        public void onBindViewHolder(ContentViewHolder holder, int position) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** onBindViewHolder ****");

            DebugLog.debug(DebugLog.getCallerLocation(), "--------------------------------------------------------------");
            // A null entry returns early without binding, leaving whatever a recycled holder
            // showed before.
            Article mArticleData = articles.get(position);
            if (mArticleData == null) {
                DebugLog.debug(DebugLog.getCallerLocation(), "clipping is null");
                return;
            }

            holder.bind(mArticleData, this.clickListener);

            holder.clippingIcon.setVisibility(View.VISIBLE);

            DebugLog.debug(DebugLog.getCallerLocation(), "mArticleData.getCategory()=[" + mArticleData.getCategory() + "]");
            holder.categoryView.setText(mArticleData.getCategory());

            DebugLog.debug(DebugLog.getCallerLocation(), "mArticleData.getHeader()=[" + mArticleData.getHead() + "]");
            holder.titleView.setText(mArticleData.getHead());

            // The stored font-size setting is mapped to a text size that is applied to the
            // headline only.
            int progValue = UserDao.getInstance().getFontSize();
            int bodySize = WidgetUtils.getBodyTextSize(progValue);
            holder.titleView.setTextSize(bodySize);

            // Line breaks are flattened before loading: "a<br>b</br>c" becomes "a bc".
            String articleBody2 = mArticleData.getBody();
            if (articleBody2.contains("<br>"))
                articleBody2 = articleBody2.replaceAll("<br>", " ");
            if (articleBody2.contains("</br>"))
                articleBody2 = articleBody2.replaceAll("</br>", "");
            // The body is rendered as HTML in the card's WebView using UTF-8.
            holder.bodyView.loadData(articleBody2, "text/html", "utf-8");
            DebugLog.debug(DebugLog.getCallerLocation(), "articleBody1=[" + articleBody2 + "]");

            WidgetUtils.getCaptionTextSize(progValue);

            holder.dateView.setText(mArticleData.getDateCompact());
        }//endmethod.

        @Override
        public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ContentViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }//endmethod.

        /**
         * Does not notify the RecyclerView; callers must call notifyDataSetChanged, as the
         * broadcast receiver does.
         */
        public void setArticles(ArrayList<Article> articles) {
            this.articles = articles;
        }//endmethod.

        public void setOnItemClickListener(OnItemClickListener listener) {
            clickListener = listener;
        }//endmethod.

        @Override
        public int getItemCount() {
            return articles.size();
        }//endmethod.
    } //endclass.

    public interface OnItemClickListener {
        void onItemClick(View view, Object o);
    } //endclass.

    /**
     * Handles only the finger-up event: it maps the touch point to a character offset and passes
     * the URL of the first URLSpan there to onUrlClicked. It returns true even when no link is
     * hit, and on finger-up the parent's own link click handling is never run.
     */
    public abstract static class UrlLinkMovement extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP)
                return super.onTouchEvent(widget, buffer, event);

            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates; a touch at x=120 with 20 px left
            // padding and no scroll gives x=100.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            // Finds the line under y, then the character offset nearest x on that line, which is
            // used to look up spans.
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            URLSpan[] spans = buffer.getSpans(off,
                    off, URLSpan.class);

            if (spans.length != 0) {
                onUrlClicked(spans[0].getURL());
            }

            return true;
        }

        public abstract void onUrlClicked(String url);
    }
}
