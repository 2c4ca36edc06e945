// Stand-in for android-pdf-viewer 3.x (com.github.barteksc:android-pdf-viewer), not served here:
// how a page is fitted into the view.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
