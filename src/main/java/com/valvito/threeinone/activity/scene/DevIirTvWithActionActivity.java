/*
 * Shows the LinearLayoutActivity device screen, setting its inherited devInfo from the "dev_info"
 * intent extra right after super.onCreate and returning that value from getDevInfo.
 */
package com.valvito.threeinone.activity.scene;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.valvito.threeinone.activity.control.LinearLayoutActivity;
import com.valvito.threeinone.model.DeviceInfoModel;

public class DevIirTvWithActionActivity extends LinearLayoutActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        devInfo = (DeviceInfoModel) getIntent().getSerializableExtra("dev_info");
    }

    @Override
    public DeviceInfoModel getDevInfo() {
        return devInfo;
    }
}
