/*
 * Drives swiping of a card stack through ItemTouchHelper. It allows left and right swipes only on
 * the view at layout position 0, removes the swiped entry from the list it shares with the adapter
 * and refreshes the adapter, and reports progress and results to an optional OnSwipeListener.
 * While a card is dragged it tilts it and, from the same drag ratio, scales and moves the other
 * cards toward the next place up using CardLayoutManager's gaps. The list must be the instance the
 * adapter reads, or the removal would not show.
 */
package com.valvito.threeinone.widget.cardtantan;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import java.util.List;

/**
 * Swiping for a CardLayoutManager stack: only the top card (item 0) can be swiped, to the left
 * or to the right. A swiped card's entry is removed from the data list the adapter shows, and
 * the listener is told; while a card moves, the cards below grow into the places above them.
 */
public class CardItemTouchHelperCallback<T> extends ItemTouchHelper.Callback {

    private final RecyclerView.Adapter adapter;
    private final List<T> dataList;
    private OnSwipeListener<T> listener;

    public CardItemTouchHelperCallback(RecyclerView.Adapter adapter, List<T> dataList) {
        this.adapter = adapter;
        this.dataList = dataList;
    }

    public void setOnSwipedListener(OnSwipeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int swipeFlags = viewHolder.getLayoutPosition() == 0 ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
        return makeMovementFlags(0, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Removes the top-card touch listener, so touching the departing view no longer starts
        // another swipe.
        viewHolder.itemView.setOnTouchListener(null);
        int position = viewHolder.getLayoutPosition();
        // A holder whose position is -1 or past the end of the list is ignored, and the listener
        // hears nothing.
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        T item = dataList.remove(position);
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onSwiped(viewHolder, item, direction == ItemTouchHelper.LEFT ? ItemTouchHelper.LEFT : ItemTouchHelper.RIGHT);
            // onSwipedClear is only reported when a listener is set, and it comes after that
            // listener's onSwiped.
            if (dataList.isEmpty()) {
                listener.onSwipedClear();
            }
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            return;
        }
        View itemView = viewHolder.itemView;
        float threshold = recyclerView.getWidth() * getSwipeThreshold(viewHolder);
        // Example: a 1000 px wide list with the default threshold 0.5 gives 500 px; dX -250 yields
        // ratio -0.5 and a rotation of -7.5 degrees.
        float ratio = threshold > 0 ? dX / threshold : 0;
        ratio = Math.max(-1f, Math.min(1f, ratio));
        // tilt the card the way it goes
        itemView.setRotation(ratio * 15);

        // the cards below move up by up to one place
        float progress = Math.abs(ratio);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child == itemView) {
                continue;
            }
            int level = recyclerView.getChildViewHolder(child).getLayoutPosition();
            if (level <= 0) {
                continue;
            }
            // With progress 0.5 the card at level 1 scales to 1 - 0.05*0.5 = 0.975 and sits half a
            // gap lower; at progress 1 it has the top card's scale 1 and offset 0.
            float scale = 1 - CardLayoutManager.SCALE_GAP * (level - progress);
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationY((level - progress) * CardLayoutManager.transYGap(child));
        }

        if (listener != null) {
            int direction = ratio < 0 ? ItemTouchHelper.LEFT : ratio > 0 ? ItemTouchHelper.RIGHT : 0;
            listener.onSwiping(viewHolder, ratio, direction);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Only the tilt is undone here.
        viewHolder.itemView.setRotation(0);
    }
}
