// Stand-in for android-pdf-viewer 3.x (com.github.barteksc:android-pdf-viewer), not served here:
// receives taps on links of a PDF page.
package com.github.barteksc.pdfviewer.link;

import com.github.barteksc.pdfviewer.model.LinkTapEvent;

public interface LinkHandler {
    void handleLinkEvent(LinkTapEvent event);
}
