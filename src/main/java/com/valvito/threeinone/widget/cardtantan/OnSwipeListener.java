package com.valvito.threeinone.widget.cardtantan;

import android.support.v7.widget.RecyclerView;

/**
 * Hears the swipes of a card stack. direction is ItemTouchHelper.LEFT or RIGHT (0 while a card
 * is held still in the middle).
 */
public interface OnSwipeListener<T> {

    /**
     * The top card is being moved; ratio runs from -1 (far enough left to go) over 0 (in place)
     * to 1 (far enough right to go).
     */
    void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction);

    /**
     * The top card has been swiped away; item is the data entry taken off the stack.
     */
    void onSwiped(RecyclerView.ViewHolder viewHolder, T item, int direction);

    /**
     * The last card has been swiped away.
     */
    void onSwipedClear();
}
