/*
 * Sends general-module device commands (cmd 1166) for the device given by sn. espDa calls espDo
 * with no parameter. espDo attaches the parameter as a plain string, while aclDo first parses it
 * into a nested JSON object. Both end in the inherited send with the same URL.
 */
package com.syrora.service;

import com.syrora.itf.AService;
import com.syrora.service.base.BaseValue;
import com.syrora.service.base.ControllerLog;
import com.valvito.threeinone.Tool.LogUtil;

import org.json.JSONObject;

public class GeneralService extends AService {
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

    public void espDa(int deviceType, String deviceAction, String sn,
            int countdown) throws Exception {
        espDo(deviceType, deviceAction, null, sn, countdown);
    }

    /**
     * @param deviceType
     * @param deviceAction
     * @param parameter
     * @param sn
     * @param countdown
     * @throws Exception
     */
    public void espDo(int deviceType, String deviceAction, String parameter,
            String sn, int countdown) throws Exception {
        JSONObject jobj = new JSONObject();
        jobj.put("cmd", 1166);
        jobj.put("modeID", BaseValue.MODE.GeneralMode);
        jobj.put("deviceType", deviceType);
        jobj.put("deviceAction", deviceAction);
        jobj.put("countdown", countdown);
        // The key is left out when parameter is null, which is the case espDa relies on.
        if (parameter != null) {
            jobj.put("parameter", parameter);
        }

        jobj.put("version", 1);
        jobj.put("sn", sn);
        // Logs the whole request body, sn included, before it is sent.
        LogUtil.i("happy", "test" + jobj.toString());
        send(jobj.toString(), BaseValue.URL.generalDoEsp,
                1166, BaseValue.MODE.GeneralMode,
                1);
    }
    
    
    public void aclDo(int deviceType, String deviceAction, String parameter,
            String sn, int countdown) throws Exception {
        JSONObject jobj = new JSONObject();
        // Parsing happens before any field is set, so malformed parameter text throws
        // JSONException and nothing is sent.
        JSONObject newObj = parameter != null ? new JSONObject(parameter) : null;
        jobj.put("cmd", 1166);
        jobj.put("modeID", BaseValue.MODE.GeneralMode);
        jobj.put("deviceType", deviceType);
        jobj.put("deviceAction", deviceAction);
        jobj.put("countdown", countdown);
        if (parameter != null) {
            // The value is nested as an object: parameter {"t":1} gives "parameter":{"t":1},
            // whereas espDo would send the escaped string "{\"t\":1}".
            jobj.put("parameter", newObj);
        }

        jobj.put("version", 1);
        jobj.put("sn", sn);
        send(jobj.toString(), BaseValue.URL.generalDoEsp,
                1166, BaseValue.MODE.GeneralMode,
                1);
    }
}
