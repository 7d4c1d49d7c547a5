package com.valvito.threeinone.widget.cardtantan;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the items of a RecyclerView out as a stack of cards, centred, with item 0 on top and up
 * to MAX_SHOW_COUNT - 1 cards peeking out below it, each a little smaller and lower. Touching the
 * top card hands it to the ItemTouchHelper for swiping.
 */
public class CardLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Cards laid out at once.
     */
    static final int MAX_SHOW_COUNT = 3;
    /**
     * Each card below the top one is this much smaller...
     */
    static final float SCALE_GAP = 0.05f;
    /**
     * ...and this many dp lower.
     */
    static final int TRANS_Y_GAP_DP = 14;

    private final RecyclerView recyclerView;
    private final ItemTouchHelper touchHelper;

    public CardLayoutManager(RecyclerView recyclerView, ItemTouchHelper touchHelper) {
        this.recyclerView = recyclerView;
        this.touchHelper = touchHelper;
    }

    static float transYGap(View view) {
        return TRANS_Y_GAP_DP * view.getResources().getDisplayMetrics().density;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = Math.min(getItemCount(), MAX_SHOW_COUNT);
        // the bottom card first, so the top card is drawn last
        for (int position = count - 1; position >= 0; position--) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            layoutDecoratedWithMargins(view, left, top, left + width, top + height);

            float scale = 1 - SCALE_GAP * position;
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationY(position * transYGap(view));
            if (position == 0) {
                view.setOnTouchListener(topCardTouch);
            } else {
                view.setOnTouchListener(null);
            }
        }
    }

    private final View.OnTouchListener topCardTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() == recyclerView) {
                touchHelper.startSwipe(recyclerView.getChildViewHolder(v));
            }
            return false;
        }
    };
}
