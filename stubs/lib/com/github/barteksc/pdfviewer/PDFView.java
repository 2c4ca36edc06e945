// Stand-in for android-pdf-viewer 3.x (com.github.barteksc:android-pdf-viewer), not served here;
// its pdfium renderer is native code. This view takes a document's bytes, counts its pages and
// tells the load listener on the main thread, keeps the zoom and offsets it is given, and reports
// single taps. It draws no page, so it never reports a first render (OnRenderListener).
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {

    /** A page object of the document: "/Type /Page", not the page tree "/Type /Pages". */
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?!s)");

    private float zoom = 1f;
    private float currentXOffset;
    private float currentYOffset;
    private OnTapListener onTapListener;
    private final GestureDetector gestureDetector;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onTapListener != null) {
                    onTapListener.onTap(e);
                }
                performClick();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    public float getZoom() {
        return zoom;
    }

    public float getCurrentXOffset() {
        return currentXOffset;
    }

    public float getCurrentYOffset() {
        return currentYOffset;
    }

    public void zoomTo(float zoom) {
        this.zoom = zoom;
    }

    /** Zooms about the middle of the view; with nothing drawn there is nothing to animate. */
    public void zoomWithAnimation(float scale) {
        float ratio = scale / zoom;
        float pivotX = getWidth() / 2f;
        float pivotY = getHeight() / 2f;
        zoomTo(scale);
        moveTo(currentXOffset * ratio + pivotX - pivotX * ratio, currentYOffset * ratio + pivotY - pivotY * ratio);
    }

    public void moveTo(float offsetX, float offsetY) {
        currentXOffset = offsetX;
        currentYOffset = offsetY;
    }

    private static int countPages(byte[] bytes) {
        Matcher matcher = PAGE_OBJECT.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
        int pages = 0;
        while (matcher.find()) {
            pages++;
        }
        return pages;
    }

    public class Configurator {
        private final byte[] bytes;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnTapListener onTapListener;

        private Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        /** Nothing is rendered, so this listener is never told. */
        public Configurator onRender(OnRenderListener onRenderListener) {
            return this;
        }

        public Configurator onTap(OnTapListener onTapListener) {
            this.onTapListener = onTapListener;
            return this;
        }

        /** Links are found by the renderer, so none is ever reported. */
        public Configurator linkHandler(LinkHandler linkHandler) {
            return this;
        }

        /** Nothing is drawn, so the fit policy changes nothing. */
        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            return this;
        }

        /** Starts over with this document; the load listener is told later on the main thread. */
        public void load() {
            zoom = 1f;
            moveTo(0, 0);
            PDFView.this.onTapListener = onTapListener;
            final OnLoadCompleteListener listener = onLoadCompleteListener;
            final int pages = countPages(bytes);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.loadComplete(pages);
                }
            });
        }
    }
}
