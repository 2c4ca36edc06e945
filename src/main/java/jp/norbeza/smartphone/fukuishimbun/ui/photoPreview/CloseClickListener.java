/*
 * Handles a close tap on the photo pager: hides the adapter's most recently assigned caption view
 * and its page indicator, then starts the owning activity's back handling.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.photoPreview;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    CloseClickListener(PhotoViewPagerActivity.PhotoPagerAdapter adapter) {
        this.adapter = adapter;
    }

    final PhotoViewPagerActivity.PhotoPagerAdapter adapter;

    @Override
    public void onClick(View view) {
        PhotoViewPagerActivity.PhotoPagerAdapter.getCaptionView(adapter).setVisibility(View.GONE);
        PhotoViewPagerActivity.PhotoPagerAdapter.getPageIndicator(adapter).setVisibility(View.GONE);
        adapter.activity.onBackPressed();
    }
}
