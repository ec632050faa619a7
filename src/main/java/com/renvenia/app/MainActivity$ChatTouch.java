/*
 * Touch listener that lets a scrolling view keep vertical drags while it can still scroll that
 * way, then hands them back to its parent.
 */
package com.renvenia.app;

import android.view.MotionEvent;
import android.view.View;

class MainActivity$ChatTouch implements View.OnTouchListener {
    /**
     * Y of the previous event, used to tell the drag direction on each move.
     */
    private float lastY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Claims the gesture on touch-down so the parent cannot intercept it before the
                // first move.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // A finger moving up checks downward scroll: lastY 300 and y 280 test direction 1.
                boolean canScrollMore = view.canScrollVertically(y < lastY ? 1 : -1);
                view.getParent().requestDisallowInterceptTouchEvent(canScrollMore);
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Returns false so the view's own scrolling still gets every event.
        return false;
    }
}
