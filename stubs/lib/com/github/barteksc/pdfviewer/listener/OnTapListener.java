// Stand-in for android-pdf-viewer 3.x (com.github.barteksc:android-pdf-viewer), not served here:
// told of a single tap on the view; true if it consumed the tap.
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

public interface OnTapListener {
    boolean onTap(MotionEvent e);
}
