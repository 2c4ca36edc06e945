/*
 * Lists the user's clipped articles in a swipe-to-refresh RecyclerView and deletes one after a
 * confirmation dialog when its card or body is tapped. loadClippings rebuilds the articles list
 * from Clipping and shows or hides the empty text. It runs when the view is created and on each
 * LOCAL_BROADCAST_CLIP_CHANGE broadcast, after which the adapter gets the new list. A swipe sets
 * the hosting CategoryActivity's isUpdating flag, which blocks deletes, so the fragment has to sit
 * in a CategoryActivity. Links inside article bodies open in WebDetailActivity.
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
import java.util.Set;

import jp.norbeza.smartphone.fukuishimbun.CategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.base.BaseActivity;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.model.Clipping;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.category.web.WebDetailActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.dialog.CommonAlertDialog;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.widget.WidgetUtils;
import jp.co.kochinews.smartphone.R;

public class ClippingFragment extends Fragment {
    private BroadcastReceiver receiver;
    /**
     * At most one confirmation dialog is kept: confirmDelete dismisses the previous one before
     * creating another, and onStop clears it.
     */
    private CommonAlertDialog dialog;
    public SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private OnRefreshListener listener;
    private ArticleAdapter adapter;
    /**
     * Shared by reference with the adapter. confirmDelete removes items from it in place, but
     * loadClippings replaces it with a new list, so the adapter must then be given the new one.
     */
    private ArrayList<Article> articles;

    /**
     * Parses HTML with the legacy mode on API 24 and above, and with the one-argument form below
     * that.
     */
    public static Spanned toSpanned(String htmlStr) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(htmlStr);
        }
    }

    public static ClippingFragment newInstance(Bundle data) {
        ClippingFragment fragment = new ClippingFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Sets the activity's isUpdating flag before handing the refresh to the listener. While it is
     * true, card taps show a snackbar instead of deleting. Without a listener, a swipe does nothing.
     */
    private void refreshData() {
        if (listener != null) {
            ((CategoryActivity) getActivity()).isUpdating = true;
            listener.onRefresh(refreshLayout);
        }
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout v;
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onCreateView ****");

        // The receiver reloads the list whenever a clipping changes elsewhere, such as in
        // ClipToArticleActivity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LOCAL_BROADCAST_CLIP_CHANGE");
        // Registered here, unregistered in onStop and registered again in onStart.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DebugLog.debug(DebugLog.getCallerLocation(), "**** onReceive ****");
                loadClippings();
                // loadClippings made a new list object, so the adapter is pointed at it before the
                // full rebind.
                adapter.setArticles(articles);
                adapter.notifyDataSetChanged();
            }
        };

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);

        v = (RelativeLayout) inflater.inflate(R.layout.category_item_clipping_recycler_view, container, false);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh);

        // The spinner is always white; values 1 to 3 pick their own progress background, and 0 or
        // any other value falls back to colorPrimaryDark.
        switch (FileStorage.getDefaultValue()) {
            case 1:
                refreshLayout.setColorSchemeResources(R.color.white);
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_passport);
                break;
            case 2:
                refreshLayout.setColorSchemeResources(R.color.white);
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_fast);
                break;
            case 3:
                refreshLayout.setColorSchemeResources(R.color.white);
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_dkan);
                break;
            case 0:
            default:
                refreshLayout.setColorSchemeResources(R.color.white);
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorPrimaryDark);
                break;
        }
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(() -> refreshData());
        // emptyView must be found before loadClippings runs, since that method sets its
        // visibility.
        emptyView = (TextView) refreshLayout.findViewById(R.id.noitem_text);

        // Fills articles before the adapter is built, so the adapter starts with the loaded list.
        loadClippings();

        RecyclerView recyclerView = refreshLayout.findViewById(R.id.recycler_view);
        adapter = new ArticleAdapter(recyclerView.getContext(), articles);
        adapter.setClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final Object item) {
                DebugLog.debug(DebugLog.getCallerLocation(), "**** onRecycleViewClickListener ****");
                // While a refresh is running, taps only show a snackbar saying the action is
                // unavailable during the update.
                if (((CategoryActivity) getActivity()).isUpdating) {
                    Snackbar.make(view, "更新中のため操作できません。", Snackbar.LENGTH_LONG).show();
                } else if (view.getId() == R.id.card_view) {
                    DebugLog.debug(DebugLog.getCallerLocation(), "クリッピング削除");
                    confirmDelete(item);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return v;
    }

    /**
     * Only an Article shown in a BaseActivity gets a dialog; other objects are ignored, and any
     * exception is printed rather than thrown.
     */
    private void confirmDelete(Object obj) {
        DebugLog.debug(DebugLog.getCallerLocation(), "クリッピング削除");
        try {
            if (getActivity() instanceof BaseActivity
                    && obj instanceof Article) {
                final Article article = (Article) obj;

                // Dismissing the old dialog first keeps a second tap from stacking two dialogs.
                if (this.dialog != null) {
                    this.dialog.dismiss();
                }

                Bundle example = new Bundle();
                example.putString("title", "クリップ削除");
                example.putString("message", "削除してもよろしいですか");
                example.putString("ok_button_text", "OK");
                example.putString("cancel_button_text", "キャンセル");
                example.putBundle("params", null);
                this.dialog = CommonAlertDialog.newInstance(example);
                CommonAlertDialog.ResultListener resultListener = new CommonAlertDialog.ResultListener() {
                    @Override
                    public void onDialogClicked(String key, Bundle bundle, int button) {
                        Clipping clipping = new Clipping();
                        // The list changes only when removeClipping reports success; the first
                        // article with the same news id is removed and the loop stops. With ids
                        // [5, 9, 12] and 9 deleted, i is 1, notifyItemRemoved(1) runs and the list
                        // becomes [5, 12].
                        if (clipping.removeClipping(article.getNewsIdInt())) {
                            for (int i = 0; i < articles.size(); i++) {
                                Article temp = articles.get(i);
                                if (article.getNewsIdInt() == temp.getNewsIdInt()) {
                                    articles.remove(i);
                                    adapter.notifyItemRemoved(i);
                                    break;
                                }
                            }

                            // This local view is the same noitem_text view as the field, looked up
                            // again; it is shown once the last clipping is gone.
                            TextView emptyView = (TextView) refreshLayout.findViewById(R.id.noitem_text);
                            if (articles.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            Snackbar.make(getActivity().findViewById(android.R.id.content), "削除しました", Snackbar.LENGTH_LONG).show();
                        }
                        // The dialog is dismissed and the activity's clipping notifier is told of
                        // the change even when removeClipping failed.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ((CategoryActivity) getActivity()).clippingNotifier.notifyClippingChanged();
                    }

                    @Override
                    public void onDialogCancelled(String key, Bundle bundle) {
                        // Cancelling only closes the dialog; nothing is removed.
                        dialog.dismiss();
                    }
                };
                this.dialog.setListener(resultListener);
                try {
                    // commitAllowingStateLoss lets the dialog be added even after the activity
                    // saved its state, where a plain commit would throw; a failure here is only
                    // printed.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.add(this.dialog, null);
                    ft.commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver exists only after onCreateView. Unregistering first drops the registration
        // made there, so the receiver is not registered twice when onStart follows onCreateView.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, new IntentFilter("LOCAL_BROADCAST_CLIP_CHANGE"));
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

        // Stops reloads while the fragment is not visible and closes any open dialog, allowing
        // state loss since onStop can run after state is saved.
        try {
            if (receiver != null) {
                LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver);
            }
            if (this.dialog != null) {
                this.dialog.dismissAllowingStateLoss();
                this.dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh list from the clipping ids in the set's iteration order, skipping null ids
     * and ids with no stored article; dNo is only logged. With ids {3, 7} and no data for 7, the
     * list holds one article and the empty text is hidden.
     */
    private void loadClippings() {
        Clipping clipping = new Clipping();

        articles = new ArrayList<Article>();

        Set<Integer> sData = clipping.getNewsIdSet();
        if (sData != null && sData.size() > 0) {
            int dNo = 0;
            for (Integer dKey : sData) {
                DebugLog.debug(DebugLog.getCallerLocation(), "dNo=[" + dNo + "]");
                if (dKey != null) {
                    Article article = clipping.getMapData(dKey);
                    if (article != null) {
                        articles.add(article);
                    }
                }
                dNo++;
            }
        }

        if (articles.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Object item);
    }

    public interface OnRefreshListener {
        void onRefresh(SwipeRefreshLayout swipeRefreshLayout);
    }

    //リンクがタッチされたら
    public abstract static class UrlTouchMovement extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // On ACTION_UP the touch point is turned into a text offset by subtracting padding and
            // adding scroll, so a tap at x 120 with 16 left padding and no scroll gives x 104. The
            // line and character offset are then found from that point.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, (float) x);
                URLSpan[] span = buffer.getSpans(off, off, URLSpan.class);
                // Only the first URLSpan at that offset is reported.
                if (span.length != 0) {
                    onUrlClicked(span[0].getURL());
                }
                // Every ACTION_UP is consumed, link or not; other actions go to
                // LinkMovementMethod.
                return true;
            }
            return super.onTouchEvent(widget, buffer, event);
        }

        //タップされたリンクを引数に渡す
        public abstract void onUrlClicked(String url);
    }

    /**
     * An inner class, so it can call confirmDelete and read the fragment's activity; it keeps its
     * own reference to the list it is given.
     */
    public class ArticleAdapter extends RecyclerView.Adapter<ArticleViewHolder> {
        private Context context;
        private ArrayList<Article> articles = new ArrayList<>();
        private OnItemClickListener clickListener;

        public ArticleAdapter(Context context, ArrayList<Article> articles) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** ContentAdapter ****");
            this.articles = articles;
            this.context = context;
        }

        /**
         * A null URL opens nothing; link taps pass an empty title.
         */
        private void openWebDetail(String sWebtitle, String sWebUrl, Context context) {
            if (sWebUrl != null) {
                Intent intent = new Intent(context, WebDetailActivity.class);
                intent.putExtra("WEB_TITLE", sWebtitle);
                intent.putExtra("WEB_URL", sWebUrl);
                context.startActivity(intent);
            }
        }

        @Override
        public void onBindViewHolder(ArticleViewHolder holder, final int position) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** onBindViewHolder ****");
            DebugLog.debug(DebugLog.getCallerLocation(), "--------------------------------------------------------------");
            // A null entry returns before any view is set, so the holder keeps whatever it showed
            // before.
            Article clipping = articles.get(position);
            if (clipping == null) {
                DebugLog.debug(DebugLog.getCallerLocation(), "clipping is null");
                return;
            }

            // Sets the debounced card click that leads to confirmDelete.
            holder.bind(clipping, this.clickListener);

            // クリッピングアイコンは常にtrueのみ
            holder.clippingIcon.setVisibility(View.VISIBLE);

            //カテゴリ
            String categoryText = clipping.getCategory();
            // The category shown defaults to the article's own text and is replaced by the
            // Category name when CategoryDao finds the id; a null id is looked up as an empty
            // string.
            String sCategoryId = clipping.getCategoryId() != null ? clipping.getCategoryId() : "";
            Category category = CategoryDao.getInstance().getCategoryById(sCategoryId);
            if (category != null) {
                categoryText = category.getName();
            }

            DebugLog.debug(DebugLog.getCallerLocation(), "mArticleData.getCategory()=[" + categoryText + "]");
            holder.categoryText.setText(categoryText);

            //タイトル
            DebugLog.debug(DebugLog.getCallerLocation(), "mArticleData.getHeader()=[" + clipping.getHead() + "]");
            holder.titleText.setText(clipping.getHead());
            UserDao userDao = UserDao.getInstance();
            // The user's font setting drives both sizes: WidgetUtils maps it to the body size for
            // the title and to the caption size for the body.
            int sFontSize = userDao.getFontSize();
            int iFontSize = WidgetUtils.getBodyTextSize(sFontSize);
            holder.titleText.setTextSize(iFontSize);
            //本文
            String articleBody1 = clipping.getBody();

            DebugLog.debug(DebugLog.getCallerLocation(),"articleBody1=[" + articleBody1 + "]");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.bodyText.setText(Html.fromHtml(articleBody1, Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.bodyText.setText(Html.fromHtml(articleBody1));
            }
            // The UrlTouchMovement set next replaces this one, since a TextView holds only one
            // movement method.
            holder.bodyText.setMovementMethod(LinkMovementMethod.getInstance());

            // リンクタップ時のイベントリスナーをセットする
            holder.bodyText.setMovementMethod(new UrlTouchMovement() {
                @Override
                public void onUrlClicked(String url) {
                    openWebDetail("",url, context);
                }
            });

            int iCaptionSize = WidgetUtils.getCaptionTextSize(sFontSize);
            holder.bodyText.setTextSize(iCaptionSize);

            // A body tap goes to confirmDelete, with the same refresh check that card taps get.
            holder.bodyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((CategoryActivity) getActivity()).isUpdating) {
                        Snackbar.make(view, "更新中のため操作できません。", Snackbar.LENGTH_LONG).show();
                    } else {
                        // clipping is the article bound to this position, captured when the row
                        // was bound.
                        confirmDelete(clipping);
                    }
                }
            });

            holder.dateText.setText(clipping.getDateCompact());
        }

        @Override
        public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Layout inflation happens inside the holder's constructor.
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        /**
         * Only swaps the reference; the caller must notify the adapter, as the receiver does.
         */
        public void setArticles(ArrayList<Article> articles) {
            this.articles = articles;
        }

        public void setClickListener(OnItemClickListener itemClickListener) {
            clickListener = itemClickListener;
        }
    }

    /**
     * Static, so it holds only its views; each view lookup is done once per inflated row.
     */
    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView categoryText;
        public TextView titleText;
        public TextView bodyText;
        public TextView dateText;
        public ImageView clippingIcon;

        public ArticleViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.category_item_clipping, parent, false));

            cardView = (CardView) itemView.findViewById(R.id.card_view);
            categoryText = (TextView) itemView.findViewById(R.id.articleCategory);
            titleText = (TextView) itemView.findViewById(R.id.articleTitle);
            bodyText = (TextView) itemView.findViewById(R.id.articleBody);
            dateText = (TextView) itemView.findViewById(R.id.articleDate);
            clippingIcon = (ImageView) itemView.findViewById(R.id.articleClipping);
        }

        /**
         * RecyclerViewのアイテムクリックイベントの設定
         *   ・アイテム連打対策のため、クリックを無効化し、500ミリ秒後に
         *     クリックを有効にする。
         */
        public void bind(final Object item, final OnItemClickListener listener) {
            // With a null listener the card is not disabled and the click does nothing. The
            // Handler is created on the thread running onClick, so the re-enable runs there 500 ms
            // later.
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (listener != null) {
                        v.setEnabled(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        }, 500);
                        listener.onItemClick(v, item);
                    }
                }
            };
            cardView.setOnClickListener(click);
        }
    }
}
