/*
 * Turns fling gestures on a view into four swipe callbacks that do nothing until a subclass
 * overrides them. onTouch feeds every event to a GestureDetector. Its FlingListener picks the
 * dominant axis and fires one callback when both distance and velocity on that axis exceed 10.
 */
package jp.norbeza.smartphone.fukuishimbun.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new FlingListener());
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class FlingListener extends GestureDetector.SimpleOnGestureListener {

        private static final int MIN_DISTANCE = 10;
        private static final int MIN_VELOCITY = 10;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // Example: a fling moving -40 in x and 15 in y at x velocity -900 fires
                // onSwipeLeft; equal distances go to the Y axis.
                if (Math.abs(diffX) > Math.abs(diffY)) { // X-Axis
                    if (Math.abs(diffX) > MIN_DISTANCE && Math.abs(velocityX) > MIN_VELOCITY) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else { //  else Y-Axis
                    if (Math.abs(diffY) > MIN_DISTANCE && Math.abs(velocityY) > MIN_VELOCITY) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
                // True is returned even when no threshold was met; only an exception yields false.
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Returning false leaves the down event unconsumed here, so the rest of the gesture
         * arrives only if the view itself consumes the down event.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }
    }
}
