/*
 * Reports single taps on RecyclerView items through a callback that receives the tapped child and
 * its adapter position, watching touches without consuming them.
 */
package org.bramerel.gallery.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private ItemClickCallback listener;
    GestureDetector gestureDetector;

    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, final ItemClickCallback listener) {
        this.listener = listener;
        // TapGestureListener makes the detector return true from onTouchEvent on the up event that
        // ends a single tap.
        gestureDetector = new GestureDetector(context, new TapGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        View clickedView = view.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
        // Events reach the detector only while they land on a child and a listener is set, because
        // of the short-circuit order of this test.
        if (clickedView != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
            // The position can be RecyclerView.NO_POSITION (−1) when the child is being removed or
            // the adapter changed before layout.
            listener.onItemClick(clickedView, view.getChildAdapterPosition(clickedView));
        }
        // Returning false lets RecyclerView keep scrolling and lets children keep receiving the
        // same touches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
