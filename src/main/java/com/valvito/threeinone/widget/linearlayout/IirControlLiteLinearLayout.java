/*
 * Lite variant of IirControlLinearLayout that inflates a smaller layout. On initData it asks for
 * the device detail and for the devices bound to the IR plug, and getDevDetail turns the online
 * flag into devOnLine.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.service.ForwardService;
import com.syrora.service.IrplugService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.model.DeviceInfoModel;

public class IirControlLiteLinearLayout extends IirControlLinearLayout {

    public IirControlLiteLinearLayout(Context context, ChangeCard iChange) {
        super(context, iChange);
    }

    @Override
    protected void initLayoutView() {
        LayoutInflater.from(context).inflate(R.layout.card_iir_control_lite,this,true);
    }

    @Override
    protected void initData() {
        ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);
        try {
            forwardService.queryDetail(a.getDevInfo().getiId(), a.getDevInfo().getIrType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        IrplugService irplugService = ServiceApi.getInstance().getService(IrplugService.class);
        // Each query has its own try, so a failed detail query does not stop the plug query.
        try {
            irplugService.queryDeviceByIrPlugId(SyroraInfo.userId,a.getDevInfo().getiId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void getDevDetail(DeviceInfoModel devInfo) {
        // Only the value 1 counts as online; any other value means offline.
        if(devInfo.getiIsOnline()==1){
            devOnLine = true;
        }else{
            devOnLine = false;
        }
    }

}
