package jp.norbeza.smartphone.fukuishimbun.ui.category.slideshow.detailSlideShow;

import androidx.annotation.NonNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.util.List;

import jp.norbeza.smartphone.fukuishimbun.model.PageList;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.co.kochinews.smartphone.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pager adapter for slide pages. Each page starts as a PhotoView showing the thumbnail. loadPdf
 * later swaps in a PDFView drawn over it, and the scale, zoom and scroll helpers act on whichever
 * of the two is visible.
 */
public class DetailSlideShowAdapter extends PagerAdapter {

    /**
     * Variable for saving of all PDF view.
     */
    SparseArray<View> pageViews = new SparseArray<>();

    /**
     * Variable for saving of current scale.
     */
    private float currentScale = 1;

    /**
     * Variable for context of the activity.
     */
    private Context context;

    /**
     * Array for all pages in the slide.
     */
    private List<PageList> pages;

    /**
     * Layout for inflating view.
     */
    LayoutInflater inflater;

    /**
     * Variable indicates that a slide has been initialized.
     */
    private boolean initialized;

    /**
     * Press listener for PDF view and photo view.
     */
    private OnSlideTapListener tapListener;

    /**
     * Interface for press listener.
     */
    interface OnSlideTapListener {
        /**
         * x and y carry the tapped view's content offset, not the touch point.
         */
        void onTap(boolean fromPDF, float x, float y, View view);
    }

    /**
     * Adapter constructor.
     * @param context
     * @param pages
     */
    public DetailSlideShowAdapter(Context context, List<PageList> pages) {
        this.context = context;
        this.pages = pages;
        // Becomes true once the first page view has been created in instantiateItem.
        initialized = false;
    }

    /**
     * Method for decoding base64 to byte array.
     * @param string
     * @return
     */
    private byte[] decodeBase64(String string) {
        return Base64.decode(string, Base64.DEFAULT);
    }

    /**
     * Method for converting base64 to bitmap.
     * @param base64String
     * @return
     */
    private Bitmap decodeBitmap(String base64String) {
        // A null thumbnail yields a null bitmap, leaving the PhotoView empty. Malformed Base64
        // makes Base64.decode throw IllegalArgumentException, and image bytes that cannot be
        // decoded make decodeByteArray return null.
        if (base64String != null) {
            byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } else {
            return null;
        }
    }

    /**
     * Method to get current scaled for current PDF or PhotoView.
     * @param pos
     * @return
     */
    public float getScale(int pos) {
        // pageViews holds only the pages the pager keeps alive, so get returns null for any other
        // position. In that case the last scale read is returned unchanged, starting at 1.
        if (pageViews.indexOfKey(pos) >= 0) {
            View view = pageViews.get(pos);
            if (view != null) {
                PDFView pdfV = view.findViewById(R.id.pdfViewDetail);
                PhotoView photov = view.findViewById(R.id.mPhotoView);

                // Visibility decides which view owns the scale: the PDF view once it has been
                // shown, otherwise the photo.
                if (pdfV.getVisibility() == View.VISIBLE) {
                    currentScale = pdfV.getZoom();
                } else{
                    currentScale = photov.getScale();
                }
            }
        }

        return currentScale;
    }

