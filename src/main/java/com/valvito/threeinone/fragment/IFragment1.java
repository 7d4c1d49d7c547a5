/*
 * Shows layout R.layout.a and registers as a click listener, but sets up no views, events or click
 * handling. The callback constructor keeps the given FragmentChangeCallback in the inherited
 * iCallback field.
 */
package com.valvito.threeinone.fragment;

import android.annotation.SuppressLint;
import android.view.View;

import com.valvito.threeinone.R;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;

public class IFragment1 extends BaseFragment implements View.OnClickListener {

    public IFragment1(){}
    @SuppressLint("ValidFragment")
    public IFragment1(FragmentChangeCallback iCallback){
        this.iCallback=iCallback;
    }
    @Override
    protected void initLayout() {
        layoutId= R.layout.a;
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initView() {

    }

    @Override
    public void onClick(View v) {

    }

}
