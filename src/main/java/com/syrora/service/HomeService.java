package com.syrora.service;

import com.syrora.itf.AService;
import com.syrora.service.base.BaseValue;
import com.syrora.service.base.ControllerLog;
import com.syrora.util.SyroraException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds HomeMode requests. Each method puts the same cmd number in the payload and passes it as
 * the third send argument, so change both together.
 */
public class HomeService extends AService {

	/**
	 * The lifecycle hooks only write the class name and the phase to the debug log.
	 */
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

	/*
	 * 创建家庭 
	 * 参数名		    类型        必传      参数描述 
	 * uId	    		int			true		用户ID
	 * homeName 		string		true 	    家庭名称
	 * homeAddr			string 		true		家庭地址
	 * 　发送内容：
     * {
     *　　"modeID": HomeMode,
     *　　"cmd": 2531,
     *　　"uId": 11,
     *　　"homeName": ...,
     *　　"homeAddr": ...
     *　　}
	 */
	public void add(int uId, String homeName, String homeAddr) throws Exception {
		JSONObject msg = new JSONObject();
		msg.put("modeID", BaseValue.MODE.HomeMode);
		msg.put("cmd", 2531);
		msg.put("uId", uId);
		// A null homeName or homeAddr drops that key from the payload, because JSONObject.put
		// removes a key that is given null.
		msg.put("homeName", homeName);
		msg.put("homeAddr", homeAddr);
		send(msg.toString(), BaseValue.URL.HomeService_Add, 2531, BaseValue.MODE.HomeMode, 1);
	}

    /*
     *  创建家庭 并创建房间
     *  rooms 为 JSON 数组，每个元素必须包含 roomName 和 roomType
     *   　发送内容：
     *  {
     *　　"modeID": HomeMode,
     *　　"cmd": 2539,
     *　　"uId": 11,
     *　　"homeName": ...,
     *　　"homeAddr": ...,
     *　　"rooms": "[{\"roomName\": ..., \"roomType\": 0}, ...]"
     *  }
     */

    public void addHomeAndRooms(int uId, String homeName, String homeAddr,
                                String rooms) throws Exception {

        // Rooms are parsed before any message is built, so malformed JSON throws a JSONException
        // and nothing is sent.
        JSONArray json = new JSONArray(rooms);
        //判断json是否正确
        for (int i = 0; i < json.length(); i++) {
            // getJSONObject throws when an element is not an object. An empty array passes the
            // loop unchanged.
            JSONObject obj = json.getJSONObject(i);
            // has() only checks that the key exists, so "roomName": null still passes. The value
            // itself is not checked.
            if (!obj.has("roomName")) {
                throw new SyroraException("rooms json object is not have roomName");
            }
            if (!obj.has("roomType")) {
                throw new SyroraException("rooms json object is not have roomType");
            }
        }
        JSONObject msg = new JSONObject();

        msg.put("modeID", BaseValue.MODE.HomeMode);
        msg.put("cmd", 2539);
        msg.put("uId", uId);
        msg.put("homeName", homeName);
        msg.put("homeAddr", homeAddr);
        // Rooms go out as the original string, not as a nested array, which matches the quoted
        // form in the comment above.
        msg.put("rooms", rooms);
        System.out.println(msg.toString());
        send(msg.toString(), BaseValue.URL.HomeService_AddHomeAndRooms, 2539, BaseValue.MODE.HomeMode, 1);
    }

	/*
	 * 编辑家庭 
	 * 参数名		  类型         必传    参数描述 
	 * uId	     int			true		用户ID
	 * homeId	int			true		家庭ID
	 * homeName string		true		家庭名称
	 * homeAddr	string		true		家庭地址
	 */ 
	public void edit(int uId,int homeId, String homeName, String homeAddr)
			throws Exception {
		JSONObject msg = new JSONObject();
		msg.put("modeID", BaseValue.MODE.HomeMode);
		msg.put("cmd", 2532);
		msg.put("uId", uId);
		msg.put("homeId", homeId);
		msg.put("homeName", homeName);
		msg.put("homeAddr", homeAddr);
		send(msg.toString(), BaseValue.URL.HomeService_Edit, 2532, BaseValue.MODE.HomeMode, 1);

	}

