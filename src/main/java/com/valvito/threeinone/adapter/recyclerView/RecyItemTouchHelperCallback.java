/*
 * ItemTouchHelper callback that allows dragging items in all four directions and disables swiping.
 * Each move reorders the shared list, passes it to the subclass through notifyData, and animates
 * the move in the adapter.
 */
package com.valvito.threeinone.adapter.recyclerView;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.valvito.threeinone.Tool.LogUtil;

import java.util.ArrayList;

public abstract class RecyItemTouchHelperCallback<T> extends ItemTouchHelper.Callback {
    private ArrayList<T> data;


    public RecyItemTouchHelperCallback(ArrayList<T> list) {
        data = list;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // Swipe flags of 0 disable swiping, so the empty onSwiped is not reached.
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Remove-then-add shifts the items in between: for [A, B, C] with source 0 and target 2,
        // removing gives [B, C], and inserting at 2 gives [B, C, A].
        LogUtil.i("1 = " + source.getAdapterPosition() + "------------2 = " + target.getAdapterPosition());

        // move the dragged item to the target position in the data list
        data.add(target.getAdapterPosition(), data.remove(source.getAdapterPosition()));
        // Hands the reordered list to the subclass so it can keep the adapter's own data in step.
        notifyData(data);
        // Source and target are the positions from before the move, which notifyItemMoved needs to
        // animate the change.
        recyclerView.getAdapter().notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return false;
    }
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }
    public abstract void notifyData(ArrayList<T> list);
}
