/*
 * First step of the add-device guide for ESP and ACL devices, reusing AddIirTipOneFragment and
 * replacing only its setDraw and initDialog hooks. onActivityCreated reads the device name and
 * type from the fragment arguments, and both hooks pick images and texts from that type.
 */
package com.valvito.threeinone.fragment.esp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.Tool.dialog.NavigationDialog;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.fragment.iir.AddIirTipOneFragment;

/**
 * 添加设备向导的第一个Fragment
 */

@SuppressLint("ValidFragment")
public class AddEspTipOneFragment extends AddIirTipOneFragment {

    private String devNa;
    private int iType;

    public AddEspTipOneFragment(){
    }
    /**
     * Stores the callback in the inherited iCallback field; the no-argument constructor leaves it
     * unassigned here.
     */
    public AddEspTipOneFragment(FragmentChangeCallback iCallback){
        this.iCallback = iCallback;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment must be created with arguments; a null result from getArguments() throws
        // NullPointerException on the next line.
        Bundle data = getArguments();
        devNa = data.getString("dev_na");
        iType = data.getInt("dev_type");
    }

    @Override
    protected void setDraw(int responsibleWidth) {
        // Uses devNa and iType from onActivityCreated; a type that is neither ThreeEspOn nor
        // ThreeACL leaves the image and detail text unchanged.
        layout_title.setText(SyroraApplication.getStringResources(R.string.add_dev) + devNa);
        if(iType == NWDevType.ThreeEspOn.getTypeValue()){
            flashIg.setBackgroundResource(R.mipmap.add_esp_dev_with_tip_one);
            detail_enter_net.setText(SyroraApplication.getStringResources(R.string.detail_enter_esp));
        }else if(iType == NWDevType.ThreeACL.getTypeValue()){
            flashIg.setBackgroundResource(R.mipmap.add_acl_dev_with_tip_one);
            detail_enter_net.setText(SyroraApplication.getStringResources(R.string.detail_enter_acl));
        }
    }

    @Override
    protected void initDialog(NavigationDialog navigationDialog){
        TextView tip_one_tv = navigationDialog.findViewById(R.id.add_iir_one_with_tv1);
        TextView tip_tow_tv = navigationDialog.findViewById(R.id.add_iir_one_with_tv2);
        // Only ThreeACL gets its own texts; ThreeEspOn and every other type fall through to the
        // ESP wording.
        if(iType == NWDevType.ThreeACL.getTypeValue()){
            tip_one_tv.setText(SyroraApplication.getStringResources(R.string.add_dev_one_acl_word1));
            tip_tow_tv.setText(SyroraApplication.getStringResources(R.string.add_dev_one_acl_word2));
        } else {
            tip_one_tv.setText(SyroraApplication.getStringResources(R.string.add_dev_one_alert_word1));
            tip_tow_tv.setText(SyroraApplication.getStringResources(R.string.add_dev_one_alert_word2_esp));
        }
    }
}
