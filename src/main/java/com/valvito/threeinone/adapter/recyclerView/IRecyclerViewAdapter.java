/*
 * Base RecyclerView adapter that inflates one layout for every item and hands each item with its
 * holder to the subclass's convert.
 */
package com.valvito.threeinone.adapter.recyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class IRecyclerViewAdapter<T> extends RecyclerView.Adapter<IRecyclerViewViewHolder> {
    private ArrayList<T> devData;
    private int layout;
    private Context context;

    public IRecyclerViewAdapter(Context context, ArrayList<T> devData, int layout) {
        this.context = context;
        this.devData = devData;
        this.layout = layout;
    }

    @Override
    public IRecyclerViewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item uses the same layout, so viewType is ignored.
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new IRecyclerViewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IRecyclerViewViewHolder holder, int position) {
        convert(holder, devData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return devData.size();
    }

    /**
     * Swaps the list without any notify call; the caller must refresh the adapter itself.
     */
    public void setmData(ArrayList<T> data) {
        this.devData = data;
    }

    public abstract void convert(IRecyclerViewViewHolder holder, T t, int position);
}
