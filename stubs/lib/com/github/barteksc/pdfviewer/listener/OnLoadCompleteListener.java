// Stand-in for android-pdf-viewer 3.x (com.github.barteksc:android-pdf-viewer), not served here:
// told the page count once a document is loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
