/*
 * Shows flash news articles in a swipe-to-refresh RecyclerView. Each onStart loads flash articles
 * from ArticleDao, or, if there are none, builds them from FlashPush records stored in Realm,
 * newest received first. It refills the one list object it shares with the adapter and then
 * notifies the adapter. The adapter renders each body as HTML, and a tap on a link inside it opens
 * WebDetailActivity. A swipe passes the refresh to a listener set from outside, and newInstance
 * stores the newest fragment in a static field that getInstance returns.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.flash;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.realm.Realm;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.CategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.base.BaseFragment;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.FlashPush;
import jp.norbeza.smartphone.fukuishimbun.realm.ArticleDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.category.web.WebDetailActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.widget.WidgetUtils;
import jp.co.kochinews.smartphone.R;

// 速報タブ フラグメント
public class FlashNewsFragment extends BaseFragment implements FlashNewsVisibilityListener {

    /**
     * Adapter for {@link RecyclerView}.
     */
    public static class FlashNewsAdapter extends RecyclerView.Adapter<FlashNewsViewHolder> {

        private OnItemClickListener itemClickListener;
        /**
         * Held by reference. The fragment passes its own list here, so its clear and refill in
         * onStart show up after notifyDataSetChanged.
         */
        private List<Article> articles;
        /**
         * Used only to start WebDetailActivity from link taps. It comes from the fragment's
         * getContext, and if it is null, openWebDetail does nothing.
         */
        private Context context;

        public FlashNewsAdapter(Context context, List<Article> articles) {
            DebugLog.debug(DebugLog.getCallerLocation(),"**** ContentAdapter ****");
            this.articles = articles;
            this.context = context;
        }

        @Override
        public FlashNewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DebugLog.debug(DebugLog.getCallerLocation(),"**** onCreateViewHolder ****");
            return new FlashNewsViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        @Override
        public void onBindViewHolder(final FlashNewsViewHolder viewHolder, final int position) {
            DebugLog.debug(DebugLog.getCallerLocation(),"**** onBindViewHolder ****");

            DebugLog.debug(DebugLog.getCallerLocation(),"--------------------------------------------------------------");

            // For a null entry the method logs and returns before touching any of the holder's
            // views.
            Article mArticleData = articles.get(position);

            if (mArticleData != null) {
                DebugLog.debug(DebugLog.getCallerLocation(),"mArticleData.getHeader()=[" + mArticleData.getHead() + "]");
            } else {
                DebugLog.debug(DebugLog.getCallerLocation(),"flashnews is null");
                return;
            }

            viewHolder.titleView.setText(mArticleData.getHead());

            // 文字サイズ取得＆セット
            UserDao userDao = UserDao.getInstance();
            // The user's font setting is mapped by WidgetUtils to a title size here and to a
            // caption size for the body further down.
            int font_size = userDao.getFontSize();
            // 見出しのサイズ
            int abstract_text_size = WidgetUtils.getBodyTextSize(font_size);
            viewHolder.titleView.setTextSize(abstract_text_size);

            // URLを含む場合、リンクを有効化する
            String articleBody = mArticleData.getBody();
            // The raw body goes in first and is replaced below by the parsed HTML.
            viewHolder.bodyView.setText(articleBody);

            // A body written with "<ahref" gets a space inserted so Html.fromHtml sees an anchor
            // tag, e.g. <ahref="u"> becomes <a href="u">. replace changes every "ahref" in the
            // body, not only those inside tags.
            if (articleBody.contains("<ahref")) {

                articleBody = articleBody.replace("ahref", "a href");
                viewHolder.bodyView.setText(articleBody);

            }

            DebugLog.debug(DebugLog.getCallerLocation(),"articleBody1=[" + articleBody + "]");

            // API 24 and above use the overload with a mode flag, and older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                viewHolder.bodyView.setText(Html.fromHtml(articleBody, Html.FROM_HTML_MODE_COMPACT));
            } else {
                viewHolder.bodyView.setText(Html.fromHtml(articleBody));
            }
            viewHolder.bodyView.setMovementMethod(LinkMovementMethod.getInstance());

            // 本文内リンクのタップでWebDetailActivityを起動
            viewHolder.bodyView.setMovementMethod(new UrlClickMovementMethod() {
                @Override
                public void onUrlClick(String url) {
                    openWebDetail("", url, context);
                }
            });

            // 見出し以外のサイズ
            int normal_size = WidgetUtils.getCaptionTextSize(font_size);
            viewHolder.bodyView.setTextSize(normal_size);

            viewHolder.dateView.setText(mArticleData.getDiffDate());

        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        // リンクのタップで詳細(WebDetail)遷移
        private void openWebDetail(String title,String url,Context context){

            // A null url or context ends the method without starting anything.
            if (url == null) {
                return;
            } else if (context == null) {
                return;
            }
            // 遷移
            Intent intent = new Intent(context, WebDetailActivity.class);
            // The title and URL travel as extras under the keys WEB_TITLE and WEB_URL.
            intent.putExtra("WEB_TITLE",title);
            intent.putExtra("WEB_URL",url);
            context.startActivity(intent);
        }

        /**
         * Only swaps the list reference and does not notify, so the caller must call
         * notifyDataSetChanged.
         */
        public void setArticles(List<Article> articles) {
            this.articles = articles;
        }

    }

    /**
     * ViewHolder for {@link RecyclerView}.
     */
    public static class FlashNewsViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView bodyView;
        public TextView dateView;

        public FlashNewsViewHolder(LayoutInflater inflater, ViewGroup parent) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            super(inflater.inflate(R.layout.category_item_flashnews, parent, false));

            this.titleView = (TextView) itemView.findViewById(R.id.articleTitle);
            this.bodyView = (TextView) itemView.findViewById(R.id.articleBody);
            this.dateView = (TextView) itemView.findViewById(R.id.articleDate);
        }

    }

    /**
     * On ACTION_UP, maps the touch point to a character offset in the text layout, looks for a
     * URLSpan there, and hands its URL to onUrlClick. Every ACTION_UP is consumed, even when it
     * hits no link, while all other actions go to LinkMovementMethod.
     */
    public static abstract class UrlClickMovementMethod extends LinkMovementMethod {

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return super.onTouchEvent(widget, buffer, event);
            }
            int x = (int) event.getX();
            int y = (int) event.getY();
            // The touch is converted from view coordinates to layout coordinates by removing
            // padding and adding scroll. For example, x=50 with left padding 16 and scrollX 0
            // gives 34.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            // getOffsetForHorizontal returns the nearest character offset, so a touch past the end
            // of a line maps to that line's edge.
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            // If several spans cover the offset, only the first is used.
            URLSpan[] link = buffer.getSpans(offset, offset, URLSpan.class);
            if (link.length != 0) {
                onUrlClick(link[0].getURL());
            }
            return true;
        }

        public abstract void onUrlClick(String url);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Object item);
    }

    public interface OnRefreshListener {
        void onRefresh(SwipeRefreshLayout swipeRefreshLayout);
    }

    private ConstraintLayout  progressView;         // プログレス
    private TextView    noItemText;          // 記事なし
    /**
     * Handed to the refresh listener so it can stop the spinner when it is done.
     */
    public SwipeRefreshLayout refreshLayout;
    private View           lineView;         // 仕切り線
    // 記事リスト
    private List<Article> articles = new ArrayList<>();

    // 生成済みインスタンス
    private static FlashNewsFragment instance;
    /**
     * Null until setRefreshListener is called, and swipes do nothing while it is null.
     */
    private OnRefreshListener refreshListener;
    /**
     * Created in onCreateView, and onStart depends on it existing.
     */
    private FlashNewsAdapter adapter;

    // 必須：インスタンス生成
    public static FlashNewsFragment newInstance(Bundle bundle) {
        // Each call overwrites the static field, so getInstance returns the most recently created
        // fragment, or null before any call.
        instance = new FlashNewsFragment();

        Bundle args = bundle;
        instance.setArguments(args);

        return instance;
    }

    // インスタンス取得
    public static FlashNewsFragment getInstance(){
        return instance;
    }

    // 初期化
    @Override
    protected void initViews(){
    }

    /**
     * 速報記事取得
     */
    private List<Article> loadFlashArticles() {
        // Stored flash articles take priority. When the DAO returns any, the Realm fallback is
        // skipped.
        ArticleDao mArticleDao = new ArticleDao();
        List<Article> mFlashNewsList = mArticleDao.getFlashArticle();

        int fn_cnt = mFlashNewsList.size();
        DebugLog.debug(DebugLog.getCallerLocation(),"mFlashNewsList=[" + fn_cnt + "]");

        if (mFlashNewsList.size() > 0){
            // 速報記事あればそのまま返却
            return mFlashNewsList;
        }

        // Fallback path that builds articles from received FlashPush records, sorted by
        // dateReceive with the newest first.
        Realm realm = Realm.getDefaultInstance();

        // 速報Pushを取得する
        List<FlashPush> listFlashPush = realm.copyFromRealm(
                realm.where(FlashPush.class)
                        .sort("dateReceive", Sort.DESCENDING)
                        .findAll());
        // copyFromRealm returned detached copies, so the list stays readable after the Realm is
        // closed here.
        realm.close();

        int push_cnt = listFlashPush.size();

        List<Article> articles = new ArrayList<>();

        if (push_cnt >= 1){

            FlashPush mFlashPush = null;

            for (int i=0; i<listFlashPush.size(); i++) {
                mFlashPush = listFlashPush.get(i);

                String news_id = mFlashPush.getNewsId();

                // Pushes without a news id are skipped, so the result can be shorter than
                // push_cnt, or empty.
                if (news_id != null) {
                    // ArticleDataに変換
                    Article article = new Article();
                    article.setNewsId(mFlashPush.getNewsId());
                    article.setDate(mFlashPush.getDate());
                    article.setHead(mFlashPush.getHead());
                    article.setBody(mFlashPush.getBody());
                    // Both the category and flg1 are set to "FN" to mark converted pushes as flash
                    // articles.
                    article.setCategory("FN");	// 速報
                    article.setFlg1("FN");	// 速報

                    articles.add(article);
                }
            }
        }

        return articles;
    }

    // ビュー作成
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout root must be a RelativeLayout for this cast to succeed.
        final RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.category_item_flashnews_recycler_view, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);

        // プログレスバーの色を指定
        int theme_kind = FileStorage.getDefaultValue();
        // The stored theme kind picks the spinner background colour: 1, 2 and 3 have their own
        // colours and any other value uses colorPrimaryDark. The arrow is white in every case.
        switch (theme_kind) {
            case 1: //パスポート
                refreshLayout.setColorSchemeResources(R.color.white);
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_passport);
                break;
            case 2://速報
                refreshLayout.setColorSchemeResources(R.color.white);
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_fast);
                break;
            case 3://電子版
                refreshLayout.setColorSchemeResources(R.color.white);
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_dkan);
                break;
            default:
                refreshLayout.setColorSchemeResources(R.color.white);
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorPrimaryDark);
                break;
        }

        refreshLayout.setSize(SwipeRefreshLayout.LARGE);

        refreshLayout.setOnRefreshListener(() -> requestRefresh());

        // These views are looked up inside refreshLayout, so the layout must nest them under
        // R.id.refresh.
        progressView = refreshLayout.findViewById(R.id.progress_view);
        noItemText = refreshLayout.findViewById(R.id.noitem_text);

        // When WidgetUtils.isEnabled() is false, the progress view and the empty label start
        // visible. Otherwise both start hidden.
        if (!WidgetUtils.isEnabled()) {
            progressView.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.INVISIBLE);
            noItemText.setVisibility(View.INVISIBLE);
        }

        RecyclerView recyclerView = refreshLayout.findViewById(R.id.recycler_view);

        // The adapter gets the fragment's own list object, which onStart later refills in place.
        adapter = new FlashNewsAdapter(getContext(), articles);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // RecyclerViewのLayoutManagerの設定
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        lineView = refreshLayout.findViewById(R.id.flashnews_line);

        // API 19以下では仕切り線の左マージンを調整する
        if (Build.VERSION.SDK_INT <= 19) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lineView.getLayoutParams();
            // 左マージン6dp
            mlp.leftMargin = (dpToPx(6));
            lineView.setLayoutParams(mlp);
        }

        return view;
    }

    /**
     * Rounds to the nearest pixel, e.g. 6dp at density 2.75 gives 16.5 + 0.5 = 17. requireContext
     * throws if the fragment is not attached.
     */
    public int dpToPx(int dp) {
        float density = requireContext().getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5D);
    }

    // リフレッシュリスナー設定
    public void setRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    // リフレッシュリクエスト
    private void requestRefresh() {
        // Does nothing without a listener. With one, the host activity must be a CategoryActivity,
        // because it is cast to set isUpdating before the listener runs.
        if (refreshListener != null) {
            ((CategoryActivity) getActivity()).isUpdating = true;
            refreshListener.onRefresh(refreshLayout);
        }
    }

    // ----------------------------------------------
    // フラグメント ビジビリティー
    // ----------------------------------------------
    @Override
    public void onVisibilityChanged(boolean visible) {

        // Only becoming visible triggers work. A false value is ignored.
        if (visible) {
            // Visibleになった時の処理
            progressView.setVisibility(View.INVISIBLE);
            noItemText.setVisibility(View.INVISIBLE);

            // フラグメントを付け直して再表示する
            FragmentTransaction transaction = this.getActivity().getSupportFragmentManager().beginTransaction();
            transaction.detach(FlashNewsFragment.getInstance());
            // commitNowAllowingStateLoss applies the change synchronously and does not throw if
            // the activity's state has already been saved.
            transaction.commitNowAllowingStateLoss();
            transaction.attach(FlashNewsFragment.getInstance());
            transaction.commitNowAllowingStateLoss();
        }
    }

    // ----------------------------------------------
    // フラグメント ライフサイクル
    // ----------------------------------------------
    @Override
    public void onStart() {
        super.onStart();
        // The list is reloaded on every start, in place, so the adapter created in onCreateView
        // keeps seeing it.
        articles.clear();
        articles.addAll(loadFlashArticles());

        int cnt = articles.size();

        // The article count chooses between showing the divider and showing the empty label. A
        // count of zero hides the divider and shows the label.
        if (cnt > 0) {
            // 線を表示
            lineView.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);

        } else {
            // 線を消す
            lineView.setVisibility(View.INVISIBLE);
            // The empty label gets its text and is shown.
            noItemText.setText("記事がありません。");
            noItemText.setVisibility(View.VISIBLE);
        }

        // The whole list is redrawn because its contents were replaced wholesale.
        adapter.notifyDataSetChanged();

    }

}
