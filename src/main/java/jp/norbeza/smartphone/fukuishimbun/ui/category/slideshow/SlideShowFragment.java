/*
 * Shows the slideshow list for one category in a two-column grid with pull-to-refresh, and opens a
 * detail screen when a card is tapped. onCreateView reads the category from the arguments, builds
 * the adapter over the items list and asks SlideShowPresenter to load. The presenter calls back
 * showSlideShows, which refills that list and toggles the empty-state text. Refreshes are handed
 * to a listener set by the host, which must be a CategoryActivity; its isUpdating and busy flags
 * gate item taps. The scroll listener is added in onStart and removed in onStop, so
 * pull-to-refresh is enabled only while the list is at its top.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.CategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.base.BaseFragment;
import jp.norbeza.smartphone.fukuishimbun.model.SlideShow;
import jp.norbeza.smartphone.fukuishimbun.realm.SlideDao;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow.detailSlideShow.SlideShowDetailActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.AppPreferences;
import jp.norbeza.smartphone.fukuishimbun.widget.SwipeRefreshHintLayout;
import jp.norbeza.smartphone.fukuishimbun.widget.ReadProgressHelper;
import jp.co.kochinews.smartphone.R;

/**
 * スライドショー一覧フラグメント
 *
 */
public class SlideShowFragment extends BaseFragment<SlideShowPresenter> implements SlideShowContract.SlideShowView, SlideShowContract.LoadingListener {

    /*
     * 表示項目タイプ（ヘッダ）の定数値
     */
    private static final int VIEW_TYPE_HEADER = -1;
    /*
     * 表示項目タイプ（先頭記事）の定数値
     */
    private static final int VIEW_TYPE_TOP = 1;
    /*
     * 表示項目タイプ（通常記事）の定数値
     */
    private static final int VIEW_TYPE_BODY = 2;

    /*
     * カテゴリID
     */
    private String categoryId = "";

    /*
     * 一覧
     */
    private RecyclerView recyclerView;

    /*
     * アダプター
     */
    private SlideShowAdapter adapter;

    /*
     * 表示項目
     */
    private List<Object> items = new ArrayList<>();

    /**
     * インスタンス
     */
    private static SlideShowFragment instance;