    /**
     * Method to check the slide adapter is initialized
     * @return
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Method to load PDF of the slide.
     * @param source
     * @param pos
     */
    public void loadPdf(String source, int pos) {
        if (pageViews.indexOfKey(pos) >= 0) {
            View view = pageViews.get(pos);
            if (view != null) {
                PhotoView photov = view.findViewById(R.id.mPhotoView);
                PDFView pdfV = view.findViewById(R.id.pdfViewDetail);
                // The view is visible only while loading starts and is set back to INVISIBLE right
                // after. The lambda passed to onRender makes it visible again through showPdfView,
                // together with the photo's scale and offset.
                pdfV.setVisibility(View.VISIBLE);

                pdfV.fromBytes(decodeBase64(source))
                        .onLoad(page -> hidePdfView(pdfV, page))
                        .pageFitPolicy(FitPolicy.BOTH)
                        .onRender(page -> showPdfView(pdfV, photov, page))
                        .onTap(event -> {
                            return onPdfTapped(pdfV, event);
                        })
                        .linkHandler(new LinkTapHandler())
                        .load();
                pdfV.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Method to reset scale of PDF or PhotoView.
     * @param pos
     */
    public void resetScales(int pos) {
        // Returns every kept page except pos to scale 1, so pages swiped away come back unzoomed.
        // Each page is reset in its own try, so one failing view does not stop the rest.
        if (pageViews.size() > 0) {
            for (int i = 0; i < pageViews.size(); i++) {
                try {
                    int key = pageViews.keyAt(i);
                    if (key == pos) {
                        continue;
                    }

                    View view = pageViews.get(key);
                    PDFView pdfV = view.findViewById(R.id.pdfViewDetail);
                    PhotoView photoV = view.findViewById(R.id.mPhotoView);

                    if (pdfV.getVisibility() == View.VISIBLE) {
                        pdfV.zoomWithAnimation(1f);
                    } else {
                        photoV.setScale(1);
                    }
                } catch (Exception e) {
                    DebugLog.error(DebugLog.getCallerLocation(), "Reset scale error from pdf viewer: " + e.getMessage());
                }
            }
        }
    }


    /**
     * Private view for photo view.
     */
    private PhotoView photoView;

    /**
     * Private view for PDF view.
     */
    private PDFView pdfView;

    /**
     * Method to set the press listener.
     * @param listener
     */
    public void setTapListener(OnSlideTapListener listener) {
        tapListener = listener;
    }

    /**
     * Method for zooming the current view in or out.
     * @param currentPos
     * @param isSmal
     */
    public void zoomBy(int currentPos, boolean isSmal) {
        // Zoom moves one scale step per call: from 3, zooming out gives 2 and zooming in gives 4.
        // Zooming out never goes below 1.
        if (pageViews.indexOfKey(currentPos) >= 0) {
            View view = pageViews.get(currentPos);
            if (view == null) {
                return;
            }

            PDFView pdf = view.findViewById(R.id.pdfViewDetail);
            PhotoView photoView = view.findViewById(R.id.mPhotoView);

            // Raises the photo's ceiling to 10 so stepped zoom-in has room to grow.
            photoView.setMaximumScale(10);
            float scale = 1;

            if (isSmal) {
                scale = this.getScale(currentPos) - 1;
                if (scale < 1) {
                    scale = 1;
                }
            } else {scale = 1 + this.getScale(currentPos);}

            try {

                if (pdf.getVisibility() == View.VISIBLE) {
                    // The PDF only takes steps below 12: from 11, zooming in gives 12 and nothing
                    // changes.
                    if (scale < 12) {
                        pdf.zoomWithAnimation(scale);
                    }
                } else {
                    photoView.setScale(scale, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Method to set new array of pages.
     * @param pages
     */
    public void setPages(List<PageList> pages) {
        this.pages = pages;
        this.notifyDataSetChanged();
    }

    /**
     * Method to scrool view by PDF view.
     * @param pos
     * @param xOffset
     * @param yOffset
     */
    public void scrollPdf(int pos, float xOffset, float yOffset) {
        // Only acts on a visible PDF view. moveTo gets the full x offset each time while the y offset
        // grows over three calls. For a yOffset of 100 that is 20, 50, then 100, ending at the
        // full offset.
        if (pageViews.indexOfKey(pos) >= 0) {
            View view = pageViews.get(pos);
            if (view == null) {
                return;
            }

            PDFView pdf = view.findViewById(R.id.pdfViewDetail);
            PhotoView photoView = view.findViewById(R.id.mPhotoView);

            if (pdf.getVisibility() == View.VISIBLE) {
                pdf.moveTo(xOffset, yOffset / 5);
                pdf.moveTo(xOffset, yOffset / 2);
                pdf.moveTo(xOffset, yOffset);
            }
        }
    }

    /**
     * Method to destroy item from adapter.
     * @param container
     * @param position
     * @param object
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
        // Drops the key so the helpers above find no view for a destroyed page.
        pageViews.remove(position);
    }

    /**
     * Method to get count of the slide images.
     * @return
     */
    @Override
    public int getCount() {
        return this.pages.size();
    }

    /**
     * Method to get view from instantiate position.
     * @param container containing the page will be shown;
     * @param pos       the page position that needs to be instantiated;
     * @return
     */
    @Override
    public Object instantiateItem(ViewGroup container, int pos) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pdf_show_fragment, container, false);
        pdfView = view.findViewById(R.id.pdfViewDetail);
        photoView = view.findViewById(R.id.mPhotoView);

        // The decoded thumbnail is shown at once. The PDF view stays GONE until loadPdf is called
        // for this position.
        Bitmap bmp = decodeBitmap(pages.get(pos).getSlideThumbnail());
        photoView.setImageBitmap(bmp);
        pdfView.setVisibility(View.GONE);
        BitmapDrawable d = new BitmapDrawable(context.getResources(), bmp);
        pdfView.setBackground(d);

        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (view instanceof PhotoView) {

                    try {
                        // tapListener may be unset, so the catch logs the failure instead of
                        // letting the tap throw out of the callback.
                        tapListener.onTap(true, ((PhotoView) view).getDisplayRect().left, ((PhotoView) view).getDisplayRect().top, (PhotoView) view);
                    } catch (Exception e) {
                        DebugLog.error(DebugLog.getCallerLocation(), "PhotoView tapping error: " + e.getMessage());
                    }
                }
            }
        });

        pdfView.setOnClickListener(v -> onPdfClicked(v));

        pdfView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        ((ViewPager) container).addView(view);
        // Keyed by position, which is the key that getScale, loadPdf, zoomBy and scrollPdf look
        // up.
        pageViews.put(pos, view);

        initialized = true;
        return view;
    }

    /**
     * Method to check the view is from the adapter.
     * @param view
     * @param object
     * @return
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity comparison is enough.
        return (view == object);
    }

    /**
     * Method to get current position of the view.
     * @param object
     * @return
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes ViewPager destroy and recreate every page on notifyDataSetChanged.
        // setPages therefore rebuilds all views, and any loaded PDF must be loaded again.
        return POSITION_NONE;
    }

    private static void onPdfClicked(View v) {
        DebugLog.debug(DebugLog.getCallerLocation(),"PdfViewer is clicked");
    }

    /**
     * Method for hiding PDF view and showing a photo view instead of it.
     * @param pdfV
     * @param page
     */
    private static void hidePdfView(PDFView pdfV, int page) {
        // Called from the lambda passed to onLoad. It keeps the PDF view hidden so the photo thumbnail
        // stays in view.
        pdfV.setVisibility(View.INVISIBLE);
    }

    /**
     * Method for showing PDF view instead of a photo view.
     * @param pdfV      PDF view which is need to be shown.
     * @param photoV    photo view which needs to be hidden.
     * @param page      page of of showing slide.
     */
    private static void showPdfView(PDFView pdfV, PhotoView photoV, int page) {
        // Copies the photo's scale and display offset to the PDF view before swapping, so the page
        // does not jump. If copying throws, the swap does not happen and the photo view stays
        // visible.
        try {
            // first we set scale of pdf view as scale of photo view.
            pdfV.zoomTo(photoV.getScale());
            // Then we scroll the pdf view by the same points as the photo view, when the photo has
            // a display rectangle (a page without a thumbnail has none).
            RectF displayRect = photoV.getDisplayRect();
            if (displayRect != null) {
                pdfV.moveTo(displayRect.left, displayRect.top);
            }

            // finally we switch pdf view instead of photo view.
            photoV.setVisibility(View.INVISIBLE);
            pdfV.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method that handle tap listener from PDF view.
     * @param pdfV      tapped PDF view.
     * @param event     MotionEvent from touching the screen.
     * @return
     */
    private boolean onPdfTapped(PDFView pdfV, MotionEvent event) {
        // The tap is reported with the PDF's current offsets. Returning false leaves the event
        // unconsumed by this handler.
        try {
            tapListener.onTap(true, pdfV.getCurrentXOffset(), pdfV.getCurrentYOffset(), pdfV);
        } catch (Exception e) {
            DebugLog.error(DebugLog.getCallerLocation(), "PdfViewer tapping error: " + e.getMessage());
        }

        return false;
    }

    /**
     * Private class for handling link click event on PDFview
     */
    private static class LinkTapHandler implements LinkHandler {
        /**
         * Links in the PDF are only logged; nothing is opened.
         */
        @Override
        public void handleLinkEvent(LinkTapEvent link) {
            try {
                DebugLog.debug(DebugLog.getCallerLocation(), "Link from CustomizedLinkHandler: " + link.getLink());
            } catch (Exception e) {
                DebugLog.error(DebugLog.getCallerLocation(), "Error from link tapping event: " + e.getMessage());
            }
        }
    }
}
