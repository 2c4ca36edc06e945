/*
 * Draws the tab strip above the category pager, with one tab per absolute pager page, so tab
 * positions and page positions are the same numbers. Titles come from CategoryPagerAdapter2
 * through its modulo mapping, so each category's tab repeats once per cycle. Tapping a tab moves
 * the pager and the indicator, then rebinds all tabs. Binding highlights only the tab at the
 * current indicator position.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;

import jp.norbeza.smartphone.fukuishimbun.CategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.widget.RecyclerTabLayout;
import jp.co.kochinews.smartphone.R;

public class CategoryTabAdapter extends RecyclerTabLayout.TabAdapter<CategoryTabAdapter.TabViewHolder> {

    /**
     * Taken from the ViewPager in the constructor, so the pager must already hold a
     * CategoryPagerAdapter2 when this adapter is built.
     */
    private CategoryPagerAdapter2 pagerAdapter;
    private Activity activity;

    public CategoryTabAdapter(Activity activity, ViewPager viewPager) {
        super(viewPager);
        this.activity = activity;
        pagerAdapter = (CategoryPagerAdapter2) viewPager.getAdapter();
    }

    /**
     * Holds one tab's title view and handles taps on the whole tab.
     */
    public class TabViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public TabViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While CategoryActivity reports an update in progress, a tap only shows a
                    // message and does nothing else; other activity types skip this check.
                    if (activity instanceof CategoryActivity) {
                        if (((CategoryActivity)activity).isUpdating) {
                            Snackbar.make(activity.findViewById(android.R.id.content), "更新中のため操作できません。", Snackbar.LENGTH_LONG).show();
                            return;
                        }
                    }
                    DebugLog.debug(DebugLog.getCallerLocation(), "**** onClick ****");
                    DebugLog.debug(DebugLog.getCallerLocation(), "getAdapterPosition()=[" + getAdapterPosition() + "]");
                    try {
                        // Smooth-scrolls the pager to the tapped page and moves the indicator,
                        // then rebinds every tab so the bold, coloured style moves to the new tab.
                        // Any exception is only printed.
                        getViewPager().setCurrentItem(getAdapterPosition(), true);
                        setCurrentIndicatorPosition(getAdapterPosition());
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onBindViewHolder ****");
        CharSequence title = pagerAdapter.getPageTitle(position);
        // A null title returns before any styling, so a recycled holder keeps whatever text and
        // style it had before.
        if (title == null) return;
        holder.titleView.setText(title);
        // The bold span is applied to this copy, which replaces the plain text set above when
        // setText runs at the end.
        SpannableString s = new SpannableString(title);

        DebugLog.debug(DebugLog.getCallerLocation(), "position=[" + position + "]");
        DebugLog.debug(DebugLog.getCallerLocation(), "getCurrentIndicatorPosition()=[" + getCurrentIndicatorPosition() + "]");
        if (position == getCurrentIndicatorPosition()) {
            s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), 0);
            try {
                Drawable drawable = null;
                // Below API 23 the deprecated one-argument getDrawable is used; from API 23 the
                // overload that takes a theme is called, with null as the theme.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    drawable = holder.titleView.getContext().getResources().getDrawable(R.drawable.category_tab_rouned_corners);
                } else {
                    drawable = holder.titleView.getContext().getResources().getDrawable(R.drawable.category_tab_rouned_corners, null);
                }
                holder.titleView.setBackground(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int color = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The selected tab's text colour follows FileStorage.getDefaultValue(): 1, 2 and 3
                // each pick their own colour, and any other value falls back to colorPrimaryDark.
                // The two switch blocks map the same values and differ only in the API used to
                // read the colour.
                switch (FileStorage.getDefaultValue()) {
                    case 1:
                        color = ContextCompat.getColor(holder.titleView.getContext(), R.color.color_passport);
                        break;
                    case 2:
                        color = ContextCompat.getColor(holder.titleView.getContext(), R.color.color_fast);
                        break;
                    case 3:
                        color = ContextCompat.getColor(holder.titleView.getContext(), R.color.color_dkan);
                        break;
                    default:
                        color = ContextCompat.getColor(holder.titleView.getContext(), R.color.colorPrimaryDark);
                }
            } else {
                switch (FileStorage.getDefaultValue()) {
                    case 1:
                        color = holder.titleView.getContext().getResources().getColor(R.color.color_passport);
                        break;
                    case 2:
                        color = holder.titleView.getContext().getResources().getColor(R.color.color_fast);
                        break;
                    case 3:
                        color = holder.titleView.getContext().getResources().getColor(R.color.color_dkan);
                        break;
                    default:
                        color = holder.titleView.getContext().getResources().getColor(R.color.colorPrimaryDark);
                }
            }
            holder.titleView.setTextColor(color);
        } else {
            // Unselected tabs get a transparent background and white text, which undoes any
            // highlight left on a recycled holder.
            holder.titleView.setBackgroundColor(0);
            holder.titleView.setTextColor(Color.WHITE);
        }
        holder.titleView.setText(s);
    }

    @Override
    public int getItemCount() {
        // Matches the pager's page count, for example 1500 tabs for 5 categories.
        return pagerAdapter.getCount();
    }

    @Override
    public CategoryTabAdapter.TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_tab_layout, parent, false);
        return new CategoryTabAdapter.TabViewHolder(view);
    }

}
