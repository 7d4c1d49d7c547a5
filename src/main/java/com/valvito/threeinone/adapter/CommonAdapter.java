/*
 * Base ListView adapter that binds a list of T into one item layout and highlights at most one
 * selected row. getView gets a recycled or new ViewHolder, lets the subclass fill it through
 * convert, then sets the row background according to mSelect.
 */
package com.valvito.threeinone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvito.threeinone.R;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    protected final int mItemLayoutId;
    /**
     * Index of the highlighted row; -1 means no row is highlighted.
     */
    protected int mSelect = -1;

    public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    /**
     * Redraws only when the selection actually changes; passing -1 clears the highlight.
     */
    public void changeSelected(int positon) {

        if(positon != mSelect){
            mSelect = positon;
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the list without refreshing; the caller must call notifyDataSetChanged afterwards.
     */
    public void setmData(List<T> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {
        // mDatas must be non-null, otherwise this throws.
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = getViewHolder(position, convertView, parent);

        convert(viewHolder, getItem(position), position);

        View item = viewHolder.getConvertView();
        // Both branches set a background because a recycled row would otherwise keep the highlight
        // from its previous position.
        if(mSelect == position){
            item.setBackgroundResource(R.color.item_select);
        }else{
            item.setBackgroundResource(R.color.transparency);
        }

        return viewHolder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T item, int position);

    private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
    }

}
