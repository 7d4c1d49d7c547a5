/*
 * Reads the room, device kind, operator and Wi-Fi name and password from the intent into public
 * fields, then on a fresh start adds the page from createSearchFragment. Fragments reach these
 * fields and the list of found devices through the activity they are given. A subclass changes
 * only the search page by overriding createSearchFragment.
 */
package com.valvito.threeinone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valvito.threeinone.R;
import com.valvito.threeinone.fragment.iir.AddIirTipDevFragment;
import com.valvito.threeinone.model.DeviceInfoModel;

import java.util.ArrayList;

/**
 * 配网搜索设备：承载搜索页及找到设备后的命名页，参数来自 AddIirTipTwoFragment
 */
public class AddIirTipDevActivity extends BaseActivity {
    public int rId;
    public int irType;
    public int devOperator;
    public String wifiNa;
    public String wifiPsd;
    // 已找到、尚未命名保存的设备
    private ArrayList<DeviceInfoModel> dataDev = new ArrayList<DeviceInfoModel>();

    public ArrayList<DeviceInfoModel> getDataDev() {
        return dataDev;
    }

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
        // The extras are read before super.onCreate, so the fields are set before it restores any
        // fragment that reads them.
        Intent intent = getIntent();
        rId = intent.getIntExtra("r_id", 0);
        irType = intent.getIntExtra("ir_type", 0);
        devOperator = intent.getIntExtra("dev_operator", 0);
        // Null when the extra is missing; the int extras default to 0.
        wifiNa = intent.getStringExtra("wifi_na");
        wifiPsd = intent.getStringExtra("wifi_psd");
        super.onCreate(savedInstanceState);
        // Skipped after re-creation, when the saved fragments come back by themselves; dataDev is
        // not saved, so it starts empty again then.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fr.beginTransaction();
            transaction.add(R.id.inflater_id_fl, createSearchFragment());
            transaction.commit();
        }
    }

    /**
     * 搜索页；AddIirTipDevFragment 读取 devOperator，按运营商选择服务器地址
     */
    protected Fragment createSearchFragment() {
        return new AddIirTipDevFragment(this);
    }

    @Override
    public void onClick(View v) {

    }
}
