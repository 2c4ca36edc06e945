package jp.norbeza.smartphone.fukuishimbun.ui.category;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.norbeza.smartphone.fukuishimbun.base.BaseActivity;
import jp.norbeza.smartphone.fukuishimbun.constant.AppConstants;
import jp.norbeza.smartphone.fukuishimbun.model.Category;
import jp.norbeza.smartphone.fukuishimbun.realm.CategoryDao;
import jp.norbeza.smartphone.fukuishimbun.ui.category.TopCategory.TopCategoryFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent.CategoryArticleFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.category.web.CategoryWebFragment;
import jp.norbeza.smartphone.fukuishimbun.ui.information.InformationActivity;
import jp.norbeza.smartphone.fukuishimbun.ui.login.LoginActivity;
import jp.norbeza.smartphone.fukuishimbun.widget.RecyclerTabLayout;
import jp.co.kochinews.smartphone.R;

/**
 * The main screen: a toolbar, a tab strip and a circular pager over the categories the user
 * shows. Subclasses fill the action bar; the presenter loads and refreshes the content.
 */
public class SuperCategoryActivity extends BaseActivity<CategoryPresenter> implements CategoryContract.CategoryView {

    /** True from a pull-to-refresh until the categories are shown again; taps are refused. */
    public boolean isUpdating = false;
    /** True while a tapped item is being opened, so a second tap is dropped. */
    public boolean busy = false;
    /** File chooser callback of a web tab, answered in onActivityResult (request 99). */
    public ValueCallback<Uri[]> filePathCallback;

    private final Map<String, Integer> pageIndexes = new HashMap<>();
    private ViewPager viewPager;
    private RecyclerTabLayout tabLayout;
    private CategoryPagerAdapter2 pagerAdapter;
    private SwipeRefreshLayout refreshLayout;
    private boolean demo;
    private int pendingTab = -1;
    /** Rebuilds the pages after a clip is removed, so every tab shows the current clips. */
    public final ClippingNotifier clippingNotifier = () -> pagerAdapter.notifyDataSetChanged();

    public interface ClippingNotifier {
        void notifyClippingChanged();
    }

    public void setupActionBar(ActionBar actionBar) {
    }

    public boolean onCustomMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_category);
        initBaseViews();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar(getSupportActionBar());
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.recycler_tab_layout);
    }

    @Override
    protected void initData() {
        presenter = new CategoryPresenter(this, this);
    }

    @Override
    protected void setLoading(boolean isLoading) {
    }

    /**
     * The demo (preview) shows its one category; otherwise the stored categories are shown and the
     * secondary contents and the top tab's pickup are loaded. The FLASHNEWS_OPEN or category_id
     * extra picks the tab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        demo = getIntent().getBooleanExtra(AppConstants.DEMO_NEWS_KEY, false);
        if (demo) {
            presenter.showDemoCategory();
        } else {
            presenter.notifyChanged();
            presenter.loadTopCategory();
        }
        if (getIntent().getBooleanExtra(AppConstants.FLASH_NEWS_OPEN_KEY, false)) {
            selectFlashTab();
        } else if (getIntent().getStringExtra(AppConstants.CATEGORY_ID_KEY) != null) {
            selectCategory(getIntent().getStringExtra(AppConstants.CATEGORY_ID_KEY));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(this, InformationActivity.class));
            return true;
        }
        return onCustomMenuItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Pull-to-refresh of any tab: the demo reloads its articles, otherwise the refresh chain runs.
     */
    public void onRefreshRequested(SwipeRefreshLayout swipeRefreshLayout) {
        refreshLayout = swipeRefreshLayout;
        if (demo) {
            presenter.loadDemoNews(swipeRefreshLayout);
        } else {
            presenter.refreshLayout(swipeRefreshLayout);
        }
    }

    public Map<String, Integer> getPageIndexes() {
        return pageIndexes;
    }

    public void selectFlashTab() {
        selectCategory(AppConstants.PURCHASE_CODE_88000000);
    }

    /**
     * A web tab left its own site; the back key then returns that tab to its previous page.
     */
    public void markPendingTab() {
        pendingTab = viewPager.getCurrentItem();
    }

    @Override
    public void onBackPressed() {
        Object page = pendingTab < 0 ? null : pagerAdapter.instantiateItem(viewPager, pendingTab);
        pendingTab = -1;
        if (page instanceof CategoryWebFragment && CategoryWebFragment.outsideSite) {
            ((CategoryWebFragment) page).loadPreviousPage();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 99 && filePathCallback != null) {
            filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == 0) {
            switch (data.getIntExtra("key.intData", 0)) {
                case 1:
                    loadCategories();
                    break;
                case 9:
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(AppConstants.LOGOUT_KEY, true);
                    startActivity(intent);
                    finish();
                    break;
            }
        } else if (requestCode == 2) {
            if (data.getBooleanExtra("is_detail_font_change", false)) {
                loadCategories();
                return;
            }
            int newsId = data.getIntExtra(AppConstants.NEWS_ID_KEY, 0);
            Object page = pagerAdapter.instantiateItem(viewPager, viewPager.getCurrentItem());
            // The article list and the top tab open the detail screens with request code 2.
            if (page instanceof CategoryArticleFragment) ((CategoryArticleFragment) page).notifyArticleChanged(newsId);
            if (page instanceof TopCategoryFragment) ((TopCategoryFragment) page).updateArticle(newsId);
        }
    }

    @Override
    public void showCategories(List<Category> categories) {
        pagerAdapter = new CategoryPagerAdapter2(getSupportFragmentManager(),
                categories == null ? new ArrayList<>() : new ArrayList<>(categories), this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(pagerAdapter.getStartPosition(0), false);
        tabLayout.setUpWithAdapter(new CategoryTabAdapter(this, viewPager));
    }

    /**
     * Shows the stored categories again, staying on the category that was shown.
     */
    @Override
    public void loadCategories() {
        String categoryId = pagerAdapter.getCategoryId(viewPager.getCurrentItem());
        showCategories(demo ? pagerAdapter.getCategories() : CategoryDao.getInstance().getShowedCategory());
        selectCategory(categoryId);
    }

    @Override
    public void refreshCategories() {
        isUpdating = false;
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
        loadCategories();
    }

    @Override
    public void selectCategory(String categoryId) {
        if (categoryId != null && pagerAdapter.getCount() > 0) {
            tabLayout.setCurrentItem(pagerAdapter.indexOfCategory(categoryId), false);
        }
    }

    @Override
    public void showError(String error) {
        isUpdating = false;
        if (error != null && !error.isEmpty()) {
            Snackbar.make(findViewById(android.R.id.content), error, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void onRefreshStart() {
    }

    @Override
    public void onRefreshEnd() {
    }

    @Override
    public void showContent() {
    }

    @Override
    public void clearContent() {
    }
}
