/*
 * Hides this layout while a SwipeRefreshLayout's first child sits above that SwipeRefreshLayout's
 * own top, and shows it once the child reaches or passes that line. A pre-draw listener on the
 * child compares positions every frame until the layout is first made visible. After that the
 * listener removes itself and the visibility is no longer updated.
 */
package jp.norbeza.smartphone.fukuishimbun.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;

/**
 * スワイプでリフレッシュする際に目印を表示する為のレイアウト
 */
public class SwipeRefreshHintLayout extends RelativeLayout {

    public SwipeRefreshHintLayout(Context context) {
        super(context);
    }

    public SwipeRefreshHintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeRefreshHintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * SwipeRefreshLayoutの子要素の位置に合わせて表示を切り替える
     * @param swipeLayout 対象のSwipeRefreshLayout
     */
    public void setSwipeLayoutTarget(final SwipeRefreshLayout swipeLayout) {

        DebugLog.debug(DebugLog.getCallerLocation(), "**** setSwipeLayoutTarget ****");

        // SwipeRefreshLayoutの最初の子要素を対象とする
        final View swipeTarget = swipeLayout.getChildAt(0);
        DebugLog.debug(DebugLog.getCallerLocation(), "swipeTarget=["+swipeTarget+"]");
        // With no child, nothing is registered and the visibility stays as it was.
        if (swipeTarget == null) {
            return;
        }
        // A pre-draw listener runs before each frame, so drag movements of the child are seen as
        // they happen.
        swipeTarget.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    // 古い位置と新しい位置を保存
                    private Rect oldBounds = new Rect();
                    private Rect newBounds = new Rect();

                    // The rect's height equals swipeTarget.getTop() minus swipeLayout.getTop().
                    // For example, with swipeLayout at 100 and the child at 40 the height is -60,
                    // which hides the layout; with the child at 120 it is 20, which shows it.
                    @Override
                    public boolean onPreDraw() {
                        // 現在の位置を取得する
                        newBounds.set(swipeTarget.getLeft(),
                                swipeLayout.getTop(),
                                swipeTarget.getRight(),
                                swipeTarget.getTop());

                        // oldBounds starts empty, so visibility changes only once the measured
                        // rect differs from the last one. A first measurement of all zeros is
                        // treated as unchanged.
                        if (!oldBounds.equals(newBounds)) {
                            DebugLog.debug(DebugLog.getCallerLocation(), "newBounds.height()=["+newBounds.height()+"]");
                            if (newBounds.height() < 0) {
                                setVisibility(View.GONE);
                            }else {
                                setVisibility(View.VISIBLE);
                                // Removing the listener on the first visible result means a later
                                // upward move no longer hides the layout.
                                swipeTarget.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            oldBounds.set(newBounds);
                        }
                        // Returning true lets the frame draw.
                        return true;
                    }
                }
        );
    }



}
