/*
 * Shows one category's top and middle news in a pull-to-refresh RecyclerView, using the article
 * lists held by TopNewsDao and the user's id and kind from UserDao. onViewCreated reads the
 * arguments and sets up the refresh layout and adapter, and onStart and onStop add and remove a
 * scroll listener that allows pulling only at the top of the list. A pull marks the host
 * CategoryActivity as updating and passes the refresh to the registered OnRefreshListener. Taps
 * are refused while that flag or the host's busy flag is set. Otherwise a tap opens the detail or
 * login screen, depending on how the user's kind compares with the article's flg1.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.TopCategory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Objects;

import jp.norbeza.smartphone.fukuishimbun.CategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.base.BaseActivity;
import jp.norbeza.smartphone.fukuishimbun.base.BaseFragment;
import jp.norbeza.smartphone.fukuishimbun.model.PickupDate;
import jp.norbeza.smartphone.fukuishimbun.model.TopNews;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.realm.TopNewsDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.category.SuperCategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent.detail.TopNewsDetailsActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.login.LoginActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.SwipeRefreshHintLayout;
import jp.co.kochinews.smartphone.R;

public class TopCategoryFragment extends BaseFragment {
    public String categoryId;
    private String categoryName;
    private ArrayList<TopNews> topNewsList;
    private ArrayList<TopNews> middleNewsList;
    private ArrayList<PickupDate> pickupDates = new ArrayList<>();
    public SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TopNewsAdapter adapter;
    private CategoryDao categoryDao;
    private String userId;
    private int userKind;
    private TextView noItemText;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private OnRefreshListener refreshListener;
    private int selectedIndex;

    /**
     * Both ids start as empty strings so they are non-null until onViewCreated replaces them with
     * the argument values.
     */
    public TopCategoryFragment() {
        categoryId = "";
        categoryName = "";
    }

    /**
     * The bundle has to carry "CATEGORY_ID" and "category_name"; onViewCreated calls
     * getArguments() without a null check, so a fragment created without arguments fails there.
     */
    public static TopCategoryFragment newInstance(Bundle bundle) {
        TopCategoryFragment fragment = new TopCategoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.top_category_fragment, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Returns early while the view has not been set up, since the listener hangs off the
            // refresh layout's tree observer.
            if (refreshLayout == null) return;
            scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (recyclerView == null) return;
                    // canScrollVertically(-1) is true while rows are hidden above, so pulling is
                    // enabled only at the top and does not take over ordinary upward scrolls.
                    refreshLayout.setEnabled(!recyclerView.canScrollVertically(-1));
                }
            };
            refreshLayout.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (refreshLayout == null) return;
        // onStart creates a fresh listener on every start, so removing it here keeps listeners
        // from piling up over repeated start/stop cycles.
        refreshLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        userId = UserDao.getInstance().getUserId();
        userKind = UserDao.getInstance().getUserKind();
        categoryId = args.getString("CATEGORY_ID");
        categoryName = args.getString("category_name");

        // Each list is replaced only when the DAO returns one; otherwise the field keeps its
        // earlier value, which is null on the first run.
        if (TopNewsDao.getInstance().getArticleList() != null) {
            topNewsList = TopNewsDao.getInstance().getArticleList();
        }

        if (TopNewsDao.getInstance().getMiddleArticleList() != null) {
            middleNewsList = TopNewsDao.getInstance().getMiddleArticleList();
        }

        DebugLog.debug(DebugLog.getCallerLocation(), "mCategoryId=[" + categoryId + "]---" + topNewsList.size());

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        refreshLayout.setColorSchemeResources(R.color.white);
        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorPrimaryDark);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE); // 大きめサークル　LARGE
        // A pull gesture calls refreshList, which hands the work to the registered listener.
        refreshLayout.setOnRefreshListener(this::refreshList);

        noItemText = refreshLayout.findViewById(R.id.noitem_text);
        CategoryDao.getInstance().isPay(categoryId);

        recyclerView = refreshLayout.findViewById(R.id.recycler_view);

        String freeId = UserDao.getInstance().getUserId();
        String freeUserId = AppPreferences.getInstance().getFreeUserId();
        freeId.equals(freeUserId);
        adapter = new TopNewsAdapter(topNewsList, middleNewsList, requireActivity());
        adapter.setCategoryId(categoryId);
        // The user id read above is captured here and used by the click handler as the key for the
        // preference count lookup.
        adapter.setClickListener((v, obj) -> onRecycleItemClick(freeId, view, v, obj));
        adapter.setLongClickListener((v, obj) -> onCardShare(v, obj));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }


    //region RecyclerView
    public interface OnRefreshListener {
        /**
         * リスト更新を受ける
         *
         * @param layout
         * @param hintLayout
         */
        void onRefresh(SwipeRefreshLayout layout, SwipeRefreshHintLayout hintLayout);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * isUpdating is set on the host before the listener runs; onRecycleItemClick reads the same
     * flag and refuses taps until it is cleared. Without a registered listener a pull sets
     * nothing.
     */
    private void refreshList() {
        try {
            if (requireActivity().isFinishing()) return;
            if (refreshListener != null) {
                // 更新処理
                ((CategoryActivity) requireActivity()).isUpdating = true;
                refreshListener.onRefresh(refreshLayout, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty; all view setup happens in onViewCreated.
     */
    @Override
    protected void initViews() {
    }
    //endregion

    //region イベントハンドラー
    private void onRecycleItemClick(String freeId, View rootVew, View v, Object obj) {
        // Guards are checked in order: an update in progress shows a snackbar, and a set busy flag
        // is treated as a double click. Only after both pass is busy set for the dispatch and
        // cleared afterwards.
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onRecycleViewClickListener ****");
        try {
            if (requireActivity().isFinishing()) return;
            selectedIndex = AppPreferences.getInstance().getCount(freeId);
            if (((CategoryActivity) requireActivity()).isUpdating) {
                Snackbar.make(rootVew, "更新中のため操作できません。", Snackbar.LENGTH_LONG).show();
                return;
            }
            if (((CategoryActivity) requireActivity()).busy) {
                DebugLog.error(DebugLog.getCallerLocation(), "Double Click");
                return;
            }
            ((CategoryActivity) requireActivity()).busy = true;

            // A card tap opens the article, subject to the access check. The breaking-news row
            // switches the host to its flash tab.
            switch (v.getId()) {
                case R.id.card_view:
                    DebugLog.debug(DebugLog.getCallerLocation(), "詳細へ遷移");
                    openArticle((TopNews) obj);
                    break;

                case R.id.breakings:
                    ((SuperCategoryActivity) requireActivity()).selectFlashTab();
                    break;
            }

            ((SuperCategoryActivity) requireActivity()).busy = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A long press shares a card only when the user could also open it, so locked articles cannot
     * be shared.
     */
    private void onCardShare(View v, Object obj) {
        switch (v.getId()) {
            case R.id.card_view:
                TopNews topNews = (TopNews) obj;
                if (canViewArticle(topNews)) {
                    shareNews((TopNews) obj, v);
                }
                break;
        }
    }
    //endregion

    //region 配信
    private void openArticle(TopNews topNews) {
        if (canViewArticle(topNews)) {
            openDetailScreen(topNews);
        } else {
            openLoginScreen(topNews);
        }
    }

    /**
     * A kind of 0 or below counts as 1, and a null flg1 counts as "1". Kind 1 allows only flag
     * "1", kind 2 allows "1" and "2", kind 3 allows "1" to "3", and any other kind, such as 4,
     * allows all. For example, kind 2 with flg1 "3" returns false, so openArticle sends the user
     * to the login screen. A null UserDao also returns false.
     */
    private boolean canViewArticle(TopNews topNews) {
        UserDao userDao = UserDao.getInstance();
        if (userDao != null) {
            int kind = userDao.getUserKind();
            if (kind <= 0) {
                kind = 1;
            }

            String flag = (topNews.getFlg1() == null) ? "1" : topNews.getFlg1();
            switch (String.valueOf(kind)) {
                case "2":
                    return flag.equals("1") || flag.equals("2");
                case "3":
                    return flag.equals("1") || flag.equals("2") || flag.equals("3");
                case "1":
                    return flag.equals("1");
                default:
                    return true;
            }
        } else {
            return false;
        }
    }

    private void openDetailScreen(TopNews topNews) {
        Intent intent = new Intent(getActivity(), TopNewsDetailsActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a detail screen already on the back stack instead of
        // stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("news_id", topNews.getNewsIdInt());
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        // The screen is started through the activity, so the result for request code 2 arrives in
        // the activity's onActivityResult, not this fragment's.
        Objects.requireNonNull(getActivity()).startActivityForResult(intent, 2);
    }


    private void shareNews(final TopNews topNews, View v) {

        // Only a BaseActivity host can show the share panel; with any other host the long press
        // does nothing.
        if (getActivity() instanceof BaseActivity) {
            if (topNews != null) {
                ((BaseActivity) getActivity()).showTopNewsSharePanel(topNews, categoryId);
            } else {
                Snackbar.make(v, "共有する記事が取得できませんでした。", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the same article and category extras as the detail screen, plus the LOGOUT and
     * LOGIN_PROCESS flags.
     */
    private void openLoginScreen(TopNews topNews) {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.putExtra("LOGOUT", true);
        intent.putExtra("news_id", topNews.getNewsIdInt());
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_name", categoryName);
        intent.putExtra("LOGIN_PROCESS", true);
        startActivity(intent);
    }

    /**
     * Searches topNewsList for the id, skipping rows whose id is 0. For ids [0, 15, 22] and newsId
     * 22, the match is at i=2, so only row 2 is redrawn. For newsId 99, the loop finds nothing and
     * the adapter's notifyNewsChanged(99) handles it.
     */
    public void updateArticle(int newsId) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onUpdateFragment ****");
        for (int i = 0; i < topNewsList.size(); i++) {
            DebugLog.debug(DebugLog.getCallerLocation(), "i=[" + i + "/" + topNewsList.size() + "]");
            TopNews news = topNewsList.get(i);
            if (news.getNewsIdInt() != 0) {
                if (news.getNewsIdInt() == newsId) {
                    // 更新処理
                    TopNewsDao topNewsDao = new TopNewsDao();
                    // The article is fetched through a new DAO instance and the return value is
                    // not kept; the row redraw below follows right after.
                    topNewsDao.getArticleById(String.valueOf(newsId));
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        }
        adapter.notifyNewsChanged(newsId);
    }

    public interface ArticleUpdateListener {
        void onArticleUpdated(int articleId);
    }

    /**
     * Matches the (view, object) shape of the click lambda passed to the adapter in onViewCreated.
     */
    public interface ItemClickListener {
        void onItemClick(View view, Object obj);
    }

    public interface ItemActionListener {
        void onItemLongClick(View view, Object obj);
    }
    //endregion
}
