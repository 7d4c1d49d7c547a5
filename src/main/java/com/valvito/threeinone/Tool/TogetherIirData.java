/*
 * Builds the JSON command strings sent with from_role phone for Iir devices, and checks the tags
 * on parsed replies. Each static builder makes a fresh object, adds its routing fields and the
 * caller's arguments, and returns the serialized text. Most use msg_type irdata_manager and take
 * from_account from SyroraInfo, the only shared state read. judgeDataTag works the other way,
 * matching a received object against an expected msg_type and command pair.
 */
package com.valvito.threeinone.Tool;

import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.model.DevBrandFileIirModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TogetherIirData {
    /**
     * Three distinct codes, 0, 1 and 2; they are public and non-final, so any class can reassign
     * them.
     */
    public static int IIR_TP_UP = 0;
    public static int IIR_TP_DOWN = 1;
    public static int IIR_TP_OTHER = 2;

    //嵌入式联动代码

    // 添加红外设备时的配置数据
    public static String addDevIir(int user_id, int home_id, int remote_id) throws JSONException {
        // Unlike the other builders, this payload has no msg_type, command or from_role. It
        // carries a fixed mode 0 and server_type 1 plus the server address from SyroraInfo, and
        // the remote_id argument goes out under the key room_id.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("mode", 0);
        jsonObj.put("user_id", user_id);
        jsonObj.put("home_id", home_id);
        jsonObj.put("server_type", 1);
        jsonObj.put("server_port", SyroraInfo.port);
        jsonObj.put("server_url", SyroraInfo.ip);
        jsonObj.put("room_id", remote_id);
        return jsonObj.toString();
    }

    // 下载文件数据
    public static String downloadIirFileData(DevBrandFileIirModel model) throws JSONException {
        // Copies the model's device id, key file, key sequence, format string, format rule and
        // file URL into one add command, and also logs the URL.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("msg_type", "irdata_manager");
        jsonObj.put("from_role", "phone");
        jsonObj.put("command", "add");
        jsonObj.put("from_account", SyroraInfo.userNa);
        jsonObj.put("device_id", model.getDevice_id());
        jsonObj.put("m_keyfile", model.getM_keyfile());
        jsonObj.put("m_key_squen", model.getM_key_squen());
        jsonObj.put("format_string", model.getFormat_string());
        jsonObj.put("format_rule", model.getFormat_rule());
        jsonObj.put("file_url", model.getFile_url());
        LogUtil.i("---------------url = " + model.getFile_url());
        return jsonObj.toString();
    }

    // 下载用户文件数据
    public static String downloadDefineIirFileData(int device_id, String url) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("msg_type", "irdata_manager");
        jsonObj.put("from_role", "phone");
        jsonObj.put("command", "add_custom");
        jsonObj.put("file_url", url);
        // Here from_account comes from SyroraInfo.homeId rather than userNa, and an empty extend
        // object is always included.
        jsonObj.put("from_account", SyroraInfo.homeId);
        jsonObj.put("remote_id", device_id);
        JSONObject jsonObjExtend = new JSONObject();
        jsonObj.put("extend", jsonObjExtend);
        return jsonObj.toString();
    }


    //等待Iir联动完成
    public static String iirLinkWaitting() throws JSONException {
        // Carries only the routing fields and the command math, with no device or key id.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("msg_type", "irdata_manager");
        jsonObj.put("from_role", "phone");
        jsonObj.put("command", "math");
        jsonObj.put("from_account", SyroraInfo.userNa);
        return jsonObj.toString();
    }

    //开始Iir学习
    public static String iirLearnWaitting(int devId,int keyI) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("msg_type", "irdata_manager");
        jsonObj.put("from_role", "phone");
        jsonObj.put("command", "study");
        jsonObj.put("from_account", SyroraInfo.userNa);
        jsonObj.put("remote_id",devId);
        jsonObj.put("key_id",keyI);
        return jsonObj.toString();
    }

    //iir学习测试
    public static String iirLearnTest() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("msg_type", "irdata_manager");
        jsonObj.put("from_role", "phone");
        jsonObj.put("command", "test");
        jsonObj.put("from_account", SyroraInfo.userNa);
        return jsonObj.toString();
    }
    //iir学习测试
    public static String iirLearnTest(String  ir_code) throws JSONException {
        // Adds format_string to the plain test command. With a null ir_code, org.json's put
        // removes the key, so the message matches the no-argument form.
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("msg_type", "irdata_manager");
        jsonObj.put("from_role", "phone");
        jsonObj.put("command", "test");
        jsonObj.put("format_string", ir_code);
        jsonObj.put("from_account", SyroraInfo.userNa);
        return jsonObj.toString();
    }

    //iir自定义编码测试
    public static String iirDefineTest(String ir_code) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // Uses device_control rather than irdata_manager, so the code is sent as a control command
        // with func_command ir_code_control.
        jsonObj.put("msg_type","device_control");
        jsonObj.put("from_role", "phone");
        jsonObj.put("command", "control");
        jsonObj.put("from_account", SyroraInfo.userNa);
        jsonObj.put("code", ir_code);
        jsonObj.put("func_command", "ir_code_control");
        return jsonObj.toString();
    }

    //接上插入协议
    public static String iirPlugTest() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("msg_type", "irdata_manager");
        jsonObj.put("from_role", "phone");
        jsonObj.put("command", "test");
        // Reuses the test command, with the fixed format_string check_device in place of a code.
        jsonObj.put("format_string", "check_device");
        jsonObj.put("from_account", SyroraInfo.userNa);
        return jsonObj.toString();
    }

    //保存Iir测试按键
    public static String iirLearnKeepTheKey(int devId,int key) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("msg_type", "irdata_manager");
        jsonObj.put("from_role", "phone");
        jsonObj.put("command", "test_result");
        jsonObj.put("from_account", SyroraInfo.userNa);
        jsonObj.put("test_result", "success");
        jsonObj.put("remote_id", devId);
        jsonObj.put("key_id", key);
        return jsonObj.toString();
    }

    //删除Iir自学习的按键
    public static String iirLearnDelTheKey(int devId,int[] key) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("msg_type", "irdata_manager");
        jsonObj.put("from_role", "phone");
        jsonObj.put("command", "study_delete");
        jsonObj.put("from_account", SyroraInfo.userNa);
        jsonObj.put("remote_id", devId);
        //存放按键
        JSONArray keyArr = new JSONArray();
        // Each id is wrapped in its own object, so key {3, 7} yields keys_id
        // [{"key_id":3},{"key_id":7}]. An empty array sends an empty list, and a null array throws
        // NullPointerException at key.length.
        for(int i = 0; i< key.length;i++){
            JSONObject keyInnerJson = new JSONObject();
            keyInnerJson.put("key_id",key[i]);
            keyArr.put(keyInnerJson);
        }
        jsonObj.put("keys_id", keyArr);
        return jsonObj.toString();
    }

    //删除所有Iir
    public static String iirDelete() throws JSONException {
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("msg_type", "irdata_manager");
        // Unlike delete, all_delete names no device or key file.
        jsonObj.put("command", "all_delete");
        jsonObj.put("from_role", "phone");
        jsonObj.put("from_account", SyroraInfo.userNa);
        return jsonObj.toString();
    }

    //删除选中的单个Iir
    public static String iirDevDelete(int id, String keyfile) throws JSONException{
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("msg_type", "irdata_manager");
        jsonObj.put("from_role", "phone");
        jsonObj.put("command", "delete");
        jsonObj.put("from_account", SyroraInfo.userNa);
        jsonObj.put("device_id", id);
        jsonObj.put("m_keyfile", keyfile);
        return jsonObj.toString();
    }

    // 获得环境参数
    public static String iirEnvorData() throws JSONException{
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("msg_type", "device_control");
        jsonObj.put("command", "query");
        jsonObj.put("from_role", "phone");
        jsonObj.put("from_account", SyroraInfo.userNa);
        return jsonObj.toString();
    }


    // 控制Iir
    public static String IirDevControl(int id, int cmode, int conoff,
                                        int ctemp, int cwind, int cwinddir,int ckey,
                                        int keyIsKey, String keyfile, int remote_i,int ctemp_action){

        // Filled as a HashMap and wrapped in a JSONObject at the end, so this method declares no
        // JSONException and key order need not follow the puts.
        HashMap<String, Object> hash2 = new HashMap<String, Object>();
        hash2.put("msg_type", "device_control");
        hash2.put("command", "control");
        hash2.put("from_role", "phone");
        hash2.put("from_account", SyroraInfo.userNa);
        hash2.put("func_command", "ir_transport");
        hash2.put("device_id", id);

        // keyIsKey picks how the target is named: 0 adds m_keyfile, 1 adds remote_id, and any
        // other value adds neither. For example, keyIsKey 1 with remote_i 5 sends remote_id 5 and
        // ignores keyfile.
        if (keyIsKey == 0){ //非自定义红外编码
            hash2.put("m_keyfile", keyfile);
        }else if(keyIsKey == 1){ //自定义红外编码
            hash2.put("remote_id", remote_i);
        }

        // func_value is stored as the text returned by iirFunValue, so the outer JSON holds it as
        // an escaped string, not as a nested object.
        hash2.put("func_value", iirFunValue(cmode, conoff, ctemp, cwind, cwinddir, ckey,ctemp_action));

        JSONObject json = new JSONObject(hash2);
        String data = json.toString();

        return data;
    }

    /**
     * Puts all seven values under their parameter names without range checks. For example, ctemp
     * 26 and cmode 1 appear as "ctemp":26 and "cmode":1 next to the other five keys.
     */
    public static String iirFunValue(int cmode, int conoff,
                                      int ctemp, int cwind, int cwinddir,int ckey,int ctemp_action){
        HashMap<String, Object> hash2 = new HashMap<String, Object>();

        hash2.put("cmode", cmode);
        hash2.put("conoff", conoff);
        hash2.put("ctemp", ctemp);
        hash2.put("cwind", cwind);
        hash2.put("cwinddir", cwinddir);
        hash2.put("ckey", ckey);
        hash2.put("ctemp_action", ctemp_action);

        JSONObject json = new JSONObject(hash2);
        return json.toString();
    }

    //升级固件
    public static String iirUpgrade(String file_url) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        // Uses msg_type ir_device_info and passes file_url through unchanged.
        jsonObj.put("msg_type", "ir_device_info");
        jsonObj.put("command", "update");
        jsonObj.put("from_role", "phone");
        jsonObj.put("file_url", file_url);
        jsonObj.put("from_account", SyroraInfo.userNa);
        return jsonObj.toString();
    }

    //验证Json中的msg_type 和 command
    public static boolean  judgeDataTag(JSONObject dataTag ,String msg_type,String command) throws JSONException {
        // Starts true, and either failed check clears it, so both tags must match. has is tested
        // first, so a missing key gives false without reaching getString. For example,
        // {"msg_type":"irdata_manager"} checked against command test returns false.
        boolean isCertainTag = true;
        if(!(dataTag.has("msg_type") && dataTag.getString("msg_type").equals(msg_type))){
            isCertainTag = false;
        }
        if(!(dataTag.has("command") && dataTag.getString("command").equals(command))){
            isCertainTag = false;
        }
        return isCertainTag;
    }
}
