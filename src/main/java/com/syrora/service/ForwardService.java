package com.syrora.service;

import com.syrora.itf.AService;
import com.syrora.service.base.BaseValue;
import com.syrora.service.base.ControllerLog;

import org.json.JSONObject;

public class ForwardService extends AService {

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

	/**
	 * 转发透传
	 * 
	 * @param from
	 *            注册号
	 * @param fromRegType
	 * @param uId
	 * @param homeId
	 * @param to
	 *            注册号
	 * @param toRegType
	 * @param data
	 */
	public void forwardData(String from, int fromRegType, int uId, int homeId,
			String to, int toRegType, String data) throws Exception {
		// Passing null for extend leaves the "extend" key out of the request.
		forwardData(from, fromRegType, uId, homeId, to,
				toRegType, null, data);
	}

	/**
	 * 转发透传
	 * 
	 * @param from
	 *            注册号
	 * @param fromRegType
	 * @param uId
	 * @param homeId
	 * @param to
	 *            注册号
	 * @param toRegType
	 * @param extend
	 * @param data
	 */
	public void forwardData(String from, int fromRegType, int uId, int homeId,
			String to, int toRegType, String extend, String data)
			throws Exception {
		JSONObject jobj = new JSONObject();
		jobj.put("modeID", BaseValue.MODE.ForwardsMode);
		jobj.put("cmd", 6561);
		jobj.put("from", from);
		jobj.put("fromRegType", fromRegType);
		jobj.put("uId", uId);
		jobj.put("homeId", homeId);
		jobj.put("to", to);
		jobj.put("toRegType", toRegType);
		if (extend != null) {
			jobj.put("extend", extend);
		}
		// A null data also leaves its key out, through org.json's removal on null.
		jobj.put("data", data);
		jobj.put("version", 1);
		send(jobj.toString(), BaseValue.URL.forwardService,
				6561,
				BaseValue.MODE.ForwardsMode, 1);
	}

	/* IIRLearn */
	/**
	 * 获取遥控方案id
	 * 
	 * @param iSn
	 */
	public void getRemoteId(String iSn) throws Exception {
		JSONObject jobj = new JSONObject();
		jobj.put("cmd", 6565);
		jobj.put("modeID", BaseValue.MODE.ForwardsMode);
		jobj.put("iSn", iSn);
		jobj.put("version", 1);
		send(jobj.toString(), BaseValue.URL.iirLearnRemote,
				6565,
				BaseValue.MODE.ForwardsMode, 1);
	}

	/**
	 * 添加按键
	 * 
	 * @param keyId
	 * @param remoteId
	 * @param iSn
	 */
	public void addDeviceKey(int keyId, int remoteId, String iSn)
			throws Exception {
		// Both shorter overloads pass null, so keyName and extend are left out of the request.
		addDeviceKey(keyId, remoteId, iSn, null, null);
	}

	/**
	 * 添加按键
	 * 
	 * @param keyId
	 * @param remoteId
	 * @param iSn
	 * @param keyName
	 */
	public void addDeviceKey(int keyId, int remoteId, String iSn, String keyName)
			throws Exception {
		addDeviceKey(keyId, remoteId, iSn, keyName, null);
	}

	/**
	 * 添加按键
	 * 
	 * @param keyId
	 * @param remoteId
	 * @param iSn
	 * @param keyName
	 * @param extend
	 */
	public void addDeviceKey(int keyId, int remoteId, String iSn,
			String keyName, String extend) throws Exception {
		JSONObject jobj = new JSONObject();
		jobj.put("cmd", 6566);
		jobj.put("modeID", BaseValue.MODE.ForwardsMode);
		// The server field names are snake_case here (key_id, remote_id) but camelCase elsewhere;
		// keep them as they are.
		jobj.put("key_id", keyId);
		jobj.put("remote_id", remoteId);
		jobj.put("iSn", iSn);
		if (keyName != null) {
			jobj.put("keyName", keyName);
		}
		if (extend != null) {
			jobj.put("extend", extend);
		}
		jobj.put("version", 1);
		send(jobj.toString(), BaseValue.URL.iirLearnKeepTheKey,
				6566,
				BaseValue.MODE.ForwardsMode, 1);
	}

