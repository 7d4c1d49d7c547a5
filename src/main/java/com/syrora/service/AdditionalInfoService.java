/*
 * A service whose lifecycle hooks only log. espUpgrade builds a JSON body with command 5112, the
 * additional-info module ID, path and sn. It passes that body to the inherited send together with
 * the upgrade URL.
 */
package com.syrora.service;

import com.syrora.itf.AService;
import com.syrora.service.base.BaseValue;
import com.syrora.service.base.ControllerLog;

import org.json.JSONObject;

/**
 * 辅助服务
 */
public class AdditionalInfoService extends AService{
	
	@Override
	public void init() {
		ControllerLog.d(getClass().getSimpleName()+"---------init");
	}
	
	@Override
	public void create() {
		ControllerLog.d(getClass().getSimpleName()+"---------create");
	}
	
	@Override
	public void destroy() {
		ControllerLog.d(getClass().getSimpleName()+"---------destroy");
	}
	
	/**
	 * 远程升级
	 * @param path
	 * @param sn 
	 */
	public void espUpgrade(String path,String sn) throws Exception{
		JSONObject jobj = new JSONObject();
		jobj.put("cmd", 5112);
		jobj.put("modeID", BaseValue.MODE.AdditionalMode);
		jobj.put("path", path);
		jobj.put("sn", sn);
		
		// The command and module ID also go to send as separate arguments, apart from the body;
		// change both places together.
		send(jobj.toString(),BaseValue.URL.espUpgrade,5112,BaseValue.MODE.AdditionalMode, 1);
	}

}
