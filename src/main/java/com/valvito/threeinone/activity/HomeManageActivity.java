/*
 * Hosts HomeInfoFragment in the general single-container layout and has no logic of its own.
 */
package com.valvito.threeinone.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valvito.threeinone.R;
import com.valvito.threeinone.fragment.HomeInfoFragment;

/**
 * 家庭管理
 */
public class HomeManageActivity extends BaseActivity {
    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_general;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment itself, so adding one
        // here again would stack two HomeInfoFragment instances in the container.
        if (savedInstanceState != null) return;
        FragmentTransaction ta = fr.beginTransaction();
        ta.add(R.id.inflater_id_fl,new HomeInfoFragment(this));
        ta.commit();
    }

    @Override
    protected void initEvent() {

    }

}