	/**
	 * 删除按键
	 * 
	 * @param remoteId
	 * @param iSn
	 * @param keysId
	 * @param type
	 *            0 : keysId is sent with the request.
	 */
	public void deleteDeviceKey(int remoteId, String iSn, String keysId,
			int type) throws Exception {
		JSONObject jobj = new JSONObject();
		jobj.put("cmd", 6568);
		jobj.put("modeID", BaseValue.MODE.ForwardsMode);
		jobj.put("remote_id", remoteId);
		// keys_id is sent only when type is 0; otherwise the request has just remote_id and iSn.
		// type itself is never sent.
		if (type == 0) {
			jobj.put("keys_id", keysId);
		}
		jobj.put("iSn", iSn);
		jobj.put("version", 1);
		send(jobj.toString(), BaseValue.URL.iirLearnDeleteTheKey,
				6568,
				BaseValue.MODE.ForwardsMode, 1);

	}

	/**
	 * 查询按键
	 * 
	 * @param remoteId
	 * @param iSn
	 */
	public void queryDeviceKey(int remoteId, String iSn) throws Exception {
		JSONObject jobj = new JSONObject();
		jobj.put("cmd", 6567);
		jobj.put("modeID", BaseValue.MODE.ForwardsMode);
		jobj.put("remote_id", remoteId);
		jobj.put("iSn", iSn);
		jobj.put("version", 1);
		send(jobj.toString(), BaseValue.URL.iirLearnQueryTheDefindKey,
				6567,
				BaseValue.MODE.ForwardsMode, 1);
	}

	/* IIR相关 */
	/**
	 * 获取感应设备
	 * 
	 * @param uId
	 * @param homeId
	 */
	public void queryFeelDevice(int uId, int homeId) throws Exception {
		JSONObject jobj = new JSONObject();
		jobj.put("cmd", 6562);
		jobj.put("modeID", BaseValue.MODE.ForwardsMode);
		jobj.put("uId", uId);
		jobj.put("homeId", homeId);
		jobj.put("version", 1);
		send(jobj.toString(), BaseValue.URL.queryFeelDev,
				6562,
				BaseValue.MODE.ForwardsMode, 1);
	}

	/**
	 * 查询可以绑定的红外转发器
	 * 
	 * @param uId
	 * @param homeId
	 * @param roomId
	 * @param uRegType
	 * @param bindingTime
	 */
	public void queryIrPlugByRoomIdAndiType(int uId, int homeId, int roomId,
			int uRegType, String bindingTime) throws Exception {
		JSONObject jobj = new JSONObject();
		jobj.put("cmd", 6564);
		jobj.put("modeID", BaseValue.MODE.ForwardsMode);
		jobj.put("homeId", homeId);
		jobj.put("roomId", roomId);
		jobj.put("uId", uId);
		jobj.put("uRegType", uRegType);
		// A null bindingTime leaves the key out of the request.
		jobj.put("bindingTime", bindingTime);
		jobj.put("version", 1);
		send(jobj.toString(), BaseValue.URL.queryIrPlugByRoomIdAndiType,
				6564,
				BaseValue.MODE.ForwardsMode, 1);
	}

	/**
	 * 查询遥控详情
	 * 
	 * @param iId
	 * @param uRegType
	 */
	public void queryDetail(int iId, int uRegType) throws Exception {
		JSONObject jobj = new JSONObject();
		jobj.put("cmd", 6563);
		jobj.put("modeID", BaseValue.MODE.ForwardsMode);
		jobj.put("iId", iId);
		jobj.put("uRegType", uRegType);
		jobj.put("version", 1);
		// Every request here uses ForwardsMode, with the cmd in the JSON matching the cmd argument
		// to send.
		send(jobj.toString(), BaseValue.URL.queryDetail,
				6563, BaseValue.MODE.ForwardsMode,
				1);
	}

}
