/*
 * Shows layout R.layout.a with no view setup, event wiring or click handling of its own. The
 * callback constructor keeps the given FragmentChangeCallback in the inherited iCallback field.
 */
package com.valvito.threeinone.fragment;

import android.annotation.SuppressLint;
import android.view.View;

import com.valvito.threeinone.R;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;

public class IFragment extends BaseFragment {

    public IFragment(){}
    @SuppressLint("ValidFragment")
    public IFragment(FragmentChangeCallback iCallback){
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
