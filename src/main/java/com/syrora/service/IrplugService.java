/*
 * Turns IR plug and IR device operations into JSON requests for the inherited AService.send. Each
 * method builds a fresh JSONObject, mostly tagged with modeID IrPlugMode, a cmd between 5562 and
 * 5571 and version 1. It then passes the text to send with a BaseValue.URL endpoint constant, the
 * same cmd number, the mode and 1. No method returns data; any reply is handled by send and the
 * code behind it. The lifecycle hooks only log the class name with the phase.
 */
package com.syrora.service;

import com.syrora.itf.AService;
import com.syrora.service.base.BaseValue;
import com.syrora.service.base.ControllerLog;

import org.json.JSONObject;

public class IrplugService extends AService{
	@Override
	public void init() {
		ControllerLog.d(this.getClass().getSimpleName() + "---------init");
	}
	
	@Override
	public void create() {
		ControllerLog.d(this.getClass().getSimpleName() + "---------create");
	}
	@Override
	public void destroy() {
		ControllerLog.d(this.getClass().getSimpleName() + "---------destroy");
	}
	
	
	//红外插座更新
	
	public void irPlugUpdate(int uId,int homeId,int roomId,int iId,String iName)throws Exception{
		// Passes null for iExtend, so the six-argument form builds a request with no iExtend key.
		irPlugUpdate(uId,homeId,roomId,iId,iName,null);
	}
	
	public void irPlugUpdate(int uId,int homeId,int roomId,int iId,String iName,String iExtend)throws Exception{
		JSONObject msg = new JSONObject();
		msg.put("modeID", BaseValue.MODE.IrPlugMode);
		msg.put("cmd", 5562);
		msg.put("uId", uId);
		msg.put("homeId", homeId);
		msg.put("roomId", roomId);
		msg.put("iId",iId);
		msg.put("iName",iName);

        // The key is added only when a value is given, so a null iExtend leaves it out of the
        // request rather than sending it.
        if (iExtend!=null) {
            msg.put("iExtend", iExtend);

        }
        msg.put("version", 1);
        // The cmd value appears both in the body and as the third send argument, so change both
        // together.
        send(msg.toString(), BaseValue.URL.IrPlugService_plug_update, 5562, BaseValue.MODE.IrPlugMode, 1);

	}
	
	//红外插座删除
	public void irPlugDelete(int uId,int homeId,int roomId,int iId,String iSn)throws Exception{
		JSONObject msg = new JSONObject();
		msg.put("modeID", BaseValue.MODE.IrPlugMode);
		msg.put("cmd", 5563);
		msg.put("uId", uId);
		msg.put("homeId", homeId);
		msg.put("roomId", roomId);
		msg.put("iId",iId);
		msg.put("iSn",iSn);
		msg.put("version", 1);
		
		send(msg.toString(), BaseValue.URL.IrPlugService_plug_delete, 5563, BaseValue.MODE.IrPlugMode,1);
	}
	
	//根据家庭id查询红外设备
	public void queryirPlugByHomeId(int homeId)throws Exception{
		JSONObject msg = new JSONObject();
		msg.put("modeID", BaseValue.MODE.IrPlugMode);
		msg.put("cmd", 5564);
		msg.put("homeId", homeId);
		msg.put("version", 1);
		send(msg.toString(), BaseValue.URL.IrPlug_queryirPlugByHomeId, 5564, BaseValue.MODE.IrPlugMode,1);
	}
	
	
	//智能红外设备
	
	//添加智能红外设备
	public void irDeviceAdd(int uId,int homeId,int roomId,int iId,String irDeviceName,int irDeviceType,String irDeviceExtend,String iSn) throws Exception {
		JSONObject msg = new JSONObject();
		msg.put("modeID", BaseValue.MODE.IrPlugMode);
		msg.put("cmd", 5565);
		msg.put("uId", uId);
		msg.put("homeId", homeId);
		msg.put("roomId",roomId);
		msg.put("iId",iId);
		msg.put("irDeviceName",irDeviceName);
		msg.put("irDeviceType",irDeviceType);
		msg.put("irDeviceExtend",irDeviceExtend);
		msg.put("iSn", iSn);
		msg.put("version", 1);
		
		send(msg.toString(), BaseValue.URL.IrPlugService_device_add, 5565, BaseValue.MODE.IrPlugMode, 1);
		
	}
	
