/*
 * Runs the same search flow with the same intent extras as its parent; only the first fragment
 * added is AddEspTipDevFragment.
 */
package com.valvito.threeinone.activity;

import android.support.v4.app.Fragment;

import com.valvito.threeinone.fragment.esp.AddEspTipDevFragment;

/**
 * wifi 插座与空气净化器配网：与 AddIirTipDevActivity 参数相同，搜索页换成 AddEspTipDevFragment
 */
public class AddEspPrivateActivity extends AddIirTipDevActivity {

    @Override
    protected Fragment createSearchFragment() {
        return new AddEspTipDevFragment(this);
    }
}
