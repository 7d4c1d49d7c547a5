/*
 * Shows AddDeviceFragment in the container of the general layout and reads the room id from the
 * intent. irType and operation are saved with the instance state and read back on re-creation,
 * when the fragment is not added again.
 */
package com.valvito.threeinone.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valvito.threeinone.R;
import com.valvito.threeinone.fragment.AddDeviceFragment;

/**
 * 添加设备：承载 AddDeviceFragment 及其后的说明与输入 wifi 步骤
 */
public class AddDeviceActivity extends BaseActivity {
    // 设备所在房间，由启动方以 "room_id" 传入
    public int rId;
    // 选中的设备类型与运营商，由 AddDeviceFragment 设置
    public int irType;
    public int operation;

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
        // Read on every create, since the intent survives re-creation; 0 when the starter gives no
        // room_id.
        rId = getIntent().getIntExtra("room_id", 0);
        // Only on a fresh start: after re-creation the fragment manager restores the fragments
        // already added, and a second add would stack another copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fr.beginTransaction();
            transaction.add(R.id.inflater_id_fl, new AddDeviceFragment(AddDeviceActivity.this));
            transaction.commit();
        } else {
            // The pages given back read the kind picked before the re-creation.
            irType = savedInstanceState.getInt("ir_type");
            operation = savedInstanceState.getInt("operation");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("ir_type", irType);
        outState.putInt("operation", operation);
    }

    @Override
    public void onClick(View v) {

    }
}