    /**
     * インスタンス生成
     *
     * @param args 引数
     * @return インスタンス
     */
    public static SlideShowFragment newInstance(final Bundle args) {
        // Each call replaces the static reference, so getInstance returns the fragment made by the
        // latest newInstance call, or null before any call.
        instance = new SlideShowFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * GET Instance
     *
     * @return インスタンス
     */
    public static SlideShowFragment getInstance() {
        // Returns the static reference set by newInstance, which is not necessarily the fragment
        // this is called from.
        return instance;
    }

    /**
     * SwipeRefreshLayout
     */
    public SwipeRefreshLayout swipeRefresh;

    /**
     * スクロールリスナー
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * リフレッシュリスナー
     */
    private OnRefreshListener refreshListener;

    /**
     * プログレスビュー
     */
    private ConstraintLayout progressView;

    /**
     * アイテムなし
     */
    private TextView noItemText;

    private int readCount;
    /**
     * userId and userKind are read once in onCreateView from UserDao, so a change of user is not
     * seen until the view is rebuilt.
     */
    private String userId;
    private int userKind;
    private SlideDao slideDao;

    /**
     * 更新処理を行う
     */
    private void refresh() {
        // The host must be a CategoryActivity. The isUpdating flag is set before the listener runs,
        // so item taps are refused with a snackbar until the flag is cleared.
        if (null != refreshListener) {
            ((CategoryActivity) getActivity()).isUpdating = true;
            refreshListener.onRefresh(swipeRefresh, null);
        }
    }

    /**
     * SwipeRefreshレイアウトの活性非活性を制御する
     */
    private void updateSwipeRefreshEnabled() {
        if (!recyclerView.canScrollVertically(-1)) {
            // 先頭にいる場合はpull-to-refreshを有効にする.
            swipeRefresh.setEnabled(true);
        } else {
            // それ以外ではpull-to-refreshを無効にして、SwipeRefreshがScrollViewのタッチイベントをインターセプトしない様にする.
            swipeRefresh.setEnabled(false);
        }
    }

    /**
     * カテゴリIDを戻す
     *
     * @return カテゴリID
     */
    public String getCategoryId() {
        return categoryId;
    }

    /**
     * 更新処理リスナーを設定する
     *
     * @param listener リスナー
     */
    public void setRefreshListener(final OnRefreshListener listener) {
        // Must be set before the first pull; otherwise refresh does nothing and isUpdating is left
        // unchanged.
        refreshListener = listener;
    }

    /*
     * ローディング状態が変化したら通知
     */
    @Override
    public void onLoadingChanged(boolean complated) {
        // Acts only on completion. It hides the progress view, and if the empty text was showing
        // it detaches and reattaches the getInstance fragment, committing each step at once, so
        // that fragment's view is rebuilt and onCreateView loads the list again.
        if (complated) {
            progressView.setVisibility(View.INVISIBLE);
            if (noItemText.getVisibility() == View.VISIBLE) {
                noItemText.setVisibility(View.INVISIBLE);

                // フラグメントのリロード用
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.detach(getInstance());
                transaction.commitNowAllowingStateLoss();
                transaction.attach(getInstance());
                transaction.commitNowAllowingStateLoss();

            }
        }
    }

    /**
     * 部品初期化
     */
    @Override
    protected void initViews() {
        presenter = new SlideShowPresenter(getContext());
    }

    /**
     * スライドショーを表示する
     *
     * @param items 一覧
     */
    @Override
    public void showSlideShows(final List<Object> items) {
        // The list passed to the adapter in onCreateView is this same object, so it is refilled in
        // place and the adapter is then notified; an empty input shows the no-item text.
        this.items.clear();
        this.items.addAll(items);

        if (this.items.size() > 0) {
            noItemText.setVisibility(View.GONE);
        } else {
            noItemText.setVisibility(View.VISIBLE);
        }
        this.adapter.notifyDataSetChanged();
    }

    /*
     * ビューの生成
     */
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        DebugLog.debug(DebugLog.getCallerLocation(), "**** onCreateView ****");
        // Throws if the fragment was created without arguments; a Bundle without a CATEGORY_ID
        // entry leaves categoryId null.
        categoryId = getArguments().getString("CATEGORY_ID");

        userId = UserDao.getInstance().getUserId();
        userKind = UserDao.getInstance().getUserKind();

        DebugLog.debug(DebugLog.getCallerLocation(), "mCategoryId=[" + categoryId + "]");

        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.slide_item_basic_recycler_view, container, false);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        swipeRefresh.setColorSchemeResources(R.color.white);
        swipeRefresh.setProgressBackgroundColorSchemeResource(R.color.colorPrimaryDark);
        swipeRefresh.setSize(SwipeRefreshLayout.LARGE);
        swipeRefresh.setOnRefreshListener(() -> refresh());

        progressView = (ConstraintLayout) swipeRefresh.findViewById(R.id.progress_view);

        // A local SlideDao is used only to count stored slideshows. With none stored, the progress
        // view shows until loading completes; otherwise it starts hidden.
        SlideDao slideDao = new SlideDao();
        int slideCount = slideDao.getListSlideShow().size();



