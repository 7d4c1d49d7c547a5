/*
 * Shows two pages in a ViewPager taken from the iir_learn_key_to_tv_linearlayout layout and
 * forwards state to them. The first page gets a callback that moves the pager to a given index.
 * onStart copies controlTag to both pages, and getAllKey hands the same learned key list to both.
 */
package com.valvito.threeinone.widget.linearlayout.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valvito.threeinone.R;
import com.valvito.threeinone.widget.linearlayout.ChangeCard;

import java.util.ArrayList;

/**
 * TV 这一层就只有 ViewPager和它的ChangeCard
 * 再根据不用的型号实现 DoLinearlayout1 DoLinearlayout2 等的view处理
 */

public class DevIirTvDoLinearlayout extends IirDoLinearlayout {
    private ViewPager vp;
    private MyPagerAdapter adapter;
    private ArrayList<LinearLayout> data;
    private DevIirTvDoLinearlayout1 tv1;
    private DevIirTvDoLinearlayout2 tv2;
    private TurnViewPager iTurnViewPager;
    public DevIirTvDoLinearlayout(Context context, ChangeCard iChange) {
        // Passes true to the base, where the two page classes in this package pass false.
        super(context, iChange,true);
        LayoutInflater.from(context).inflate(R.layout.iir_learn_key_to_tv_linearlayout, this,true);
        initView();
    }
    private void initView() {
        vp=getView(R.id.iir_learn_tv_with_vp);

        data=new ArrayList<>();
        tv1=new DevIirTvDoLinearlayout1(context,iChange);
        tv1.iTurnViewPager(new TurnViewPager() {
            @Override
            public void turnViewPager(int position) {
                // Called from tv1. Positions 0 and 1 are tv1 and tv2, in the order they are added
                // to data.
                vp.setCurrentItem(position);

            }
        });
        tv2=new DevIirTvDoLinearlayout2(context,iChange);
        data.add(tv1);
        data.add(tv2);
        adapter = new MyPagerAdapter(data);
        vp.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The pages keep their own controlTag, so it is copied from this container after the base
        // start; without these lines the pages keep whatever value they already had.
        tv1.controlTag=controlTag;
        tv2.controlTag=controlTag;
    }

    @Override
    protected void getAllKey(ArrayList<Integer> keyAll) {
        this.keyAll=keyAll;
        // The same list object goes to both pages.
        tv1.setAllKey(keyAll);
        tv2.setAllKey(keyAll);
    }

    /**
     * Lets a page ask its container to switch pages without holding a reference to the ViewPager.
     */
    public interface TurnViewPager{
        public void turnViewPager(int pos);
    }

}
