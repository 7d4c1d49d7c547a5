/*
 * Builds JSON request payloads for account operations: registration, login, logout, password
 * change and reset, the login QR code and guide info. Each method stamps the shared mode ID and
 * its command code, adds its own fields, and hands the serialized text to the inherited send along
 * with the matching URL, command, mode and transport from BaseValue. Login and exit are sent over
 * TCP, and the other five use HTTP POST. The lifecycle overrides only log.
 */
package com.syrora.service;

import com.syrora.itf.AService;
import com.syrora.service.base.BaseValue;
import com.syrora.service.base.ControllerLog;

import org.json.JSONObject;

public class UserService extends AService {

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
	
	//注册
	public void resigste(String uName,String uPassword,int uRegType,int checkCode,int uType) throws Exception{
		JSONObject sendJson = new JSONObject();
		sendJson.put("modeID", BaseValue.MODE.UserMode);//表示模块
		sendJson.put("cmd", BaseValue.CMD.user_resigste);
		sendJson.put("uName", uName);
		sendJson.put("uPassword", uPassword);
		sendJson.put("uRegType", uRegType);
		// checkCode is only sent when uRegType is 3; for example uRegType 1 with checkCode 1234
		// yields a payload with no checkCode key, so that argument is silently dropped.
		if(uRegType==3){
			sendJson.put("checkCode", checkCode);
		}
		sendJson.put("uType", uType);
		sendJson.put("version", BaseValue.version);
		send(sendJson.toString(),BaseValue.URL.UserService_Resigste, BaseValue.CMD.user_resigste, BaseValue.MODE.UserMode, BaseValue.COM.HTTP_POST);
	}
	//登陆
	public void login(String uName,String uPassword,int  uAccountType,int uRegType,int uLoginType,String uToken) throws Exception{
		JSONObject sendJson = new JSONObject();
		sendJson.put("modeID", BaseValue.MODE.UserMode);//表示模块
		sendJson.put("cmd", BaseValue.CMD.user_login);
		sendJson.put("uName", uName);
		sendJson.put("uPassword", uPassword);
		sendJson.put("uRegType", uRegType);
		// Account type, login type and token travel only when uRegType is 3; otherwise just name,
		// password, registration type and version are sent alongside modeID and cmd.
		if(uRegType==3){
			sendJson.put("uAccountType", uAccountType);
			sendJson.put("uLoginType", uLoginType);
			sendJson.put("uToken", uToken);
		}
		sendJson.put("version", BaseValue.version);
		// Login goes over COM.TCP rather than HTTP_POST, and the URL argument is passed
		// regardless.
		send(sendJson.toString(),BaseValue.URL.UserService_Login, BaseValue.CMD.user_login, BaseValue.MODE.UserMode, BaseValue.COM.TCP);
	}
	//退出
	public void exit(String uName,int uRegType) throws Exception{
		JSONObject sendJson = new JSONObject();
		sendJson.put("modeID", BaseValue.MODE.UserMode);//表示模块
		sendJson.put("cmd", BaseValue.CMD.user_exit);
		sendJson.put("uName", uName);
		sendJson.put("uRegType", uRegType);
		sendJson.put("version", BaseValue.version);
		send(sendJson.toString(),BaseValue.URL.UserService_Exit, BaseValue.CMD.user_exit, BaseValue.MODE.UserMode, BaseValue.COM.TCP);
	}
	//修改密码
	public void updatePwd(String uName,String uPassword,String uOldPassword) throws Exception{
		JSONObject sendJson = new JSONObject();
		sendJson.put("modeID", BaseValue.MODE.UserMode);//表示模块
		sendJson.put("cmd", BaseValue.CMD.user_updatePwd);
		sendJson.put("uName", uName);
		sendJson.put("uPassword", uPassword);
		// The old password is sent next to the new one, both as string fields inside the same JSON
		// body.
		sendJson.put("uOldPassword", uOldPassword);
		sendJson.put("version", BaseValue.version);
		send(sendJson.toString(),BaseValue.URL.UserService_UpdatePwd, BaseValue.CMD.user_updatePwd, BaseValue.MODE.UserMode, BaseValue.COM.HTTP_POST);
	}
	//重置密码
	public void findPwd(String uName,String uPassword,int checkCode) throws Exception{
		JSONObject sendJson = new JSONObject();
		sendJson.put("modeID", BaseValue.MODE.UserMode);//表示模块
		sendJson.put("cmd", BaseValue.CMD.user_findPwd);
		sendJson.put("uName", uName);
		sendJson.put("uPassword", uPassword);
		sendJson.put("checkCode", checkCode);
		sendJson.put("version", BaseValue.version);
		send(sendJson.toString(),BaseValue.URL.UserService_FindPwd, BaseValue.CMD.user_findPwd, BaseValue.MODE.UserMode, BaseValue.COM.HTTP_POST);
	}
	
	//请求登陆二维码
	public void qrcodeTime() throws Exception{
		// Only cmd and modeID are sent here, with no version field, unlike the account methods
		// above.
		JSONObject jSend=new JSONObject();
		jSend.put("cmd", BaseValue.CMD.user_qrcodeTime);
		jSend.put("modeID", BaseValue.MODE.UserMode);//表示模块
		send(jSend.toString(),BaseValue.URL.User_qrcodeTime, BaseValue.CMD.user_qrcodeTime, BaseValue.MODE.UserMode, BaseValue.COM.HTTP_POST);
	}
	//获取新手引导
	public void getGuideInfo() throws Exception{
		JSONObject jSend=new JSONObject();
		jSend.put("cmd", BaseValue.CMD.user_getguideInfo);
		jSend.put("modeID", BaseValue.MODE.UserMode);//表示模块
		// The guide request is tagged with UserMode but posts to the document path, not a user
		// path.
		send(jSend.toString(),BaseValue.URL.User_GetGuideInfo, BaseValue.CMD.user_getguideInfo, BaseValue.MODE.UserMode, BaseValue.COM.HTTP_POST);
	}

}
