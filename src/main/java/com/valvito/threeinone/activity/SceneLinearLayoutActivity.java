/*
 * Shows the action editor for one device in a scene, with a layout chosen by device type. onCreate
 * reads the scene action from the dev_info extra and copies six of its fields into a new
 * DeviceInfoModel. It then uses the device type to choose the layout passed to changeInLayout, and
 * each layout is built with this activity. The add_or_editor extra decides whether the dev_to_do
 * button is shown, and tapping that button ends the screen with result code 1003. getDevInfo and
 * getDevAction return the two models held here.
 */
package com.valvito.threeinone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.activity.control.LinearLayoutActivity;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.SceneActionInfoModel;
import com.valvito.threeinone.widget.linearlayout.AddActionDetailLinearlayout;
import com.valvito.threeinone.widget.linearlayout.SceneDevAclDoLinearlayout;
import com.valvito.threeinone.widget.linearlayout.SceneDevAudDoLinearlayout;
import com.valvito.threeinone.widget.linearlayout.SceneDevDIYDoLinearlayout;
import com.valvito.threeinone.widget.linearlayout.SceneDevDvdDoLinearlayout;
import com.valvito.threeinone.widget.linearlayout.SceneDevIptvDoLinearlayout;
import com.valvito.threeinone.widget.linearlayout.SceneDevJidingheDoLinearlayout;
import com.valvito.threeinone.widget.linearlayout.SceneDevTvDoLinearlayout;

public class SceneLinearLayoutActivity extends LinearLayoutActivity {
    private TextView dev_to_do;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // devAction and devInfo are inherited from LinearLayoutActivity. The dev_info extra must
        // be present, because devAction is dereferenced a few lines below and a missing extra ends
        // in a NullPointerException.
        devAction = (SceneActionInfoModel.SceneAction) intent.getSerializableExtra("dev_info");
        // Must run before isAdd, which changes the visibility of the view looked up here.
        initTheView();
        // Defaults to 2 when the extra is missing. That value matches neither branch in isAdd, so
        // the button keeps the visibility the layout gives it.
        isAdd(intent.getIntExtra("add_or_editor", 2));
        // Built before the type dispatch below, because the dispatch reads the copied type from
        // devInfo.
        devInfo = new DeviceInfoModel();
        devInfo.setiId(devAction.getiId());
        devInfo.setiSn(devAction.getiSn());
        devInfo.setiType(devAction.getiType());
        devInfo.setIrType(devAction.getIrType());
        devInfo.setiName(devAction.getiName());
        devInfo.setiExtend(devAction.getiExtend());
        if (devInfo.getiType() == NWDevType.IirAirTelecontroller.getTypeValue()) {
            // air-conditioner remotes get no action layout here
        } else if (devInfo.getiType() == NWDevType.IirAudTelecontroller.getTypeValue()){
            changeInLayout(new SceneDevAudDoLinearlayout(context, this));
        } else if (devInfo.getiType() == NWDevType.IirAclTelecontroller.getTypeValue()){
            changeInLayout(new SceneDevAclDoLinearlayout(context,this));
        } else if (devInfo.getiType() == NWDevType.IirTvTelecontroller.getTypeValue()){
            changeInLayout(new SceneDevTvDoLinearlayout(context, this));
        } else if (devInfo.getiType() == NWDevType.IirIptvTelecontroller.getTypeValue()){
            changeInLayout(new SceneDevIptvDoLinearlayout(context, this));
        } else if (devInfo.getiType() == NWDevType.IirJidingheTelecontroller.getTypeValue()){
            changeInLayout(new SceneDevJidingheDoLinearlayout(context, this));
        } else if (devInfo.getiType() == NWDevType.IirDvdTelecontroller.getTypeValue()){
            changeInLayout(new SceneDevDvdDoLinearlayout(context, this));
        } else if (devInfo.getiType() == NWDevType.IirDIYTelecontroller.getTypeValue()){
            changeInLayout(new SceneDevDIYDoLinearlayout(context, this));
        } else if (devInfo.getiType() == NWDevType.ThreeEspOn.getTypeValue()){
            changeInLayout(new AddActionDetailLinearlayout(context, this));
        }else if (devInfo.getiType() == NWDevType.ThreeACL.getTypeValue()){
            changeInLayout(new AddActionDetailLinearlayout(context, this));
        }
    }

    @Override
    public DeviceInfoModel getDevInfo() {
        return devInfo;
    }
    @Override
    public SceneActionInfoModel.SceneAction getDevAction() {
        return devAction;
    }

    private void initTheView () {
        dev_to_do = getView(R.id.dev_to_do);
        dev_to_do.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 1003 tells the caller that this button ended the screen; no data
                // intent is attached.
                setResult(1003);
                finish();
            }
        });
    }

    private void isAdd (int isAdd) {
        // 0 hides the button and 1 shows it; any other value leaves it unchanged.
        if (isAdd == 0) {
            dev_to_do.setVisibility(View.GONE);
        } else if (isAdd == 1){
            dev_to_do.setVisibility(View.VISIBLE);
        }
    }
}
