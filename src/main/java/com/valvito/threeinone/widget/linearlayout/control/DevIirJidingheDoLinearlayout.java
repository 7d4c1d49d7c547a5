/*
 * Hosts a two-page remote in a ViewPager: the first page can switch pages through its
 * TurnViewPager callback, and the second is a DevIirTvDoLinearlayout2 marked JIDINGHE. onStart and
 * getAllKey pass this layout's controlTag and full key list down to both pages, so the pages work
 * from the same values as their host.
 */
package com.valvito.threeinone.widget.linearlayout.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valvito.threeinone.R;
import com.valvito.threeinone.widget.linearlayout.ChangeCard;

import java.util.ArrayList;

public class DevIirJidingheDoLinearlayout extends IirDoLinearlayout {

    private ViewPager vp;
    private DevIirJidingheDoLinearlayout1 tv1;
    private DevIirTvDoLinearlayout2 tv2;
    private ArrayList<LinearLayout> data;
    private MyPagerAdapter adapter;

    public DevIirJidingheDoLinearlayout(Context context, ChangeCard iChange) {
        super(context, iChange,true);
        LayoutInflater.from(context).inflate(R.layout.iir_learn_key_to_tv_linearlayout,this,true);
        initView();
    }
    private void initView(){
        vp=getView(R.id.iir_learn_tv_with_vp);
        data=new ArrayList<>();
        tv1=new DevIirJidingheDoLinearlayout1(context,iChange);
        // Lets tv1 move the pager itself; passing 1 shows tv2.
        tv1.iTurnViewPager(new DevIirTvDoLinearlayout.TurnViewPager() {
            @Override
            public void turnViewPager(int position) {
                vp.setCurrentItem(position);
            }
        });
        tv2=new DevIirTvDoLinearlayout2(context,iChange);
        tv2.setDevTag(DevIirTvDoLinearlayout2.JIDINGHE);
        // Insertion order fixes the page order: index 0 is tv1, index 1 is tv2.
        data.add(tv1);
        data.add(tv2);
        adapter=new MyPagerAdapter(data);
        vp.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        tv1.controlTag=controlTag;
        tv2.controlTag=controlTag;
        tv1.initData();//这里要等到tv1的controlTag值赋值完才去执行initData
    }

    @Override
    protected void getAllKey(ArrayList<Integer> allKey) {
        // Kept on this layout and handed to both pages, so host and pages receive the same list.
        this.keyAll=allKey;
        tv1.setAllKey(allKey);
        tv2.setAllKey(allKey);
    }


}
