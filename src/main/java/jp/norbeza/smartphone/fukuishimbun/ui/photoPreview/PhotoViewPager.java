package jp.norbeza.smartphone.fukuishimbun.ui.photoPreview;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the photo viewer, one zoomable PhotoView a page.
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context) {
        super(context);
    }
}
