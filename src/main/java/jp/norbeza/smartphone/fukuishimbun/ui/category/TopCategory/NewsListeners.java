package jp.norbeza.smartphone.fukuishimbun.ui.category.TopCategory;

import android.view.View;

/**
 * Tap and long-press listeners of the pickup grid rows (NewsAdapter).
 */
public class NewsListeners {

    public interface OnItemClickListener {
        void onItemClick(View view, Object object);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, Object object);
    }
}
