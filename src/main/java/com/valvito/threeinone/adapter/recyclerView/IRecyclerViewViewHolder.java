/*
 * Holder that finds child views by id on each call, with no caching.
 */
package com.valvito.threeinone.adapter.recyclerView;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class IRecyclerViewViewHolder extends RecyclerView.ViewHolder {
    private View itemView;

    public IRecyclerViewViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }
    public <T extends View> T getView(int resId) {
        return itemView.findViewById(resId);
    }

}
