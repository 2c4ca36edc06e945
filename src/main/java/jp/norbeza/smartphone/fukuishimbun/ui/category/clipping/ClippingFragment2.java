/*
 * Shows the user's clipped articles in a pull-to-refresh list and lets them delete clips.
 * onCreateView inflates the layout, colours the refresh spinner and calls loadClippings.
 * loadClippings reads the stored news IDs from a Clipping store, resolves each one to an Article
 * or TopNews, converts them to ClippingTopContent and sorts them newest clip first, and
 * ClippingAdapter displays the resulting contents list. Tapping a card or the body text opens a
 * confirmation dialog whose OK path removes the clip from storage, from contents and from the
 * adapter, then notifies the host activity. A local broadcast receiver, registered in onStart and
 * unregistered in onStop, reloads the list whenever a clip-change broadcast arrives.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.clipping;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import jp.norbeza.smartphone.fukuishimbun.CategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.base.BaseActivity;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.model.Clipping;
import jp.norbeza.smartphone.fukuishimbun.model.ClippingTopContent;
import jp.norbeza.smartphone.fukuishimbun.model.TopNews;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.category.web.WebDetailActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.dialog.CommonAlertDialog;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.widget.WidgetUtils;
import jp.co.kochinews.smartphone.R;

/**
 * クリッピングフラグメント
 */
public class ClippingFragment2 extends Fragment {

    // ****************************************
    // インナークラス 定義
    // ****************************************
    // Adapterのイベント設定用のインターフェイス作成
    public interface OnItemClickListener {
        /**
         * Called from a card click; object is the ClippingTopContent bound to that row at bind
         * time.
         */
        void onItemClick(View view, Object object);
    }

    // ContentAdapter
    public class ClippingAdapter extends RecyclerView.Adapter<ClippingViewHolder> {

        /**
         * The constructor and setItems store the caller's list object itself, so removals the
         * fragment makes on contents are seen here only while both refer to the same list.
         */
        private ArrayList<ClippingTopContent> items = new ArrayList<>();
        private ClippingFragment2.OnItemClickListener itemClickListener;
        private Context context;

        /**
         * The context kept here is used later to start WebDetailActivity when a link inside the
         * body text is tapped.
         */
        public ClippingAdapter(Context context, ArrayList<ClippingTopContent> items) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** ContentAdapter ****");
            this.items = items;
            this.context = context;
        }

        @Override
        public ClippingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ClippingViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        /**
         * Same guard as for card taps: while the host CategoryActivity reports isUpdating, a
         * Snackbar is shown instead of the delete dialog. The cast assumes the host is a
         * CategoryActivity.
         */
        private void onDeleteClicked(ClippingTopContent item, View view) {
            // 画面更新中の場合は、操作させない
            if (((CategoryActivity)getActivity()).isUpdating) {
                Snackbar.make(view, "更新中のため操作できません。", Snackbar.LENGTH_LONG).show();
                return;
            }
            confirmDelete(item);
        }

        /**
         * A null URL is ignored. Otherwise WebDetailActivity starts with the title and URL as
         * extras; links tapped in body text pass an empty title.
         */
        private void openWebPage(String webTitle, String webUrl, Context context) {
            if (webUrl != null) {
                Intent intent = new Intent(context, WebDetailActivity.class);
                intent.putExtra("WEB_TITLE", webTitle);
                intent.putExtra("WEB_URL", webUrl);
                context.startActivity(intent);
            }
        }

        /**
         * Fills one row. It wires the card click through bind, looks up the category name by ID,
         * and sizes the title and body from the user's font-size setting. It parses the body HTML
         * (compact mode on API 24 and later) and sends a tap on the body to the delete path.
         */
        @Override
        public void onBindViewHolder(ClippingViewHolder holder, int position) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** onBindViewHolder ****");
            DebugLog.debug(DebugLog.getCallerLocation(), "--------------------------------------------------------------");

            final ClippingTopContent item = items.get(position);
            holder.bind(item, itemClickListener);

            // カテゴリID
            String cId = item.getCategoryId();

            String articleHead = item.getHead();
            String articleBody = item.getBody();
            String articleDate = item.getDateString();

