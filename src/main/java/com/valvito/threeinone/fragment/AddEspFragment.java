/*
 * Reuses the parent's name-and-room form for ESP devices and adds a second DataLook observer for
 * the save reply. super.onActivityCreated still registers the parent's observer and loads rooms,
 * and then this class adds its own observer. A successful reply with cmd 5571 runs the inherited
 * keepDev, and result 62 shows the add_na_repeat message instead.
 */
package com.valvito.threeinone.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.IrplugService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.RoomInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEspFragment extends AddDevFragment {
	/**
	 * This is a separate field from the parent's private iLook. Each fragment level registers its
	 * own observer and removes it in its own onDestroyView.
	 */
	private DataLook iLook;
	public AddEspFragment() {
    }
	public AddEspFragment(FragmentChangeCallback iCallback) {
		super();
		this.iCallback= iCallback;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addLook();
	}
	private void addLook() {
		iLook = new DataLook() {
			@Override
			protected void respondAndUpdata(XhcMessage msg) {
				try {
					JSONObject jsonObject = new JSONObject(msg.data);
					if (OrderTool.getResult(jsonObject)==0) {
						int cmd = jsonObject.getInt("cmd");
						if (5571== cmd) {
							keepDev();
						}
					}else if(62==OrderTool.getResult(jsonObject)){
						ToastUtil.show(context, SyroraApplication.getStringResources(R.string.add_na_repeat));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		iLook.addOrder(new OrderModel(OrderTool.ORDER_IIR_UPDATA,OrderTool.ID_IRPLUG));
		DataLooked.getDataLooked().addObserver(iLook);
	}
	/**添加设备**/
	@Override
	protected void addDev(RoomInfoModel iRoomInfo,String na) {
		IrplugService irplugService = ServiceApi.getInstance().getService(
				IrplugService.class);
		try {
			// Same request as the parent sends; onClick in the parent reaches it after validation,
			// and the reply is handled by the observer above.
			irplugService.irPlugUpdate(SyroraInfo.userId,SyroraInfo.homeId ,iRoomInfo.getRoomId(), devInfo.getiId(), na);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DataLooked.getDataLooked().deleteObserver(iLook);
	}
}
