/*
 * Feeds every intercepted touch to a GestureDetector. When it recognises a single tap over a row
 * with a valid adapter position, that row is reported to the ItemClickListener, and interception
 * never claims the event.
 */
package app.media;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.listeners.ItemClickListener;

/**
 * Reports a single tap on a row of a RecyclerView as onItemClick(row view, adapter position).
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final ItemClickListener clickListener;

    public RecyclerTouchListener(Context context, ItemClickListener clickListener) {
        this.clickListener = clickListener;
        // Because onSingleTapUp returns true, the detector's onTouchEvent returns true only on the
        // up event of a tap, not on scrolls or long presses.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The detector comes first in the condition, so it sees every event, even over empty
        // space.
        if (gestureDetector.onTouchEvent(e) && child != null && clickListener != null) {
            int position = recyclerView.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(child, position);
            }
        }
        // The row's own views still receive the touch.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
