/*
 * Hosts registration by placing a RegisterFragment, built with a reference to this activity, into
 * the generic container layout.
 */
package com.valvito.threeinone.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valvito.threeinone.R;
import com.valvito.threeinone.fragment.RegisterFragment;

public class RegisterActivity extends BaseActivity {

    /**
     * Public tag that starts at 0; nothing in this class reads or changes it.
     */
    public int areaTag = 0;

    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_general;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation. After recreation the restored state
        // already holds it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fr.beginTransaction();
            transaction.add(R.id.inflater_id_fl, new RegisterFragment(RegisterActivity.this));
            transaction.commit();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
