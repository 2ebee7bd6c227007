/*
 * Turns touch events on a view into vertical swipe callbacks. onTouch feeds every event to a
 * GestureDetector whose listener checks each fling and calls either onSwipeUp with the fling speed
 * or onSwipeDown. Subclasses must implement onSwipeUp.
 */
package app.image;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector = new GestureDetector(new FlingGestureListener());

    public abstract void onSwipeUp(final float velocity);

    public void onSwipeDown() {
        
    }

    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


    private final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        private final int minDistance;

        private final int minVelocity;

        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, final float velocityY) {
            try {
                // Screen y grows downward, so a negative deltaY is an upward fling; e.g. 150 px up
                // and 40 px sideways at -900 px/s passes all three checks and calls
                // onSwipeUp(900).
                float deltaY = e2.getY() - e1.getY();
                float distanceXAbs = Math.abs(e2.getX() - e1.getX());
                // vertical fling, long and fast enough
                if (distanceXAbs < Math.abs(deltaY) && Math.abs(deltaY) > (float) this.minDistance && Math.abs(velocityY) > (float) this.minVelocity) {
                    if (deltaY > (float) 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp(Math.abs(velocityY));
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            // Returns false so the fling is not reported as consumed, whether or not a callback
            // ran.
            return false;
        }

        /**
         * Returning true lets onTouch claim the down event, without which the view would not
         * receive the later events that a fling needs.
         */
        public boolean onDown(MotionEvent e) {
            return true;
        }

        public FlingGestureListener() {
            this.minDistance = 100;
            this.minVelocity = 700;
        }
    }
}
