/*
 * Row holder stored in the inflated view's tag so that a recycled row gives back the same holder.
 * getView caches child views by id so repeated binds skip findViewById.
 */
package com.valvito.threeinone.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {
    private final SparseArray<View> mViews;

    private View mConvertView;

    private ViewHolder(Context mContext, ViewGroup parent, int layoutId,
                       int position) {
        mViews = new SparseArray<>();
        // The row is inflated without being attached to the parent; the tag set below is what get
        // reads back on reuse.
        mConvertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        //setTag
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // On reuse, layoutId and position are ignored, so a convertView must come from this class
        // with the same layout.
        return (ViewHolder) convertView.getTag();
    }

    /**
     * 通过控件的Id获取对于的控件，如果没有则加入views
     *
     * @param viewId
     * @return
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

}
