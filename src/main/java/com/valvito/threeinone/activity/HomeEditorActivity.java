/*
 * Opens an editor for one home as a dialog-style screen aligned to the bottom. onCreate reads the
 * HomeInfoModel sent under "home_with_info" and keeps it for getHInfo. It also passes the same
 * object to a new HomeEditorFragment under the same argument key, so the fragment can reach it
 * either way.
 */
package com.valvito.threeinone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;

import com.valvito.threeinone.R;
import com.valvito.threeinone.fragment.HomeEditorFragment;
import com.valvito.threeinone.model.HomeInfoModel;

public class HomeEditorActivity extends BaseActivity {
    private HomeInfoModel hInfo;

    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_dialog_general;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initView() {
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Null until onCreate has run, or when the Intent carried no such extra.
     */
    public HomeInfoModel getHInfo() {
        return hInfo;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        // The cast throws ClassCastException if the extra holds some other Serializable type.
        hInfo = (HomeInfoModel) it.getSerializableExtra("home_with_info");
        FragmentTransaction ta = fr.beginTransaction();
        HomeEditorFragment hefragment = new HomeEditorFragment(HomeEditorActivity.this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("home_with_info", hInfo);
        hefragment.setArguments(bundle);
        ta.replace(R.id.inflater_id_fl, hefragment);
        ta.commit();
    }

    @Override
    protected void initEvent() {

    }
}
