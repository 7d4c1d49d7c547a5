/*
 * Turns taps and long presses on a RecyclerView into item callbacks that carry the child view and
 * its layout position. Every touch event, both intercepted and delivered, is fed to one gesture
 * detector, which only observes and never consumes the stream.
 */
package com.valvito.threeinone.adapter.recyclerView;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valvito.threeinone.Tool.LogUtil;

public abstract class OnItemEvent implements RecyclerView.OnItemTouchListener {
    private RecyclerView recyclerView;
    private GestureDetectorCompat iGestureDetectorCompat;

    public OnItemEvent(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        iGestureDetectorCompat = new GestureDetectorCompat(this.recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                View childView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                int tap = recyclerView.getChildLayoutPosition(childView);
                LogUtil.i("-----------------------tap = " + tap);
                // -1 means no item position was found, for example a tap on empty space, so no
                // callback runs.
                if (tap == -1)
                    return true;
                onItemClick(childView, tap);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                View childView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                int tap = recyclerView.getChildLayoutPosition(childView);
                if (tap == -1)
                    return;
                onLongClick(childView, tap);
                LogUtil.i("------------------------long");
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        iGestureDetectorCompat.onTouchEvent(e);
        // Returning false leaves the events with the RecyclerView and its children; the detector
        // only watches them.
        return false;
    }


    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        iGestureDetectorCompat.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public abstract void onItemClick(View childView, int position);
    public abstract void onLongClick(View childView, int position);
}