            holder.clippingIcon.setVisibility(View.VISIBLE);

            Category category = CategoryDao.getInstance().getCategoryById(cId);
            // A category missing from CategoryDao leaves the label blank instead of failing.
            String cName = "";
            if (category != null) {
                cName = category.getName();
            }
            holder.categoryText.setText(cName);
            holder.titleText.setText(articleHead);

            // 現在のユーザーフォントサイズを取得
            int fontSize = UserDao.getInstance().getFontSize();
            // タイトルのフォントサイズを設定
            int fontSizeBody = WidgetUtils.getBodyTextSize(fontSize);
            holder.titleText.setTextSize(fontSizeBody);

            // Html型の記事内容をセット
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                holder.bodyText.setText(Html.fromHtml(articleBody, Html.FROM_HTML_MODE_COMPACT));
            } else {
                holder.bodyText.setText(Html.fromHtml(articleBody));
            }
            holder.bodyText.setMovementMethod(LinkMovementMethod.getInstance());
            // This movement method handles link taps itself and sends the tapped URL to
            // openWebPage instead of using the default link handling.
            holder.bodyText.setMovementMethod(new UrlClickMovementMethod() {
                @Override
                public void onUrlClicked(String url) {
                    openWebPage("", url, context);
                }
            });

            // 記事内容のフォントサイズを設定
            int fontSizeDate = WidgetUtils.getCaptionTextSize(fontSize);
            // The body takes the caption size from WidgetUtils, while the title above takes the
            // body size.
            holder.bodyText.setTextSize(fontSizeDate);

            // クリッピング削除
            holder.bodyText.setOnClickListener(view -> {
                // Tapping the body text asks to delete this clip. The item is captured as final,
                // so the handler acts on the row bound at this moment.
                onDeleteClicked(item, view);
            });

            holder.dateText.setText(articleDate);

        }

        @Override
        public int getItemCount() {
            return items.size();
        }
        /**
         * Only the list reference is swapped; the caller must follow with a notify call, as the
         * clip-change receiver does.
         */
        public void setItems(ArrayList<ClippingTopContent> items) {
            this.items = items;
        }
        /**
         * Set this before rows are bound, because bind captures whatever listener is current at
         * that time.
         */
        public void setItemClickListener(ClippingFragment2.OnItemClickListener onItemClickListener) {
            this.itemClickListener = onItemClickListener;
        }

    }

    // ViewHolder
    public static class ClippingViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView categoryText;
        public TextView titleText;
        public TextView bodyText;
        public TextView dateText;
        public ImageView clippingIcon;

        public ClippingViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.category_item_clipping, parent, false));

            cardView = itemView.findViewById(R.id.card_view);
            categoryText = itemView.findViewById(R.id.articleCategory);
            titleText = itemView.findViewById(R.id.articleTitle);
            bodyText = itemView.findViewById(R.id.articleBody);
            dateText = itemView.findViewById(R.id.articleDate);
            clippingIcon = itemView.findViewById(R.id.articleClipping);
        }

        /**
         * With a null listener, card clicks do nothing. Otherwise the card is disabled, then
         * re-enabled 500 ms later through a Handler on the clicking thread's looper, so a second
         * tap within half a second is ignored before the listener runs.
         */
        public void bind(final ClippingTopContent item, final ClippingFragment2.OnItemClickListener itemClickListener) {

            View.OnClickListener listener = v -> {
                if (itemClickListener != null) {
                    v.setEnabled(false);
                    new Handler().postDelayed(() -> enableView(v), 500);

                    itemClickListener.onItemClick(v, item);
                }
            };

            cardView.setOnClickListener(listener);
        }

        private static void enableView(View v) {
            v.setEnabled(true);
        }

    }

    /**
     * notifyRefresh passes the SwipeRefreshLayout whose swipe triggered the request.
     */
    public interface ClippingRefreshListener {
        void onRefreshRequested(SwipeRefreshLayout refreshLayout);
    }

    /**
     * Converts HTML in legacy mode on API 24 and later, and with the single-argument fromHtml on
     * older releases.
     */
    public static Spanned toSpanned(String src) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(src, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(src);
        }
    }

    /**
     * URLクリックされることを考慮したLinkMovementMethod
     */
    public static abstract class UrlClickMovementMethod extends LinkMovementMethod {
        /**
         * Receives the URL of the first URLSpan found under a finger-up touch.
         */
        public abstract void onUrlClicked(String url);

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

            // Only the finger-up action is examined here; down and move events go to the standard
            // LinkMovementMethod handling.
            if(event.getAction() != MotionEvent.ACTION_UP) {
                return super.onTouchEvent(widget, buffer, event);
            }

            // The touch point is relative to the view. Removing padding and adding scroll maps it
            // into the text layout; for example, y=60 with top padding 10 and scrollY 200 becomes
            // layout y=250.
            int x = (int) event.getX();
            int y = (int) event.getY();

            // タッチした位置のURLSpanを取得 （スクロール補正処理込）
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            // A zero-length range at the offset returns the spans that cover that character
            // position.
            URLSpan[] urlSpans = buffer.getSpans(offset, offset, URLSpan.class);

            // 取得できるのは大抵 1個なので，気にせず 1個目を取得
            if(urlSpans.length != 0) {
                onUrlClicked(urlSpans[0].getURL());
            }
            // True is returned even when no link was hit, which reports the up event as handled.
            return true;
        }
    }

    /**
     * The bundle is stored as fragment arguments, which Android keeps when it recreates the
     * fragment.
     */
    public static ClippingFragment2 newInstance(Bundle bundle) {
        ClippingFragment2 fragment = new ClippingFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    // クリップ日時の新しい順に比較
    private static int compareTimeClipped(ClippingTopContent a, ClippingTopContent b) {
        // Sorts newest clip first. The result is positive when b was clipped later, so b goes
        // ahead of a. For a=100 and b=250 it returns a positive value.
        return Long.compare(b.getTimeClipped(), a.getTimeClipped());
    }

    // ****************************************
    // フィールド 定義
    // ****************************************

    private ArrayList<Object> rawItems;
    /**
     * This list is derived from rawItems and recreated by every loadClippings call; the adapter
     * receives it at construction and again through setItems.
     */
    private ArrayList<ClippingTopContent> contents;
    /**
     * The Clipping store is rebuilt by loadClippings; the delete dialog calls its remove methods.
     */
    private Clipping clipping;
    private ClippingAdapter adapter;

    // Swipe関係
    private ClippingRefreshListener refreshListener;

    // View
    public SwipeRefreshLayout refreshLayout;
    /**
     * Shown when no clip is left to display.
     */
    private TextView emptyText;

    // ****************************************
    // メソッド 定義
    // ****************************************

    /**
     * 更新通知実行
     */
    private void notifyRefresh() {
        // Without a listener, a swipe does nothing here. With one, the host is marked as updating,
        // which blocks card and body taps, before the listener is asked to refresh.
        if (refreshListener != null) {
            ((CategoryActivity)getActivity()).isUpdating = true;
            refreshListener.onRefreshRequested(refreshLayout);
        }
    }

    /**
     * A TopNews item is mapped as TopNews and anything else is cast to Article. Any mapping or
     * cast failure is printed and that item is skipped, so contents can end up shorter than
     * rawItems.
     */
    private void convertToContents() {

        for (int i = 0; i < rawItems.size(); i++) {
            try {
                if (rawItems.get(i) instanceof TopNews) {
                    ClippingTopContent c = ClippingTopContent.mapData((TopNews)rawItems.get(i));
                    contents.add(c);
                } else {
                    ClippingTopContent c = ClippingTopContent.mapData((Article)rawItems.get(i));
                    contents.add(c);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 表示順ソート
        if (contents.size() > 0) {
            // Newest clip first; for example, clip times 100, 300 and 200 end up ordered 300, 200,
            // 100.
            Collections.sort(contents, (o1, o2) -> compareTimeClipped(o1, o2));
        }
    }

    // クリッピング削除の確認
    private CommonAlertDialog confirmDialog;

    /**
     * Runs only for a BaseActivity host and a positive news ID. An earlier dialog is dismissed
     * first so only one is shown. Exceptions are printed, not rethrown.
     */
    private void confirmDelete(final ClippingTopContent item) {

        DebugLog.debug(DebugLog.getCallerLocation(), "クリッピング削除");

        final int targetId = item.getNewsId();
        try {
            if (getActivity() instanceof BaseActivity) {
                if (targetId > 0) {

                    if (confirmDialog != null) {
                        confirmDialog.dismiss();
                    }

                    // ダイアログパラメータ設定
                    Bundle b = new Bundle();
                    b.putString("title", "クリップ削除");
                    b.putString("message", "削除してもよろしいですか");
                    b.putString("ok_button_text", "OK");
                    b.putString("cancel_button_text", "キャンセル");

                    // パラメータ指定
                    b.putBundle("params", null);

                    confirmDialog = CommonAlertDialog.newInstance(b);
                    CommonAlertDialog.ResultListener listener = new CommonAlertDialog.ResultListener() {

                        // OK path. It removes the clip through the TopNews or Article store
                        // according to the item type, then calls the host's clippingNotifier
                        // whether or not the removal succeeded.
                        @Override
                        public void onDialogClicked(String s, Bundle b, int which) {

                            boolean ret;
                            if (item.isTopNewsType()) {
                                ret = clipping.removeClippingTopNews(targetId);
                            } else {
                                ret = clipping.removeClipping(targetId);
                            }

                            // 削除できた場合は、一覧から取り除く
                            if (ret) {
                                // The first row with the matching ID is found by a linear scan.
                                // For example, IDs [7, 3, 9] with target 3 give index 1, and only
                                // that row is removed and animated out. If the scan stays at -1,
                                // storage changed but the list is left as it was.
                                int removeIndex = -1;
                                for (int index = 0; index < contents.size(); index++) {
                                    int articleId = contents.get(index).getNewsId();
                                    if (targetId == articleId) {
                                        // 対象の記事が見つかった
                                        removeIndex = index;
                                        break;
                                    }
                                }

                                if (removeIndex != -1) {
                                    contents.remove(removeIndex);
                                    adapter.notifyItemRemoved(removeIndex);
                                }

                                // When the last row is removed, the empty-state text is shown
                                // again.
                                if (contents.size() == 0) {
                                    // リストが無くなったので、EmptyTextを表示
                                    emptyText.setVisibility(View.VISIBLE);
                                }

                                // The Snackbar is anchored to the activity's content root, since
                                // the clicked row may already be gone.
                                Snackbar.make(getActivity().findViewById(android.R.id.content), "削除しました", Snackbar.LENGTH_LONG).show();

                            }

                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }

                            ((CategoryActivity)getActivity()).clippingNotifier.notifyClippingChanged();
                        }

                        @Override
                        public void onDialogCancelled(String s, Bundle b) {
                            // Cancel only closes the dialog; nothing is removed.
                            confirmDialog.dismiss();
                        }
                    };
                    confirmDialog.setListener(listener);
                    try {
                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // has saved its state; a failure here is printed and no dialog appears.
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.add(confirmDialog, null);
                        transaction.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * クリッピング情報の取得
     */
    private void loadClippings() {

        // Each load builds a new Clipping with true and replaces both lists with new objects, so
        // the adapter has to be given contents again, as the receiver does with setItems.
        clipping = new Clipping(true);

        rawItems = new ArrayList<>();
        contents = new ArrayList<>();

        // For each ID the Article map is tried first, then the TopNews map. Null keys and IDs
        // found in neither map are skipped. dNo only counts loop iterations for the log.
        Set<Integer> newsIdSet = clipping.getNewsIdSet();
        if (newsIdSet != null && newsIdSet.size() > 0) {
            // クリップIDが1件以上ある
            Iterator it = newsIdSet.iterator();
            int dNo = 0;
            Object obj;
            while (it.hasNext()) {
                DebugLog.debug(DebugLog.getCallerLocation(), "dNo=[" + dNo + "]");
                Integer key = (Integer) it.next();
                if (key != null) {
                    obj = clipping.getMapData(key);
                    if (obj == null) {
                        obj = clipping.getMapDataTopNews(key);
                        if (obj != null) {
                            rawItems.add(obj);
                        }
                    } else {
                        rawItems.add(obj);
                    }
                }
                dNo++;
            }
        }

        // emptyText must already be assigned here; onCreateView looks it up before its first call
        // to loadClippings.
        if (rawItems.size() > 0) {
            emptyText.setVisibility(View.GONE);
            // クリッピング記事に変換
            convertToContents();
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    // レコードチェンジブロードキャスト用
    private BroadcastReceiver clipChangeReceiver;

    public ClippingFragment2() {
    }

    public void setRefreshListener(ClippingRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onCreateView ****");

        // クリップの変更用
        clipChangeReceiver = new BroadcastReceiver() {
            // On a clip-change broadcast, the whole list is reloaded and every row is rebound.
            @Override
            public void onReceive(Context context, Intent intent) {
                DebugLog.debug(DebugLog.getCallerLocation(), "**** onReceive ****");
                // クリッピング情報を再取得し、一覧を更新
                loadClippings();
                adapter.setItems(contents);
                adapter.notifyDataSetChanged();
            }
        };


        // Swipe関係
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.category_item_clipping_recycler_view, container, false);
        refreshLayout = rootView.findViewById(R.id.refresh);

        // メニュー選択テーマを取得
        int menuTheme = FileStorage.getDefaultValue();

        // Menu theme values 1, 2 and 3 each pick a spinner background colour, and any other value
        // uses colorPrimaryDark; the spinner arrow is always white.
        switch (menuTheme) {
            case 1:
                refreshLayout.setColorSchemeResources(R.color.white);
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_passport);
                break;
            case 3:
                refreshLayout.setColorSchemeResources(R.color.white);
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_dkan);
                break;
            case 2:
                refreshLayout.setColorSchemeResources(R.color.white);
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_fast);
                break;
            default:
                refreshLayout.setColorSchemeResources(R.color.white);
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorPrimaryDark);
                break;
        }
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        // A pull-to-refresh gesture goes to notifyRefresh.
        refreshLayout.setOnRefreshListener(() -> notifyRefresh());

        // emptyTextの取得
        emptyText = refreshLayout.findViewById(R.id.noitem_text);

        // Must come after the emptyText lookup, because loadClippings sets its visibility.
        loadClippings();

        RecyclerView rv = refreshLayout.findViewById(R.id.recycler_view);
        // The adapter receives the same contents list that the delete path edits in place.
        adapter = new ClippingAdapter(rv.getContext(), contents);
        adapter.setItemClickListener((view, object) -> {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** onRecycleViewClickListener ****");

            // 画面更新中の場合は、操作させない
            if (((CategoryActivity)getActivity()).isUpdating) {
                Snackbar.make(view, "更新中のため操作できません。", Snackbar.LENGTH_LONG).show();
                return;
            }

            // Only taps on the card view lead to delete confirmation; clicks reporting any other
            // view ID are ignored.
            switch (view.getId()) {
                case R.id.card_view:
                    DebugLog.debug(DebugLog.getCallerLocation(), "クリッピング削除");
                    confirmDelete((ClippingTopContent) object);
                    break;
                default:
                    break;
            }
        });
        rv.setAdapter(adapter);
        // Declares that item changes never alter the RecyclerView's own size, so layout can skip
        // re-measuring it.
        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(layoutManager);


        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // クリップの変更用
        if (clipChangeReceiver != null) {
            // The receiver exists only after onCreateView has run; it listens for the
            // LOCAL_BROADCAST_CLIP_CHANGE action.
            IntentFilter clipChangeFilter = new IntentFilter();
            clipChangeFilter.addAction("LOCAL_BROADCAST_CLIP_CHANGE");
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(clipChangeReceiver, clipChangeFilter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.debug("queryClass", getClass().getName());
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onResume ****");
    }

    @Override
    public void onStop() {
        super.onStop();
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onStop ****");
        try {
            // Removes the receiver registered in onStart, so clip-change broadcasts are not
            // handled while the fragment is stopped.
            if (clipChangeReceiver != null) {
                LocalBroadcastManager
                        .getInstance(requireContext())
                        .unregisterReceiver(clipChangeReceiver);
            }
            // An open confirmation dialog is dismissed with state loss allowed and the reference
            // is cleared, so the next confirmDelete builds a new one.
            if (confirmDialog != null) {
                confirmDialog.dismissAllowingStateLoss();
                confirmDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
