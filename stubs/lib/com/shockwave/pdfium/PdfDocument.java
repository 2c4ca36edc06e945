// Stand-in for pdfium-android (com.shockwave.pdfium, android-pdf-viewer's renderer), not served
// here: only the link type that LinkTapEvent carries.
package com.shockwave.pdfium;

public class PdfDocument {
    public static class Link {
    }
}
