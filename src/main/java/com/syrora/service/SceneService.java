/*
 * Builds scene requests in SceneMode, commands 4551 to 4559, and hands each to the inherited send
 * with a BaseValue.URL endpoint constant, the same cmd, the mode and 1. When sceneControlType is
 * 1, add and update first validate their action and condition arrays, throwing SyroraException
 * before any message is built; other control types skip every check. Both then serialize the
 * arrays to JSON text, substituting an empty array for null. Queries, delete, control and switch
 * updates just copy their ids into the body.
 */
package com.syrora.service;

import com.syrora.itf.AService;
import com.syrora.service.base.BaseValue;
import com.syrora.service.base.ControllerLog;
import com.syrora.util.SyroraException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneService extends AService {

	/**
	 * Each hook only logs the runtime class's simple name followed by the phase.
	 */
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

    /*
	 * scene add
	 *
	 * @param uId
 	 * @param homeId
	 * @param sceneName
     * @param sceneType
 	 * @param sceneControlType
 	 *        1: smart, actions and conditions are validated
 	 * @param sceneConditionType
     * @param sceneSwitch
     * @param sceneActions
     *        each entry needs deviceId, sn, deviceType
     * @param sceneConditions
     *        each entry needs deviceId, sn, deviceType
     */
    public void sceneAdd(int uId, int homeId, String sceneName, int sceneType,
                         int sceneControlType, int sceneConditionType, int sceneSwitch,
                         JSONArray sceneActions, JSONArray sceneConditions) throws Exception,
            SyroraException {
        // Only control type 1 is checked; with 0 or any other value, even null or empty arrays go
        // through and become an empty array below.
        if (sceneControlType == 1) {

            // length() is never negative, so this rejects only a null or empty array.
            if( sceneActions == null || sceneActions.length() <= 0){
                throw new SyroraException("scene  sceneActions is empty");
            }

            // Each action must carry deviceId, sn and deviceType. isNull is true both when the key
            // is missing and when it holds JSON null, so an entry with deviceId 3, sn null and
            // deviceType 1 fails on sn. getJSONObject throws a JSONException if an element is not
            // an object.
            for (int i = 0; i < sceneActions.length(); i++) {
                JSONObject j = sceneActions.getJSONObject(i);
                if (j.isNull("deviceId")) {
                    throw new SyroraException("scene  actions deviceId is null");
                }
                if (j.isNull("sn")) {
                    throw new SyroraException("scene  actions sn is null");
                }
                if (j.isNull("deviceType")) {
                    throw new SyroraException("scene  actions deviceType is null");
                }

            }

            // A type 1 scene also needs at least one condition, checked entry by entry for the
            // same three keys as the actions.
            if (sceneConditions == null || sceneConditions.length() == 0) {
                throw new SyroraException("sceen  is smartScene actions deviceType is null");
            }
            for (int i = 0; i < sceneConditions.length(); i++) {
                JSONObject j = sceneConditions.getJSONObject(i);

                if (j.isNull("deviceId")) {
                    throw new SyroraException("sceen  Conditions deviceId is null");
                }
                if (j.isNull("sn")) {
                    throw new SyroraException("sceen  Conditions sn is null");
                }
                if (j.isNull("deviceType")) {
                    throw new SyroraException("sceen  Conditions deviceType is null");
                }

            }

        }

        JSONObject msg = new JSONObject();
        msg.put("modeID", BaseValue.MODE.SceneMode);
        msg.put("cmd", 4551);
        msg.put("uId", uId);
        msg.put("homeId", homeId);
        msg.put("sceneName", sceneName);
        msg.put("sceneType", sceneType);
        msg.put("sceneControlType", sceneControlType);
        msg.put("sceneConditionType", sceneConditionType);
        msg.put("sceneSwitch", sceneSwitch);
        // The arrays go into the body as JSON text, not as nested arrays: an action list holding
        // one object with deviceId 3 is stored as a single string value containing that array's
        // text, and null becomes the text of an empty array.
        msg.put("sceneActions", (sceneActions == null ? new JSONArray() : sceneActions).toString());
        msg.put("sceneConditions", (sceneConditions == null ? new JSONArray() : sceneConditions).toString());
        msg.put("version", 1);
        send(msg.toString(), BaseValue.URL.sceneService_scene_add, 4551, BaseValue.MODE.SceneMode, 1);
    }
	/*
	 * scene update
	 * same validation as sceneAdd when sceneControlType is 1
	 */
	public void sceneUpdate(int uId, int homeId, String sceneName, int sceneId, int sceneType,
                            int sceneControlType, int sceneConditionType, int sceneSwitch,
                            JSONArray sceneActions, JSONArray sceneConditions) throws Exception,
            SyroraException {
        // Applies the same checks as sceneAdd in the same order, so a scene that passes for add
        // also passes for update.
        if (sceneControlType == 1) {

            if( sceneActions == null || sceneActions.length() <= 0){
                throw new SyroraException("scene  sceneActions is empty");
            }

            for (int i = 0; i < sceneActions.length(); i++) {
                JSONObject j = sceneActions.getJSONObject(i);
                if (j.isNull("deviceId")) {
                    throw new SyroraException("scene  actions deviceId is null");
                }
                if (j.isNull("sn")) {
                    throw new SyroraException("scene  actions sn is null");
                }
                if (j.isNull("deviceType")) {
                    throw new SyroraException("scene  actions deviceType is null");
                }

            }

            // This test sits inside the outer type 1 branch, so it always holds here and the
            // condition checks always run.
            if (sceneControlType == 1) {
                if (sceneConditions == null || sceneConditions.length() == 0) {
                    throw new SyroraException("sceen  is smartScene actions deviceType is null");
                }
                for (int i = 0; i < sceneConditions.length(); i++) {
                    JSONObject j = sceneConditions.getJSONObject(i);

                    if (j.isNull("deviceId")) {
                        throw new SyroraException("sceen  Conditions deviceId is null");
                    }
                    if (j.isNull("sn")) {
                        throw new SyroraException("sceen  Conditions sn is null");
                    }
                    if (j.isNull("deviceType")) {
                        throw new SyroraException("sceen  Conditions deviceType is null");
                    }
                }

            }
        }

        JSONObject msg = new JSONObject();
        msg.put("modeID", BaseValue.MODE.SceneMode);
        msg.put("cmd", 4552);
        msg.put("uId", uId);
        msg.put("homeId", homeId);
        // The body matches sceneAdd plus sceneId naming the target scene, sent under cmd 4552.
        msg.put("sceneId", sceneId);
        msg.put("sceneName", sceneName);
        msg.put("sceneType", sceneType);
        msg.put("sceneControlType", sceneControlType);
        msg.put("sceneConditionType", sceneConditionType);
        msg.put("sceneSwitch", sceneSwitch);
        msg.put("sceneActions", (sceneActions == null ? new JSONArray() : sceneActions).toString());
        msg.put("sceneConditions", (sceneConditions == null ? new JSONArray() : sceneConditions).toString());
        msg.put("version", 1);
        send(msg.toString(), BaseValue.URL.sceneService_scene_update, 4552, BaseValue.MODE.SceneMode, 1);
    }
	/*
	 * scene query by  homeId
     * {
     * "cmd": 4553,
     *  "uId": 123,
     *  "homeId": 1
     * }
	 */
	public void querySceneByHomeId(int uId, int homeId) throws Exception {
		// This form puts no sceneControlType key in the body. The three-argument overload adds
		// that key while using the same cmd 4553 and endpoint.
		JSONObject msg = new JSONObject();
        msg.put("modeID", BaseValue.MODE.SceneMode);
        msg.put("cmd", 4553);
        msg.put("uId", uId);
        msg.put("homeId", homeId);
        msg.put("version",1);
        send(msg.toString(), BaseValue.URL.sceneService_scene_querySceneByHomeId, 4553, BaseValue.MODE.SceneMode, 1);
    }
	/*
	 * scene query by  homeId and sceneControlType
     * {
     * "cmd": 4553,
     *  "uId": 123,
     *  "homeId": 1,
     *  "sceneControlType": 0
     * }
	 */
	public void querySceneByHomeId(int uId, int homeId ,int sceneControlType) throws Exception {
		JSONObject msg = new JSONObject();
        msg.put("modeID", BaseValue.MODE.SceneMode);
        msg.put("cmd", 4553);
        msg.put("uId", uId);
        msg.put("homeId", homeId);
        // The control type is sent as given, so the key is present even when the value is 0.
        msg.put("sceneControlType",sceneControlType);
        msg.put("version",1);
        send(msg.toString(), BaseValue.URL.sceneService_scene_querySceneByHomeId, 4553, BaseValue.MODE.SceneMode, 1);
    }
	/*
	 * scene query by sceneId
	 */
	public void querySceneBySceneId(int uId, int sceneId) throws Exception {
		JSONObject msg = new JSONObject();
        msg.put("modeID", BaseValue.MODE.SceneMode);
        msg.put("cmd", 4554);
        msg.put("uId", uId);
        msg.put("sceneId", sceneId);
        msg.put("version",1);
        send(msg.toString(),BaseValue.URL.sceneService_scene_querySceneBySceneId,4554,BaseValue.MODE.SceneMode,1);
    }
	/*
	 * delete scene
	 */
    public void delete(int uId, int sceneId,int sceneControlType) throws Exception {
        JSONObject msg = new JSONObject();
        msg.put("modeID", BaseValue.MODE.SceneMode);
        msg.put("cmd", 4555);
        msg.put("uId", uId);
        msg.put("sceneId", sceneId);
        // Delete sends the scene's control type along with its id under cmd 4555.
        msg.put("sceneControlType", sceneControlType);
        msg.put("version",1);
        send(msg.toString(), BaseValue.URL.sceneService_scene_delete,4555,BaseValue.MODE.SceneMode,1);
    }
	/*
	 * scene control
	 */
	public void sceneControl(int uId,int sceneId) throws Exception {
		// Sends only uId and sceneId, with cmd 4556 and version 1.
		JSONObject msg = new JSONObject();
        msg.put("modeID", BaseValue.MODE.SceneMode);
        msg.put("cmd", 4556);
        msg.put("uId", uId);
        msg.put("sceneId",sceneId);
        msg.put("version",1);
        send(msg.toString(), BaseValue.URL.sceneService_scene_control,4556,BaseValue.MODE.SceneMode,1);
    }

    /*
     * 更新情景开关状态
     */
    public void updateScene(int uId, int sceneID, int status) throws Exception {
            // The sceneID parameter is sent under the key sceneId, and status goes under
            // sceneSwitch, the key add and update use for the switch field. This body has no
            // version key.
            JSONObject msg = new JSONObject();
            msg.put("cmd", 4559);
            msg.put("modeID", BaseValue.MODE.SceneMode);
            msg.put("uId", uId);
            msg.put("sceneId", sceneID);
            msg.put("sceneSwitch", status);
            send(msg.toString(), BaseValue.URL.sceneService_scene_updateScene,4559,BaseValue.MODE.SceneMode,1);
    }



}