	/*
	 * 删除家庭 
	 * 参数名			类型    必传    参数描述 
	 * uId	        int		 true		用户ID
	 * homeId		int		 true		家庭ID
	 * type			int		 true		类型
	 */ 
	public void delete(int uId, int homeId, int type) throws Exception {
		JSONObject msg = new JSONObject();
		msg.put("modeID", BaseValue.MODE.HomeMode);
		msg.put("cmd", 2533);
		msg.put("uId", uId);
		msg.put("homeId", homeId);
		// type is forwarded as given, with no range check here.
		msg.put("type", type);
		send(msg.toString(), BaseValue.URL.HomeService_Delete, 2533, BaseValue.MODE.HomeMode, 1);

	}

	/*
	 * 查询用户的家庭列表
	 * 参数名				类型     必传    参数描述 
	 * uId	    		int		true	用户ID
	 */
	public void list(int uId) throws Exception {
		JSONObject msg = new JSONObject();
		msg.put("modeID", BaseValue.MODE.HomeMode);
		msg.put("cmd", 2534);
		msg.put("uId", uId);
		send(msg.toString(), BaseValue.URL.HomeService_List, 2534, BaseValue.MODE.HomeMode, 1);

	}

    /*
     * 根据家庭ID查询家庭
     *  参数名				类型     必传    参数描述
     * uId	    		int		true	用户ID
     * homeId	    	int		true	家庭ID
     */
    public void queryHomeById(int uId,int homeId) throws Exception {
        JSONObject msg = new JSONObject();
        msg.put("modeID",BaseValue.MODE.HomeMode);
        msg.put("cmd",2535);
        msg.put("uId",uId);
        msg.put("homeId",homeId);
        send(msg.toString(),BaseValue.URL.HomeService_QueryById,2535,BaseValue.MODE.HomeMode,1);
    }

    /*
    *   将用户加入家庭。
    *   发送内容：
    *　　{
    *"modeID": HomeMode,
    *"cmd": 2536,
    *   "creatorId": 11, //创建者id
    *   "uId": 11,
    *　　"uName": ...,
    *   "homeId": 5110,
    *   "qrcodeTime": 0
    *}
    */
    public void addUserToHome(int creatorId,int uId,int homeId,String uName,
                              long qrcodeTime) throws Exception {
        JSONObject msg = new JSONObject();
        msg.put("modeID",BaseValue.MODE.HomeMode);
        msg.put("cmd",2536);
        msg.put("creatorId", creatorId);
        msg.put("uId",uId);
        msg.put("uName", uName);
        msg.put("homeId", homeId);
        // qrcodeTime is put as a long, so values beyond int range are kept.
        msg.put("qrcodeTime", qrcodeTime);
        send(msg.toString(),BaseValue.URL.HomeService_AddUserToHome,2536,BaseValue.MODE.HomeMode,1);
    }

    /*
    *根据家庭id查询家庭成员。
    *　　发送内容：
    *　　{
    *　　"modeID": HomeMode,
    *　　"cmd": 2538,
    *　　"uId": 11,
    *　　"homeId": 5110
    *　　}
     */
    public void queryUsersByHomeId(int uId,int homeId) throws Exception {
        JSONObject msg = new JSONObject();
        msg.put("modeID",BaseValue.MODE.HomeMode);
        msg.put("cmd",2538);
        msg.put("uId",uId);
        msg.put("homeId",homeId);
        send(msg.toString(),BaseValue.URL.HomeService_QueryUserByHomeId,2538,BaseValue.MODE.HomeMode,1);
    }

    /*
    *   根据家庭id查询房间
    *　　发送内容：
    *　　{
    *　　"modeID": HomeMode,
    *　　"cmd": 2537,
    *　　"uId": 11,
    *　　"homeId": 5110
    *　　}
     */
    public void queryRoomByHomeId(int uId,int homeId) throws Exception {
        JSONObject msg = new JSONObject();
        msg.put("modeID",BaseValue.MODE.HomeMode);
        // The member query below uses 2538 and this room query uses 2537, so the numbers do not
        // follow declaration order.
        msg.put("cmd",2537);
        msg.put("uId",uId);
        msg.put("homeId",homeId);
        send(msg.toString(),BaseValue.URL.HomeService_QueryRoomByHomeId,2537,BaseValue.MODE.HomeMode,1);
    }


}
