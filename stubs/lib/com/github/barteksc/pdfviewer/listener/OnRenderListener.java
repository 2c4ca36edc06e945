// Stand-in for android-pdf-viewer 3.x (com.github.barteksc:android-pdf-viewer), not served here:
// told once the first page has been drawn.
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages);
}