        if (slideCount <= 0) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.INVISIBLE);
        }

        // The premium flag overrides the count check and always hides the progress view.
        if(AppPreferences.getInstance().isPremiumFlag()) {
            progressView.setVisibility(View.INVISIBLE);
        }

        noItemText = (TextView) swipeRefresh.findViewById(R.id.noitem_text);
        recyclerView = (RecyclerView) swipeRefresh.findViewById(R.id.recycler_view);

        // アダプタの生成
        adapter = new SlideShowAdapter(this.items, this.categoryId);
        // イベントリスナーの設定
        adapter.setOnRecycleViewClickListener(new OnRecycleViewClickListener());
        // アダプタの設定
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        // レイアウトマネージャの設定
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // Header and top items span both columns and every other item takes one column, so body
        // items pair up two per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                final int type = adapter.getItemViewType(position);
                return type == VIEW_TYPE_HEADER || type == VIEW_TYPE_TOP
                       ? layoutManager.getSpanCount()
                       : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // アイテムデコレーションの設定
        recyclerView.addItemDecoration(new SpaceItemDecoration(getContext(), R.dimen.shimen_offset));

        // 一覧を読み込む
        presenter.onResult(false, categoryId);

        return view;
    }

    /*
     * Fragmentが起動された状態
     */
    @Override
    public void onStart() {
        super.onStart();
        // Any scroll inside the swipeRefresh view tree re-checks whether pull-to-refresh may
        // start; the listener object is kept so onStop can remove the same instance.
        scrollListener = () -> updateSwipeRefreshEnabled();
        swipeRefresh.getViewTreeObserver().addOnScrollChangedListener(scrollListener);

    }

    /*
     * Fragmentが停止状態になった時
     */
    @Override
    public void onStop() {
        // Removes the exact instance stored in onStart. Each start creates a new lambda, so
        // without this removal listeners would pile up across start and stop cycles.
        swipeRefresh.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onStop();
    }

    /*
     * 画面が切り替わった時
     */
    @Override
    public void setUserVisibleHint (boolean isVisibleToUser) {
        // When the page becomes visible and the empty text is still showing, the list is reloaded;
        // noItemText is null until onCreateView has run, which the null check covers.
        if (isVisibleToUser) {
            if (noItemText != null) {
                if (noItemText.getVisibility() == View.VISIBLE) {
                    presenter.onResult(false, categoryId);
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * アイテムの装飾を行うクラス
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * オフセット
         */
        private int offset;


        /**
         * コンストラクタ
         *
         * @param offset オフセット
         */
        public SpaceItemDecoration (final int offset) {
            this.offset = offset;
        }


        /**
         * コンストラクタ
         *
         * @param context         コンテキスト
         * @param dimenResourceId オフセットサイズのリソースID
         */
        public SpaceItemDecoration (final Context context,
                                    final int dimenResourceId) {
            // Converts the dimension resource to whole pixels and delegates to the pixel
            // constructor.
            this(context.getResources().getDimensionPixelSize(dimenResourceId));
        }

        @Override
        public void getItemOffsets (final Rect outRect,
                                    final View view,
                                    final RecyclerView parent,
                                    final RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Headers get only a bottom gap, top items full side and bottom gaps, and body items a
            // side gap split between the two columns; any other view type keeps the rect the
            // superclass set.
            final int position = parent.getChildAdapterPosition(view);
            final int viewType = parent.getAdapter().getItemViewType(position);

            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    outRect.set(0, 0, 0, offset);
                    break;
                case VIEW_TYPE_TOP:
                    outRect.set(offset, 0, offset, offset);
                    break;
                case VIEW_TYPE_BODY:
                    GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                    // 左側の余白を半分にするかどうか
                    boolean halfLeft = lp.getSpanIndex() == lp.getSpanSize();
                    // With span size 1, halfLeft is true for span index 1, the right column. For
                    // offset 16 the left column gets (16,0,8,16) and the right gets (8,0,16,16),
                    // so the outer edges are 16 and the centre gutter is 8+8=16.
                    outRect.set(halfLeft
                                ? offset / 2
                                : offset, 0, halfLeft
                                             ? offset
                                             : offset / 2, offset);
                    break;
            }
        }
    }


    /**
     * アイテムがクリックされたときに呼び出されるメソッドが定義されたリスナー
     */
    public interface OnItemClickListener {
        /**
         * Invoked when recycle item click.
         *
         * @param itemView the item view
         * @param item     the item
         */
        void onItemClick(View itemView, final Object item);
    }


    /**
     * 記事一覧更新時に呼び出し元で処理を行うためのインターフェース
     */
    public interface OnRefreshListener {

        /**
         * 更新処理の処理を行う
         *
         * @param refreshLayout      更新イベント発生子のレイアウト
         * @param refreshHintLayout  未使用
         */
        void onRefresh (final SwipeRefreshLayout refreshLayout,
                        final SwipeRefreshHintLayout refreshHintLayout);
    }


    /**
     * アイテムがクリックされたときに呼び出されるメソッドが定義されたリスナー
     */
    private class OnRecycleViewClickListener implements SlideShowFragment.OnItemClickListener {

        @Override
        public void onItemClick (View viw, Object item) {

            DebugLog.debug(DebugLog.getCallerLocation(), "**** onRecycleViewClickListener ****");

            // The read count is re-read from AppPreferences on every tap, so reads counted after
            // the view was created are included.
            readCount = AppPreferences.getInstance().getCount(userId);
            slideDao = new SlideDao();

            // 更新中の場合
            if (((CategoryActivity)getActivity()).isUpdating) {
                Snackbar.make(viw, "更新中のため操作できません。", Snackbar.LENGTH_SHORT).show();
                return;
            }

			// ####################################################
			// 2回同時に処理されないように対応
			// ####################################################
            if (((CategoryActivity)getActivity()).busy) {
				// busy is set just below and cleared at the end of this method; a tap that arrives
				// while it is set is logged and ignored.
				DebugLog.error(DebugLog.getCallerLocation(), "Double Click");
				return;
			}

			// ####################################################
			// ダブルタップ防止の処理
			// ####################################################
            ((CategoryActivity)getActivity()).busy = true;

            // カードがクリックされた場合
            if (viw.getId() == R.id.card_view) {

                DebugLog.debug(DebugLog.getCallerLocation(), "詳細へ遷移");
                // Only SlideShow items open the detail screen; other item objects, and taps on
                // views other than card_view, do nothing.
                if (item instanceof SlideShow) {
                    final SlideShow slideShow = (SlideShow) item;
                    // ****** コンテンツ詳細部へ遷移する *******************************************
                    final Intent intent = new Intent(getActivity(), SlideShowDetailActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a detail activity already at the top of the
                    // stack instead of stacking another; results go to the host activity under
                    // request code 2.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("title_slideshow", slideShow.getSlideMediaName());
                    intent.putExtra("id_slideshow", slideShow.getSlideID());
                    intent.putExtra("date", slideShow.getSlideShowDate());

                    // Kind 3 opens every slideshow with no limit check. Other kinds may always
                    // reopen a slideshow that SlideDao reports as read, but a new one opens only
                    // while readCount is under that kind's limit.
                    if (userKind == 3) {
                        getActivity().startActivityForResult(intent, 2);
                    } else if (userKind == 2) {
                        if (!slideDao.checkReadSlide(slideShow.getSlideID())) {
                            // The kind 2 limit is 20: with readCount 19 an unread slideshow opens,
                            // and with 20 a toast is shown instead.
                            if (readCount < 20) {
                                getActivity().startActivityForResult(intent, 2);
                            } else {
                                ReadProgressHelper.showToast(getContext(), getString(R.string.Notification_Out_Of_20_Limit));
                            }
                        } else {
                            getActivity().startActivityForResult(intent, 2);
                        }
                    } else {
                        if (!slideDao.checkReadSlide(slideShow.getSlideID())) {
                            // Any kind other than 2 or 3 uses a limit of 10; for example,
                            // readCount 10 blocks an unread slideshow and shows a toast.
                            if (readCount < 10) {
                                getActivity().startActivityForResult(intent, 2);
                            } else {
                                ReadProgressHelper.showToast(getContext(), getString(R.string.Notification_Out_Of_10_Limit));
                            }
                        } else {
                            getActivity().startActivityForResult(intent, 2);
                        }
                    }
                }
            }

            // ****************************************
            // ダブルタップ防止の処理
            // ****************************************
            ((CategoryActivity)getActivity()).busy = false;
        }
    }
}
