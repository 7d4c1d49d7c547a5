/*
 * Opens the control page for one device of the Iir types. onCreate reads the device model and tag
 * from the launching Intent, logs the type value, and pushes the layout class that matches the
 * type through changeInLayout. getDevInfo gives callers the model read here.
 */
package com.valvito.threeinone.activity.control;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.widget.linearlayout.control.DevIirAclDoLinearlayout;
import com.valvito.threeinone.widget.linearlayout.control.DevIirAirDoLinearlayout;
import com.valvito.threeinone.widget.linearlayout.control.DevIirAudDoLinearlayout;
import com.valvito.threeinone.widget.linearlayout.control.DevIirDIYDoLinearlayout;
import com.valvito.threeinone.widget.linearlayout.control.DevIirDvdDoLinearlayout;
import com.valvito.threeinone.widget.linearlayout.control.DevIirIptvDoLinearlayout;
import com.valvito.threeinone.widget.linearlayout.control.DevIirJidingheDoLinearlayout;
import com.valvito.threeinone.widget.linearlayout.control.DevIirTvDoLinearlayout;

public class IirDevDoWithActivity  extends LinearLayoutActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        devInfo = (DeviceInfoModel) intent.getSerializableExtra("dev_info");
        // The tag defaults to 0 when the extra is absent. dev_info must be present, or getiType
        // below fails on a null model.
        generalTag = intent.getIntExtra("general_tag" , 0);
        int devType = devInfo.getiType();
        LogUtil.i("happy","IirDevDoWithActivity:devType "+String.valueOf(devType));
        // Eight type values each map to one layout and are compared in order. A type that matches
        // none of them pushes no page, and the activity shows no control layout.
        if(devType == NWDevType.IirAirTelecontroller.getTypeValue()){
            changeInLayout(new DevIirAirDoLinearlayout(context,this));
        }else if(devType == NWDevType.IirAudTelecontroller.getTypeValue()){
            changeInLayout(new DevIirAudDoLinearlayout(context,this));
        }else if(devType == NWDevType.IirTvTelecontroller.getTypeValue()){
            changeInLayout(new DevIirTvDoLinearlayout(context,this));
        }else if(devType == NWDevType.IirIptvTelecontroller.getTypeValue()){
            changeInLayout(new DevIirIptvDoLinearlayout(context,this));
        }else if(devType == NWDevType.IirAclTelecontroller.getTypeValue()){
            changeInLayout(new DevIirAclDoLinearlayout(context,this));
        }else if(devType == NWDevType.IirJidingheTelecontroller.getTypeValue()){
            changeInLayout(new DevIirJidingheDoLinearlayout(context,this));
        }else if(devType == NWDevType.IirDvdTelecontroller.getTypeValue()){
            changeInLayout(new DevIirDvdDoLinearlayout(context,this));
        }else if(devType == NWDevType.IirDIYTelecontroller.getTypeValue()){
            changeInLayout(new DevIirDIYDoLinearlayout(context,this));
        }
    }

    @Override
    public DeviceInfoModel getDevInfo() {
        return devInfo;
    }
}
