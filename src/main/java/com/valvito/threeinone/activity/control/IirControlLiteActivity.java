/*
 * Uses the same stacked control screen and Intent extras as its parent, but opens
 * IirControlLiteLinearLayout as the root page and sets no tag on it.
 */
package com.valvito.threeinone.activity.control;

import android.content.Intent;

import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.widget.linearlayout.IirControlLiteLinearLayout;

public class IirControlLiteActivity extends IirControlActivity {

    @Override
    protected void initWithData(){
        Intent intent = getIntent();
        devInfo = (DeviceInfoModel) intent.getSerializableExtra("dev_info");
        generalTag = intent.getIntExtra("general_tag" , 1);
        changeInLayout(new IirControlLiteLinearLayout(context,this));

    }
}
