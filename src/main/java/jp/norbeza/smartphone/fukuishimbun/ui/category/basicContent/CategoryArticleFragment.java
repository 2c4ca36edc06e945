/*
 * Shows one category's newest stored articles in a vertical RecyclerView under a pull-to-refresh
 * layout, reading the category id and name from the fragment arguments when the view is created.
 * Taps go through a listener that checks the host CategoryActivity's isUpdating and busy flags
 * before opening the detail screen. The detail screen opens at once for user kind 3; other kinds
 * face a read limit on unread articles. Card clicks open the host's share panel. Refresh gestures
 * are forwarded to a callback the host supplies through setRefreshCallback, and pull-to-refresh is
 * enabled only while a scroll listener, registered in onStart and removed in onStop, sees the list
 * at its top.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.norbeza.smartphone.fukuishimbun.BaseApp;
import jp.norbeza.smartphone.fukuishimbun.CategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.base.BaseActivity;
import jp.norbeza.smartphone.fukuishimbun.base.BaseFragment;
import jp.norbeza.smartphone.fukuishimbun.library.Admob.AdEventListener;
import jp.norbeza.smartphone.fukuishimbun.library.Admob.AdmobAdProvider;
import jp.norbeza.smartphone.fukuishimbun.model.Advertise;
import jp.norbeza.smartphone.fukuishimbun.model.Article;
import jp.norbeza.smartphone.fukuishimbun.model.InAppAdService;
import jp.norbeza.smartphone.fukuishimbun.realm.ArticleDao;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.category.SuperCategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent.detail.DetailActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.login.LoginActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.widget.ReadProgressHelper;
import jp.norbeza.smartphone.fukuishimbun.widget.SwipeRefreshHintLayout;
import jp.co.kochinews.smartphone.R;

public class CategoryArticleFragment extends BaseFragment {
    private static final int TYPE_LIST = 0;
    private static final int TYPE_GRID = 1;
    private static final int MAX_AD_COUNT = 5;

    /**
     * Handed to the adapter as the same list instance, so in-place changes such as read flags need
     * only an adapter notification; entries may be Article or Advertise, which is why readers
     * check the type before casting.
     */
    private ArrayList<Object> articles = new ArrayList<>();
    private List<String> adPositions = new ArrayList<>();
    private List<String> adUnitIds = new ArrayList<>();
    private ArticleAdapter adapter;
    private OnRefreshCallback refreshCallback;
    public SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Read count for the current user id, refreshed from AppPreferences on every tap before
     * openArticle compares it with the 10 or 20 limit; it stays 0 until the first tap.
     */
    private int readCount;
    private int selectedNewsId;
    private String selectedNewsKey;
    private TextView emptyText;
    /**
     * Captured once in onCreateView, so a change of user kind takes effect only when the view is
     * rebuilt.
     */
    private int userKind ;

    private AdmobAdProvider adLoader;
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    public String categoryId = "";
    public String categoryName = "";

    private void insertAds(ArrayList<Object> list) {
        if (list.size() <= 0)
            return;
        // 記事にある広告の挿入
        int position;
        for (int index = 0; index < list.size() - 1; index = position) {
            position = index + 1;
            // 挿入する位置かどうかのチェック
            if (adPositions.contains(String.valueOf(position))) {
                int idx = adPositions.indexOf(String.valueOf(position));
                // 広告位置があるかチェック
                if (idx < adUnitIds.size()) {
                    // 広告データを生成して挿入する
                    InAppAdService service = BaseApp.getInstance().getAdService();
                    if (service != null) {
                        String adUnitId = service.getPublisherID() + "/" + adUnitIds.get(idx);
                        Advertise ad = new Advertise();
                        ad.setAdvertiseData("1", adUnitId, service.getAdFlg());
                        list.add(index, ad);
                    }
                }
            }
        }
    }

    private void openArticleIfAllowed(Article article) {
        UserDao userDao = UserDao.getInstance();
        if (userDao == null)
            return;
        if (userDao.getUserKind() > 0) {
            userDao.getUserKind();
        }
        if (article.getFlg1() != null) {
            article.getFlg1();
        }
        openDetail(article);
    }

    /**
     * Only clicks whose view id is card_view act, and object is cast to Article without a type
     * check, so the adapter must send Article objects for that id.
     */
    private void onCardClicked(boolean sameUser, boolean paid, View view, Object object) {
        int id = view.getId();
        if (id == R.id.card_view) {
            Article article = (Article) object;
            boolean canAccess = isArticleAccessible(article, sameUser, paid);
            if (canAccess) {
                shareArticle(view, article);
            }
        }
    }

    /**
     * シェア
     */
    private void shareArticle(View view, Article article) {
        // The share panel lives on BaseActivity, so with any other host, or none, the click does
        // nothing.
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            if (article != null) {
                ((BaseActivity) activity).showSharePanel(article,categoryId);
            } else {
                Snackbar.make(view, "共有する記事が取得できませんでした。", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Arguments are read in onCreateView under the keys "CATEGORY_ID" and "category_name".
     */
    public static CategoryArticleFragment newInstance(Bundle args) {
        CategoryArticleFragment fragment = new CategoryArticleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 記事へのアクセス可否（常に許可）
     */
    private boolean isArticleAccessible(Article article, boolean sameUser, boolean paid) {
        UserDao.getInstance();
        return true;
    }

    /** 更新 */
    private void refresh(){
        // Sets isUpdating before the callback starts, so the click handler rejects taps during
        // the refresh. This requires the host to be a CategoryActivity.
        if (refreshCallback != null) {
            ((CategoryActivity) Objects.requireNonNull(getActivity())).isUpdating = true;
            refreshCallback.onRefresh(refreshLayout,null);
        }
    }

    /**
     * 広告のバインド処理
     */
    private void bindAd(Advertise advertise, FrameLayout layout, int idx) {
        // Both success and failure callbacks are empty, so a load outcome never changes this
        // fragment's state.
        adLoader.loadBanner(layout.getContext(), advertise, layout, idx, false,
                new AdEventListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    @Override
    protected void initViews() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.debug(DebugLog.getCallerLocation() , "**** onCreateView ****");
        Bundle args = getArguments();
        // The user kind is read before the arguments so that openArticle can later choose its read
        // limit without another lookup.
        userKind = UserDao.getInstance().getUserKind();
        if (args != null) {
            categoryId = args.getString("CATEGORY_ID");
            categoryName = args.getString("category_name");
        }
        DebugLog.debug(DebugLog.getCallerLocation() , "mCategoryId=[" + categoryId + "]" + "---" + articles.size() );
        // レイアウトの生成
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.category_item_basic_recycler_view, container, false);
        refreshLayout = view.findViewById(R.id.refresh);
        // Picks the spinner background colour from the value FileStorage reports: 1, 2 and 3 each
        // have their own colour, any other value uses colorPrimaryDark, and the arrow is always
        // white.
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
                refreshLayout.setColorSchemeResources(R.color.white );
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_dkan);
                break;
            default:
                refreshLayout.setColorSchemeResources(R.color.white );
                refreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorPrimaryDark);
                break;
        }
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);

        refreshLayout.setOnRefreshListener(()->refresh());

        emptyText = refreshLayout.findViewById(R.id.noitem_text);

        // The paid flag for this category is looked up once here and shared by the adapter and the
        // card-click handler.
        boolean isPay = CategoryDao.getInstance().isPay(categoryId);
        OnAdBindListener onAdBindListener = this::bindAd;

        recyclerView = refreshLayout.findViewById(R.id.recycler_view);

        CategoryDao daoCategory = CategoryDao.getInstance();

        // The list is copied only when the DAO returns one; otherwise the empty field list stays
        // and the empty-state text is shown.
        if (daoCategory.getListNewOfCategory(categoryId) != null) {
            articles = new ArrayList<>(daoCategory.getListNewOfCategory(categoryId));
        }
        if (articles.size() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }

        categoryId.equals("41000000");

        String targetAddress = UserDao.getInstance().getUserId();
        String freeKey = AppPreferences.getInstance().getFreeUserId();
        // True when the stored user id matches the saved free user id; it reaches onCardClicked as
        // sameUser.
        boolean canAccess = targetAddress.equals(freeKey);

        adapter = new ArticleAdapter(articles, isPay);
        adapter.setCategoryId(categoryId);

        // Handles taps on list items: it rereads the read count, rejects the tap with a Snackbar
        // while the host is updating, drops it while another tap is being handled, and otherwise
        // opens card_view taps through openArticle.
        OnItemClickListener onRecycleViewClickListener = (v, object) -> {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** onRecycleViewClickListener ****");
            readCount = AppPreferences.getInstance().getCount(targetAddress);
            if (((CategoryActivity) Objects.requireNonNull(getActivity())).isUpdating) {
                Snackbar.make(v, "更新中のため操作できません。", Snackbar.LENGTH_LONG).show();
                return;
            }
            // busy acts as a re-entry guard on the host activity; a tap arriving while it is true
            // is logged as a double click and dropped.
            if (((CategoryActivity)getActivity()).busy) {
                DebugLog.error(DebugLog.getCallerLocation(), "Double Click");
                return;
            }
            ((CategoryActivity)getActivity()).busy = true;
            if (v.getId() == R.id.card_view) {
                try {
                    DebugLog.debug(DebugLog.getCallerLocation(), "詳細へ遷移");
                    Article article = (Article) object;
                    selectedNewsId = article.getNewsIdInt();
                    selectedNewsKey = article.getNewsId();
                    // Any exception from the cast or openArticle is caught here, so the busy flag
                    // below is still cleared.
                    openArticle(article);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ((CategoryActivity)getActivity()).busy = false;
        };
        adapter.setOnItemClickListener(onRecycleViewClickListener);
        // Card clicks carry the free-user match and the paid flag computed above, both fixed at
        // view creation.
        adapter.setOnCardClickListener((v, object) -> onCardClicked(canAccess, isPay, v, object));
        adapter.setOnAdBindListener(onAdBindListener);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    /**
     * Sends the article's numeric id and the category to DetailActivity with CLEAR_TOP and
     * SINGLE_TOP, started through the activity with request code 2, so the result reaches the
     * activity rather than this fragment.
     */
    public void openArticle(Article article) {
        try {
                if (getActivity() != null && article != null) {
                    selectedNewsId = article.getNewsIdInt();
                    selectedNewsKey = article.getNewsId();
                    UserDao userDao = UserDao.getInstance();
                    userDao.getUserId().equals(AppPreferences.getInstance().getFreeUserId());
                    CategoryDao categoryDao = CategoryDao.getInstance();
                    categoryDao.isPay(categoryId);
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("news_id", selectedNewsId);
                    intent.putExtra("category_id", categoryId);
                    intent.putExtra("category_name", categoryName);

                    // Kind 3 always opens; kind 2 opens already-read articles freely but unread
                    // ones only while readCount is under 20; every other kind follows the same
                    // rule with a limit of 10. Example: kind 1 with readCount 10 and an unread
                    // article gets the 10-limit toast and no detail screen.
                    if (userKind == 3) {
                        getActivity().startActivityForResult(intent, 2);
                    }
                    else if (userKind == 2) {
                        if (!ArticleDao.getInstance().checkReadFlag(selectedNewsKey)) {
                            if (readCount < 20) {
                                getActivity().startActivityForResult(intent, 2);
                            } else {
                                ReadProgressHelper.showToast(getContext(),getString(R.string.Notification_Out_Of_20_Limit));
                            }
                    }
                    else {
                        getActivity().startActivityForResult(intent, 2);
                        }
                    }
                    else {
                        if (!ArticleDao.getInstance().checkReadFlag(selectedNewsKey)) {
                            if (readCount < 10) {
                                getActivity().startActivityForResult(intent, 2);
                            } else {
                                ReadProgressHelper.showToast(getContext(),getString(R.string.Notification_Out_Of_10_Limit));
                            }
                    }
                    else {
                            getActivity().startActivityForResult(intent, 2);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openLogin(Article article) {
        try {
            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.putExtra("LOGOUT", true);
            intent.putExtra("news_id", article.getNewsIdInt());
            intent.putExtra("category_id", categoryId);
            intent.putExtra("category_name", categoryName);
            intent.putExtra("LOGIN_PROCESS",true);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openWithAdCount(Article article) {
        try {
            int adFrequency = Integer.parseInt(CategoryDao.getInstance().getDetailAdCnt(categoryId));
            DebugLog.debug(DebugLog.getCallerLocation(),"[DetailAdCnt] = " + adFrequency);

            //広告表示
            if (getActivity() instanceof SuperCategoryActivity) {
                Map<String, Integer> pageIndexes = ((SuperCategoryActivity)getActivity()).getPageIndexes();
                int pageLoadCount;
                if (pageIndexes.get(categoryId) == null) {
                    pageLoadCount = 0;
                } else {
                    pageLoadCount = pageIndexes.get(categoryId);
                }
                ++pageLoadCount;
                if (pageLoadCount >= adFrequency) {
                    if (adLoader != null)
                        adLoader.showInterstitial(getActivity(), article);
                } else {
                    openArticle(article);
                }
                pageIndexes.put(categoryId, pageLoadCount);
            }
        } catch (Exception e) {
            openArticle(article);
        }
    }

    private void updateRefreshEnabled() {
        if (recyclerView == null)
            return;
        // Pull-to-refresh is enabled only while the list cannot scroll further up.
        boolean refreshEnabled = !recyclerView.canScrollVertically(-1);
        refreshLayout.setEnabled(refreshEnabled);
    }

    private void openDetail(Article article) {
        try {
            Intent intent = new Intent(getActivity(), DetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("news_id", article.getNewsIdInt());
            intent.putExtra("category_id", categoryId);
            intent.putExtra("category_name", categoryName);
            Objects.requireNonNull(getActivity()).startActivityForResult(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first Article whose numeric id equals the given id, skipping Advertise entries,
     * copies its read flag from a fresh ArticleDao lookup and redraws only that row; with no match
     * nothing changes.
     */
    public void notifyArticleChanged(int selectedNewsId) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onUpdateFragment ****");
        for (int i=0 ; i<articles.size() ; i++) {
            if (articles.get(i) instanceof Advertise)
                continue;
            DebugLog.debug(DebugLog.getCallerLocation(), "i=["+ i +  "/" + articles.size() + "]");
            Article article = (Article) articles.get(i);
            if (article != null && article.getNewsId() != null) {
                int newsIdInt = article.getNewsIdInt();
                if (newsIdInt == selectedNewsId) {
                    Article item = new ArticleDao().getArticleById(String.valueOf(selectedNewsId));
                    ((Article) articles.get(i)).setRead(item.isRead());
                    DebugLog.debug(DebugLog.getCallerLocation(), "[" + i +"]番目 notifyItemChanged! isArticle: " + ((Article)articles.get(i)).isRead());
                    // Returning after the first match means a duplicated id further down the list
                    // is not refreshed.
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    /**
     * Without a callback, refresh() neither sets isUpdating nor starts a reload.
     */
    public void setRefreshCallback(OnRefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The loader is dropped once released so any later use sees null instead of a released
        // loader.
        if (adLoader != null) {
            adLoader.release();
            adLoader = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (refreshLayout == null)
                return;
            // A new listener is made at each start and kept in the field because onStop must pass
            // the very same instance to remove it.
            scrollListener = ()->updateRefreshEnabled();
            refreshLayout.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (refreshLayout == null)
            return;
        // Removing in onStop keeps the observer from calling into this fragment while it is
        // stopped.
        refreshLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    //ClickListener
    public interface OnItemClickListener {
        void onItemClick(View view, Object object);
    }

    /**
     * Wired in onCreateView to onCardClicked, which opens the share panel for card_view clicks.
     */
    public interface OnCardClickListener {
        void onCardClick(View view, Object object);
    }

    /**
     * Implemented by bindAd: the adapter passes the ad, the container to fill and an index that
     * goes on to the ad loader.
     */
    public interface OnAdBindListener {
        void onAdBind(Advertise ad, FrameLayout layout, int idx);
    }

    /**
     * This fragment always passes null for the hint layout, so implementations must handle it
     * being absent.
     */
    public interface OnRefreshCallback {
        void onRefresh(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshHintLayout swipeRefreshHintLayout);
    }

    public interface OnIndexListener{
        void onIndex(int index);
    }
}
