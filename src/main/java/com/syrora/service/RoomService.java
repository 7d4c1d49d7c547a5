/*
 * Wraps room operations as RoomMode JSON requests, using commands 3551 to 3554 for add, update,
 * delete and query by home. Each method fills a new JSONObject with modeID, cmd, the user id and
 * its own fields. It then hands the text to the inherited send with a BaseValue.URL endpoint
 * constant, the matching cmd and mode, and 1. None of these requests include a version key. The
 * lifecycle hooks only log the class name with the phase.
 */
package com.syrora.service;

import com.syrora.itf.AService;
import com.syrora.service.base.BaseValue;
import com.syrora.service.base.ControllerLog;

import org.json.JSONObject;

public class RoomService extends AService {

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
     * 	添加房间
     *
     *　　　　{
     *　　　　　　　　"modeID": RoomMode,
     *　　　　　　　　"cmd": 3551,
     *　　　　　　　　"uId": 28,
     *　　　　　　　　"homeId": 4710,
     *　　　　　　　　"roomName": ...,
     *　　　　　　　　"roomType": 0
     *　　　　　　　　　　　}
     *
     */
    public void add(int uId, int homeId, String roomName, int roomType) throws Exception {
        JSONObject msg = new JSONObject();
        msg.put("modeID", BaseValue.MODE.RoomMode);
        msg.put("cmd", 3551);
        msg.put("uId", uId);
        msg.put("homeId", homeId);
        msg.put("roomName", roomName);
        msg.put("roomType", roomType);

        // The cmd 3551 is repeated as the third argument; keep it equal to the cmd in the body.
        send(msg.toString(), BaseValue.URL.RoomService_Add,3551, BaseValue.MODE.RoomMode, 1);
    }

    /**
     * 更新房间信息
     *
     * @param uId
     * @param homeId
     * @param roomId
     * @param roomName
     * @param roomType
     * @throws Exception
     */
    public void update(int uId, int homeId, int roomId, String roomName,
                       int roomType) throws Exception {
        JSONObject msg = new JSONObject();
        msg.put("modeID", BaseValue.MODE.RoomMode);
        msg.put("cmd", 3552);
        msg.put("uId", uId);
        msg.put("roomId", roomId);
        msg.put("homeId", homeId);
        msg.put("roomName", roomName);
        msg.put("roomType", roomType);
        send(msg.toString(), BaseValue.URL.RoomService_update, 3552, BaseValue.MODE.RoomMode, 1);
    }
     /*
     * 删除房间
     * @param homeId
     * @param uId
     * @param roomId
     * @param type
     * @throws Exception
     */
     public void delete(int homeId,int uId,int roomId,int type)throws Exception{
         // Unlike the other methods here, homeId comes before uId in the parameter list, so a
         // swapped call still compiles and sends each id under the other's key. The type value is
         // passed through unchanged under cmd 3553.
         JSONObject msg = new JSONObject();
         msg.put("modeID", BaseValue.MODE.RoomMode);
         msg.put("cmd", 3553);
         msg.put("homeId", homeId);
         msg.put("uId", uId);
         msg.put("roomId", roomId);
         msg.put("type", type);
         send(msg.toString(), BaseValue.URL.RoomService_delete, 3553, BaseValue.MODE.RoomMode, 1);
     }

    /*
     * 根据家庭id 查询房间信息
     */
    public void queryRoom(int uId, int homeId) throws Exception {
        // Queries by home with cmd 3554, sending only uId and homeId.
        JSONObject msg = new JSONObject();
        msg.put("modeID", BaseValue.MODE.RoomMode);
        msg.put("cmd", 3554);
        msg.put("uId", uId);
        msg.put("homeId", homeId);
        send(msg.toString(), BaseValue.URL.RoomService_queryRoom, 3554, BaseValue.MODE.RoomMode, 1);
    }

}
