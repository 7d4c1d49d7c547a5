/*
 * Starts the forgotten-password flow by placing LoginForgetPhoneWithFragment in the general
 * container. It keeps two public fields, isSendCode and accountToCode, that the fragments can
 * share.
 */
package com.valvito.threeinone.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valvito.threeinone.R;
import com.valvito.threeinone.fragment.LoginForgetPhoneWithFragment;

public class LoginForgetActivity extends BaseActivity {
    public boolean isSendCode;
    public String accountToCode="";
    @Override
    protected void initLayout() {
        layoutId =  R.layout.activity_general;
    }

    @Override
    public void onClick(View v) {

    }

    public void startTime(){

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both shared fields are reset on every create, including after recreation, even though
        // the fragment is added only on a first start.
        isSendCode = false;
        accountToCode="";
        if (savedInstanceState == null) {
            FragmentTransaction ta = fr.beginTransaction();
            ta.add(R.id.inflater_id_fl,new LoginForgetPhoneWithFragment(LoginForgetActivity.this));
            ta.commit();
        }
    }

    @Override
    protected void initEvent() {

    }
}
