/*
 * Shows locally stored sample articles in a pull-to-refresh list. onCreateView loads every
 * non-deleted SampleArticle into the articles list, hands that same list to a DemoArticleAdapter,
 * and shows an empty-state text when there are none. onStart registers a scroll-changed listener
 * that allows pull-to-refresh only at the top of the list, and onStop removes it. onArticleRead
 * refreshes one article's read flag from the database and redraws only that row. A pull gesture
 * marks the host activity as updating and then forwards to a callback the host sets.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import jp.norbeza.smartphone.fukuishimbun.CategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.base.BaseFragment;
import jp.norbeza.smartphone.fukuishimbun.constant.AppConstants;
import jp.norbeza.smartphone.fukuishimbun.model.SampleArticle;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.realm.SampleArticleDao;
import jp.norbeza.smartphone.fukuishimbun.ui.process.ProcessActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.SwipeRefreshHintLayout;
import jp.co.kochinews.smartphone.R;

public class CategoryArticleFragment2 extends BaseFragment {

    private static final int FIRST_CODE = 0;
    private static final int SECOND_CODE = 1;
    public String categoryId = "";
    public SwipeRefreshLayout refreshLayout;
    private TextView noItemText;
    private RecyclerView recyclerView;
    /**
     * This list is the one the adapter holds, so onArticleRead can change an element in place and
     * then notify the adapter for that index.
     */
    private ArrayList<SampleArticle> articles = new ArrayList<>();
    private DemoArticleAdapter demoAdapter;

    private ViewTreeObserver.OnScrollChangedListener scrollListener; //Swiperefreshlayout
    private CategoryArticleFragment.OnRefreshCallback refreshCallback;

    private Button actionButton;

    public CategoryArticleFragment2() {
    }

    public static CategoryArticleFragment2 newInstance(Bundle args) {
        CategoryArticleFragment2 Fragment = new CategoryArticleFragment2();
        Fragment.setArguments(args);
        return Fragment;
    }

    private void requestRefresh() {
        if (refreshCallback != null) {
            // The host must be a CategoryActivity or this cast throws. Its isUpdating field is set before
            // the callback runs.
            CategoryActivity activity = (CategoryActivity) getActivity();
            activity.isUpdating = Boolean.TRUE;
            // Passes null for the hint layout because this screen uses a plain SwipeRefreshLayout.
            refreshCallback.onRefresh(refreshLayout, null);
        }
    }

    /**
     * Scans linearly, skips articles with no news id and stops at the first match. For example, if
     * the id matches the article at index 3, only row 3 gets its read flag from the DAO and is
     * rebound.
     */
    public void onArticleRead(int newsIdInt) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onUpdateFragment ****");

        for (int i = 0; i < articles.size(); i++) {
            DebugLog.debug(DebugLog.getCallerLocation(), "i=[" + i + "/" + articles.size() + "]");

            SampleArticle article = articles.get(i);
            if (article.getNewsId() != null) {
                if (article.getNewsIdInt() == newsIdInt) {
                    //既読化で云々
                    SampleArticleDao dao = new SampleArticleDao();
                    SampleArticle after = dao.getArticleById(String.valueOf(newsIdInt));
                    articles.get(i).setRead(after.isRead());
                    DebugLog.debug(DebugLog.getCallerLocation(), "[" + i + "]番目 notifyItemChanged! isArticle: " + articles.get(i).isRead());

                    demoAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    public void setRefreshCallback(CategoryArticleFragment.OnRefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onCreateView ****");

        getArguments();
        // The category id is fixed here and used both for the paid lookup and for the adapter.
        categoryId = "31000000";
        DebugLog.debug(DebugLog.getCallerLocation(), "mCategoryId=[" + categoryId + "]---"+articles.size());

        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.recycler_view_demo_article, container, false);

        refreshLayout = layout.findViewById(R.id.refresh);
        refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        refreshLayout.setOnRefreshListener(() -> CategoryArticleFragment2.this.requestRefresh());

        noItemText = layout.findViewById(R.id.noitem_text);
        boolean paid = CategoryDao.getInstance().isPay(categoryId);

        recyclerView = layout.findViewById(R.id.recycler_view_demo);

        // Copies the DAO result into a new ArrayList, which becomes the list shared with the
        // adapter.
        articles = new ArrayList<SampleArticle>(SampleArticleDao.getInstance().getAllArticleNotDeleted());

        // The empty-state text is decided once, when the view is created; a later change to the
        // list does not update it.
        if(articles.size() > 0){
            noItemText.setVisibility(View.GONE);
        } else {
            noItemText.setVisibility(View.VISIBLE);
        }

        demoAdapter = new DemoArticleAdapter(articles, paid);
        demoAdapter.setCategoryId(categoryId);

        recyclerView.setAdapter(demoAdapter);
        // Tells RecyclerView that adapter changes never alter its own size, so item updates skip a
        // full relayout of the list.
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // canScrollVertically(1) is false once the list cannot move further down. Only then is the
        // action button enabled, with the button_style background; anywhere above the bottom it is
        // disabled with button_agree.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (actionButton == null) {
                    return;
                }
                if (!recyclerView.canScrollVertically(1)) {
                    actionButton.setBackground(getResources().getDrawable(R.drawable.button_style));
                    actionButton.setEnabled(true);
                }
                else {
                    actionButton.setBackground(getResources().getDrawable(R.drawable.button_agree));
                    actionButton.setEnabled(false);
                }
            }
        });

        if (actionButton != null) {
            // The click opens ProcessActivity with the logout and open-subscription extras,
            // finishes the current activity, and clears the stored paid flag.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent activity = new Intent(getActivity(), ProcessActivity.class);
                    activity.putExtra("LOGOUT", true);
                    activity.putExtra(AppConstants.OPEN_SUBSCRIPTION_KEY, true);

                    startActivity(activity);
                    getActivity().finish();
                    AppPreferences appPreferences = AppPreferences.getInstance();
                    appPreferences.setPaidFlag(false);
                }
            });
        }

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (refreshLayout != null) {
                // Pull-to-refresh is enabled only while the list is at its top. The listener is kept in a
                // field so onStop can remove the same instance, pairing each add in onStart with a
                // removal.
                refreshLayout.getViewTreeObserver().addOnScrollChangedListener(scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (recyclerView == null) {
                            return;
                        }
                        // canScrollVertically(-1) is false only at the very top of the list, which
                        // is the only place a pull should start a refresh.
                        if (!recyclerView.canScrollVertically(-1)) {
                            refreshLayout.setEnabled(true);
                        }
                        else {
                            refreshLayout.setEnabled(false);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (refreshLayout == null) {
            return;
        }
        // Removes the exact instance that onStart stored in scrollListener, so each start-and-stop
        // cycle leaves no listener behind.
        refreshLayout.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void initViews() {
    }


    //-----------------------------------------------
    // リスナ系
    //-----------------------------------------------

    public interface OnItemClickListener {
        //RecyclerViewのクリック
        void onItemClick(View v, Object item);
    }

    //RecyclerViewのロングクリック用
    public interface OnItemLongClickListener {
        void onItemLongClick(View v, Object item);
    }

    public interface OnRefreshListener {
        /**
         * The first argument is the layout whose spinner the receiver controls; the second may be
         * null, as requestRefresh passes.
         */
        void onRefresh(SwipeRefreshLayout swipeRefreshLayout, SwipeRefreshHintLayout swipeRefreshHintLayout);
    }

    public interface OnArticleReadListener {
        void onArticleRead(int newsIdInt);
    }

}