	//更新智能红外设备
	public void irDeviceUpdate(int uId,int irDeviceId,String irDeviceName,int roomId,int homeId)throws Exception {
		JSONObject msg = new JSONObject();
		msg.put("modeID", BaseValue.MODE.IrPlugMode);
		msg.put("cmd", 5566);
		msg.put("uId", uId);
		msg.put("irDeviceId",irDeviceId);
		msg.put("irDeviceName",irDeviceName);
		msg.put("roomId",roomId);
		msg.put("homeId",homeId);
		msg.put("version", 1);
		
		send(msg.toString(), BaseValue.URL.IrPlugService_device_update, 5566, BaseValue.MODE.IrPlugMode, 1);
		
		
	}
	//删除智能红外设备
	public void irDeviceDelete(int uId,int irDeviceId,int iType,String iSn,int remoteId)throws Exception {
		JSONObject msg = new JSONObject();
		msg.put("modeID", BaseValue.MODE.IrPlugMode);
		msg.put("cmd", 5567);
		msg.put("uId", uId);
		msg.put("irDeviceId",irDeviceId);
		msg.put("iType",iType);
		msg.put("iSn",iSn);
		// The remote id travels under the snake_case key remote_id, and this request carries no
		// version key.
		msg.put("remote_id",remoteId);
		
		send(msg.toString(), BaseValue.URL.IrPlugService_device_delete, 5567, BaseValue.MODE.IrPlugMode, 1);

	}

	//根据房间ID查询智能设备
	/*
	 * param:roomId :房间ID
	 * param:pageSize:每页数据条数
	 * param:offset :偏移量
	 * 
	 */
	public void queryDeviceByRoomId(int uId,int roomId,int offset,int pageSize)throws Exception{
		// Parameters arrive as offset then pageSize and are sent unchanged: a call with offset 20
		// and pageSize 10 puts 20 under offset and 10 under pageSize, so paging 10 at a time uses
		// offsets 0, 10, 20.
		JSONObject msg = new JSONObject();
		msg.put("modeID", BaseValue.MODE.IrPlugMode);
		msg.put("cmd", 5568);
		msg.put("uId", uId);
		msg.put("roomId",roomId);
		msg.put("pageSize",pageSize);
		msg.put("offset",offset);
		msg.put("version", 1);
		
		send(msg.toString(), BaseValue.URL.IrPlugService_queryDeviceByRoomId, 5568, BaseValue.MODE.IrPlugMode, 1);
	}
	
	//根据插座ID查询智能红外设备
	public void queryDeviceByIrPlugId(int uId,int iId)throws Exception{
		JSONObject msg = new JSONObject();
		msg.put("cmd",5569);
		// Key order inside a JSONObject carries no meaning, so putting cmd before modeID here
		// changes nothing in the content.
		msg.put("modeID", BaseValue.MODE.IrPlugMode);
		msg.put("uId", uId);
		msg.put("iId", iId);
		msg.put("version", 1);
		send(msg.toString(), BaseValue.URL.IrPlug_queryDeviceByIrPlugId, 5569,  BaseValue.MODE.IrPlugMode,1);
		
	}
	
	//查询智能红外设备状态
	public void queryDeviceState(int deviceId)throws Exception{
		JSONObject msg = new JSONObject();
		msg.put("cmd",5570);
		msg.put("modeID", BaseValue.MODE.IrPlugMode);
		// Only the device id identifies this request; no uId is sent.
		msg.put("deviceId", deviceId);
		msg.put("version",1);
		send(msg.toString(),BaseValue.URL.IrPlug_queryDeviceState, 5570,  BaseValue.MODE.IrPlugMode,1);
		
	}

    public void queryAllDevice()throws Exception{
        JSONObject msg = new JSONObject();
        // Sends an empty object, serialized as {}, with cmd and mode both 0. The endpoint constant
        // AllDev_query is what sets it apart from the IR-plug calls above.
        send(msg.toString(), BaseValue.URL.AllDev_query, 0,  0,1);

    }
    //添加设备
    public void addEspDev(int uId,String iSn,int homeId,int roomId,String device_name)throws Exception{
        JSONObject msg = new JSONObject();
        msg.put("cmd", 5571);
        msg.put("modeID", BaseValue.MODE.IrPlugMode);
        msg.put("uId", uId);
        msg.put("iSn",iSn);
        msg.put("homeId",homeId);
        msg.put("roomId",roomId);
        // The device_name parameter is sent under the camelCase key deviceName, and no version key
        // is added.
        msg.put("deviceName",device_name);
        send(msg.toString(), BaseValue.URL.generalAddDev, 5571,  BaseValue.MODE.IrPlugMode,1);

    }

}
