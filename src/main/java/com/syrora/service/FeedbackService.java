/*
 * Feedback-module service whose lifecycle hooks only log. commitFeedback packs the name, user id,
 * content, contact details and type into JSON. It adds command 7561 and version 1, then passes the
 * body to the inherited send.
 */
package com.syrora.service;

import com.syrora.itf.AService;
import com.syrora.service.base.BaseValue;
import com.syrora.service.base.ControllerLog;

import org.json.JSONObject;

public class FeedbackService extends AService{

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
	 * 添加意见反馈
	 * @param uName
	 * @param uId
	 * @param content
	 * @param contactInformation
	 * @param type
	 */
	public void commitFeedback (String uName,int uId,String content,String contactInformation,int type)throws Exception{
		
		// With org.json, putting a null String value removes the key, so a null content or contact
		// is left out of the body rather than sent as null.
		JSONObject jobj= new JSONObject();
		jobj.put("modeID", BaseValue.MODE.FeedbackMode);
		jobj.put("cmd", 7561);
		jobj.put("uName", uName);
		jobj.put("uId", uId);
		jobj.put("content", content);
		jobj.put("contactInformation", contactInformation);
		jobj.put("type", type);
		jobj.put("version", 1);
		
		send(jobj.toString(), BaseValue.URL.feedbackService_add, 7561, BaseValue.MODE.FeedbackMode,1);
		
	}
	
	
}
