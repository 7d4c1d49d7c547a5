/*
 * Sends one IR-plug request with command 5561, carrying uId, homeId, iSn and version 1, through
 * the inherited send, passing null where the other services pass a URL constant and 2 as the last
 * argument.
 */
package com.syrora.service;

import com.syrora.itf.AService;
import com.syrora.service.base.BaseValue;

import org.json.JSONObject;

public class IrAddTestService extends AService {

	@Override
	public void init() {

	}

	@Override
	public void create() {

	}

	@Override
	public void destroy() {

	}
	
	

	public void add(int uId,int homeId,String iSn)throws Exception{
		JSONObject msg = new JSONObject();
		msg.put("modeID", BaseValue.MODE.IrPlugMode);
		msg.put("cmd", 5561);
		msg.put("uId", uId);
		msg.put("homeId", homeId);
        msg.put("iSn", iSn);
        msg.put("version", 1);

        send(msg.toString(), null,5561, BaseValue.MODE.IrPlugMode,2);

	}

}
