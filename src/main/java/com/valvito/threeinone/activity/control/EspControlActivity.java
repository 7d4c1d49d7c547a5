/*
 * Opens a control page for one device: it reads the device model and tag from the launching
 * Intent, then shows the Esp or Acl control layout picked by the device's type value.
 * getIntentData must run first, because that choice reads devInfo.
 */
package com.valvito.threeinone.activity.control;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.widget.linearlayout.control.AclDoLinearlayout;
import com.valvito.threeinone.widget.linearlayout.control.EspDoLinearlayout;

public class EspControlActivity extends LinearLayoutActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        addLinearLayout();
    }

    /**
     * 获取Intent取来的数据
     */
    private void getIntentData(){
        Intent intent = getIntent();
        devInfo = (DeviceInfoModel) intent.getSerializableExtra("dev_info");
        generalTag = intent.getIntExtra("general_tag" , 0);
    }

    /**
     * Any other type value adds no layout and leaves the screen empty. The dev_info extra must be
     * present, or getiType fails on a null model.
     */
    private void addLinearLayout(){
        int devType = devInfo.getiType();
        if(devType == NWDevType.ThreeEspOn.getTypeValue()){
            changeInLayout(new EspDoLinearlayout(context , this));
        }else if(devType == NWDevType.ThreeACL.getTypeValue()){
            changeInLayout(new AclDoLinearlayout(context , this));
        }
    }
}
