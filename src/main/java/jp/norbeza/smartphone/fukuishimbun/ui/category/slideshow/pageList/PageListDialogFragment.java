/*
 * Dialog that shows the slide show's pages in a grid and passes the tapped position to an index
 * listener before it dismisses itself. onCreateView inflates the layout and binds its child views.
 * It then takes the pages from the presenter and builds a PageListAdapter with the "id_page_list"
 * argument, which the adapter uses to highlight the matching card. The same argument sets the
 * first scroll position. onCreateView reads the presenter that initViews assigns, so it relies on
 * initViews having run first.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow.pageList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.base.PresenterFragment;
import jp.norbeza.smartphone.fukuishimbun.model.PageList;
import jp.norbeza.smartphone.fukuishimbun.ui.category.basicContent.CategoryArticleFragment;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.RightToLeftGridLayoutManager;
import jp.co.kochinews.smartphone.R;

public class PageListDialogFragment extends PresenterFragment<PageListPresenterImpl> implements PageListContract.PageListView {
    /**
     * An instance of the page list dialog.
     */
    private static PageListDialogFragment instance;

    /**
     * Basic content listener of a slide show.
     * It is notified with the position when the user taps a page in the page list dialog.
     */
    private CategoryArticleFragment.OnIndexListener basicContentListener;

    /**
     * Interface for listener on the some page.
     */
    public interface OnPageClickListener {
        void onPageClick(int pos);
    }

    /** Creates a new instance of this. */
    public static PageListDialogFragment newInstance(Bundle args, CategoryArticleFragment.OnIndexListener basicContentListener) {
        // Each call replaces the static instance, so it refers only to the most recently created
        // dialog until onDestroy clears it.
        instance = new PageListDialogFragment();
        instance.basicContentListener = basicContentListener;
        instance.setArguments(args);
        return instance;
    }

    /**
     * Both callbacks are empty, so finishing a page list load changes nothing in this dialog.
     */
    PageListCallback pageListCallback = new PageListCallback() {
        @Override
        public void onSuccess() {}

        @Override
        public void onError() {}
    };

    private RecyclerView recyclerView;
    private LinearLayout backgroundLayout;
    private LinearLayout titleLayout;
    private Button backButton;

    private RelativeLayout rootView;
    private PageListAdapter adapter;
    private List<PageList> pages = new ArrayList<>();

    /**
     * The title layout and recycler view are looked up inside the background layout, and the back
     * button inside the title layout, so rootView must be inflated before this runs.
     */
    private void bindViews() {
        backgroundLayout = rootView.findViewById(R.id.linearLayoutBackground);
        titleLayout = backgroundLayout.findViewById(R.id.linearLayoutTitle);
        recyclerView = backgroundLayout.findViewById(R.id.recycler_view);
        backButton = titleLayout.findViewById(R.id.btn_back);
    }

    @Override
    protected void initViews() {
        this.presenter = new PageListPresenterImpl(getContext(), pageListCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is used without a check, so this fragment has to be shown as a dialog for
        // this line to work.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = (RelativeLayout) inflater.inflate(R.layout.page_list_item_basic_recycler_view, container, false);
        bindViews();

        // A fresh copy of the stored pages is read each time the view is created. PageListAdapter
        // reverses the list it receives, so this field ends up holding the pages in reverse order.
        this.pages = this.presenter.getPages();

        Bundle bundle = this.getArguments();

        adapter = new PageListAdapter(pages, bundle.getString("id_page_list"));
        adapter.setOnPageClickListener(new OnPageClickListener() {
            @Override
            public void onPageClick(int pos) {
                DebugLog.debug(DebugLog.getCallerLocation(), "**** onRecycleViewClickListener ****");

                // open the page in the parameter of the method; a dialog recreated by the system
                // has lost the listener given to newInstance, so the host activity takes its place
                if (PageListDialogFragment.this.basicContentListener == null && getActivity() instanceof CategoryArticleFragment.OnIndexListener) {
                    PageListDialogFragment.this.basicContentListener = (CategoryArticleFragment.OnIndexListener) getActivity();
                }
                if (PageListDialogFragment.this.basicContentListener != null) {
                    // pos is the tapped card's adapter position, counted in the reversed order
                    // that the adapter holds.
                    PageListDialogFragment.this.basicContentListener.onIndex(pos);
                }
                // The dialog dismisses on every tap, whether or not a listener was found.
                dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        adapter.notifyDataSetChanged();

        LinearLayoutManager layoutManager = new RightToLeftGridLayoutManager(getContext(), 2);

        // An empty id leaves the default scroll. Otherwise the id is read as a number and moved
        // back by one: "5" scrolls to position 4, while "0" stays at 0.
        if (!bundle.getString("id_page_list").equals("")) {
            int scroll = 0;
            if (Integer.valueOf(bundle.getString("id_page_list")) >= 1) {
                scroll = Integer.valueOf(bundle.getString("id_page_list")) - 1;
            }

            // The scroll is requested before the manager is set on the recycler view; the manager
            // keeps the position and applies it at the next layout.
            layoutManager.scrollToPosition(scroll);
        }
        recyclerView.setLayoutManager(layoutManager);
        // The dimension resource is converted to whole pixels once, in the decoration's
        // constructor.
        ItemSpacingDecoration itemSpacingDecoration = new ItemSpacingDecoration(getContext(), R.dimen.shimen_offset);
        recyclerView.addItemDecoration(itemSpacingDecoration);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static reference is cleared only while it still points at this dialog, so destroying
        // an older dialog leaves a newer one's reference in place.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * The inherited class to align the view fields in the RecyclerView.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public ItemSpacingDecoration(Context context, int spacingDimen) {
            this(context.getResources().getDimensionPixelSize(spacingDimen));
        }

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // This cast needs every item laid out by a GridLayoutManager.
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            // When lp.getSpanIndex() equals lp.getSpanSize(), the item gets half spacing on the left and full spacing
            // on the right, otherwise the reverse. The bottom always gets full spacing. With 16
            // px, that is 8 and 16, or 16 and 8.
            Boolean isTheSideItem = lp.getSpanIndex() == lp.getSpanSize();
            outRect.set(isTheSideItem ? this.spacing/2 : this.spacing, 0, isTheSideItem ? this.spacing : this.spacing/2, this.spacing);
        }
    }

}
