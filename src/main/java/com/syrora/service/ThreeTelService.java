/*
 * Builds the telecommunication event query as a JSON payload and passes it to the inherited send
 * together with its URL, command code, mode and HTTP POST transport; the lifecycle overrides only
 * log.
 */
package com.syrora.service;

import com.syrora.itf.AService;
import com.syrora.service.base.BaseValue;
import com.syrora.service.base.ControllerLog;

import org.json.JSONObject;

public class ThreeTelService extends AService {

	/**
	 * Each lifecycle hook logs the runtime class's simple name, so a subclass would log under its
	 * own name.
	 */
	@Override
	public void init() {
		ControllerLog.d(this.getClass().getSimpleName()+"---------init");
	}
	@Override
	public void create() {
		ControllerLog.d(this.getClass().getSimpleName()+"---------create");
	}
	@Override
	public void destroy() {
		ControllerLog.d(this.getClass().getSimpleName()+"---------destroy");
	}
	
	public void queryEventInfo(String areaNo) throws Exception{
		JSONObject jSend=new JSONObject();
		jSend.put("cmd", BaseValue.CMD.telecommunication_query_event);
		jSend.put("modeID", BaseValue.MODE.telecommunicationMode);//表示模块
		jSend.put("areaNo", areaNo);
		send(jSend.toString(), BaseValue.URL.telecommunicationQueryEvent, BaseValue.CMD.telecommunication_query_event, BaseValue.MODE.telecommunicationMode, BaseValue.COM.HTTP_POST);
	}
	
}
