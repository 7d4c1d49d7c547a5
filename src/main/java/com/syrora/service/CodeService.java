/*
 * Builds user-module JSON requests that ask for a verification code or check one. Each request
 * goes to the inherited send with its own URL and command number. The lifecycle hooks only log.
 */
package com.syrora.service;

import com.syrora.itf.AService;
import com.syrora.service.base.BaseValue;
import com.syrora.service.base.ControllerLog;

import org.json.JSONObject;

public class CodeService extends AService{
	
	/**
	 * 获取验证码
	 * @param uName
	 * @param uCodeType
	 * @param uType
	 */
	public void getCode(String uName,int uCodeType,int uType)throws Exception{
		JSONObject jobj = new JSONObject();
		jobj.put("modeID", BaseValue.MODE.UserMode);
		jobj.put("cmd", 1511);
		jobj.put("uName", uName);
		jobj.put("uCodeType", uCodeType);
		// uRegType is fixed at 3 rather than taken from the caller.
		jobj.put("uRegType", 3);					
		jobj.put("uType", uType);
		jobj.put("version", 1);
		
		// The command number given to send matches the cmd in the body, 1511 here; keep the two in
		// step when changing either.
		send(jobj.toString(),BaseValue.URL.CodeService_getCode,1511,BaseValue.MODE.UserMode, 1);
		
	}
	
	/**
	 * 验证
	 * @param uName
	 * @param checkCode
	 */
	public void checkCode(String uName,int checkCode)throws Exception{
		JSONObject jobj = new JSONObject();
		jobj.put("modeID", BaseValue.MODE.UserMode);
		jobj.put("cmd", 1515);
		jobj.put("uName", uName);
		// The code is sent as a JSON number, so a typed code such as 0123 arrives as 123.
		jobj.put("checkCode", checkCode);
		jobj.put("version", 1);
		
		send(jobj.toString(),BaseValue.URL.CodeService_checkCode,1515,BaseValue.MODE.UserMode, 1);
	}

	@Override
	public void init() {
		ControllerLog.d(getClass().getSimpleName() + "---------init");
	}

	@Override
	public void create() {
		ControllerLog.d(getClass().getSimpleName() + "---------create");
	}

	@Override
	public void destroy() {
		ControllerLog.d(getClass().getSimpleName() + "---------destroy");
	}
}
