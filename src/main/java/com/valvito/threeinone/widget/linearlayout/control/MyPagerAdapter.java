/*
 * Feeds a ViewPager from a list of LinearLayout pages, using each page itself as its item object.
 * A page is added to the container when it is instantiated and removed when it is destroyed, and
 * view and object are matched by identity.
 */
package com.valvito.threeinone.widget.linearlayout.control;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * ViewPager适配器
 */
public class MyPagerAdapter extends PagerAdapter {

    //界面列表
    private ArrayList<LinearLayout> mViewList;


    public MyPagerAdapter(ArrayList<LinearLayout> mViewList) {
        // The list is kept by reference, so the page count follows changes made to it.
        this.mViewList = mViewList;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViewList.get(position));
        return mViewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
