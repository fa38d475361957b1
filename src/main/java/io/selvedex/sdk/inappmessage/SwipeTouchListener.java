/*
 * Turns the raw touch events of one view into swipe-left, swipe-right and tap callbacks for
 * subclasses, moving the view with the finger in the meantime. ACTION_DOWN records the start. Each
 * ACTION_MOVE shifts the view and fires a swipe once it has moved past a threshold. ACTION_UP or
 * ACTION_CANCEL puts the view back and may report a tap. The fields carry state from one event of
 * a gesture to the next, so an instance tracks one gesture at a time.
 */
package io.selvedex.sdk.inappmessage;

import android.app.Activity;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

import io.selvedex.sdk.R;

public abstract class SwipeTouchListener implements View.OnTouchListener{



    /**
     * Raw screen x of the previous event; each move is measured from it.
     */
    public int lastX = 0;
    public int downX = 0;
    public int downY = 0;
    public int startX = 0;
    /**
     * Width at ACTION_DOWN. The swipe thresholds are fractions of it, and ACTION_UP restores it
     * after a right drag.
     */
    public int viewWidth;
    /**
     * Set during a move in that direction. ACTION_UP or ACTION_CANCEL clears it and resets the
     * view's position.
     */
    public boolean draggedLeft = false;
    public boolean draggedRight = false;

    public SwipeTouchListener(Activity activity) {
        Resources res = activity.getResources();
        float pixels = res.getDimension
                (R.dimen.InAppMessage_SlideUp_Portrait_BaseLayout_Margins);

    }

    public abstract void onSwipeLeft(MotionEvent event);
    public abstract void onSwipeRight(MotionEvent event);
    public abstract void onTap();

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        // Raw screen coordinates are used because the view moves under the finger, which would
        // shift coordinates measured relative to the view.
        int eventX = (int) event.getRawX();
        int eventY = (int) event.getRawY();
        final int action = event.getAction();


        // ACTION_MASK keeps only the action code and drops the pointer index bits.
        switch ((action & MotionEvent.ACTION_MASK)) {
            case MotionEvent.ACTION_DOWN:
                viewWidth = view.getWidth();
                lastX = eventX;
                downX = eventX;
                downY = eventY;
                startX = (int) view.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) view.getX();
                int dx = eventX-lastX;

                // A move with no horizontal change goes to the right-drag branch.
                if (lastX > eventX) {
                    // dragged towards left
                    if (!draggedLeft) {
                        draggedLeft = true;
                    }
                    // While the view is narrower than at ACTION_DOWN, a left drag widens it by the
                    // distance moved: a width of 900 with an original of 1000 and dx of -20 gives
                    // 920.
                    if (view.getWidth() < viewWidth) {
                        view.getLayoutParams().width = view.getWidth() - dx;
                        view.requestLayout();
                    } else {
                        // For a view 1000 px wide, a left swipe fires once the view is more than
                        // 500 px left of its start, or more than 100 px within 100 ms of
                        // touch-down.
                        if (startX - x > viewWidth / 2) {
                            onSwipeLeft(event);
                            return true;
                        }
                        if (startX - x > viewWidth / 10 && event.getEventTime() - event.getDownTime() < 100) {
                            onSwipeLeft(event);
                            return true;
                        }
                    }
                    view.setX(view.getX() + dx);
                } else {
                    // dragged towards right
                    if (!draggedRight) {
                        draggedRight = true;
                    }

                    // The right swipe uses the same thresholds: more than 500 px for a 1000 px
                    // view, or more than 100 px within 100 ms of touch-down.
                    if (x - startX > viewWidth / 2) {
                        onSwipeRight(event);
                        return true;
                    }

                    if (x - startX > viewWidth / 10 && event.getEventTime() - event.getDownTime() < 100) {
                        onSwipeRight(event);
                        return true;
                    }

                    view.setX(view.getX() + dx);
                    view.requestLayout();
                }
                lastX = eventX;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Both directions snap back to the start x. A right drag also restores the width
                // recorded at ACTION_DOWN.
                if (draggedLeft) {
                    view.setX(startX);
                    draggedLeft = false;
                }

                if (draggedRight) {
                    view.setX(startX);
                    view.getLayoutParams().width = viewWidth;
                    view.requestLayout();
                    draggedRight = false;
                }

                // Movement over 10 px on either axis counts as a drag, not a tap, and a cancelled
                // gesture is never a tap. The position is already reset above in every case.
                if (action == MotionEvent.ACTION_CANCEL || Math.abs(downX - eventX) > 10 || Math.abs(downY - eventY) > 10) {
                    break;
                }
                // A short press with little travel, such as down at (200, 300) and up at (206,
                // 295), reports a tap.
                onTap();
                break;
        }
        // Every event is consumed, so the view's own touch handling never receives it.
        return true;
    }

}
