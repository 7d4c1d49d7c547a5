/*
 * Builds one air-conditioner action for a scene from four wheels: power, wind speed, temperature
 * with its mode, and operating mode. Tapping a row shows only that row's wheel and stores the row
 * in iValue, which decides which key id the action carries. Leaving with back reads the centre
 * item of every wheel into reqActionContent and returns reqSceneAction under result code 1003.
 * Delete returns the same code with no data. When the device extend JSON has "remote_id" (tag 1),
 * the screen asks ForwardService for the learned keys, and the observer collects them into
 * keyAllData. If the chosen key id is not among them, the screen shows a message and stays open
 * instead of returning.
 */
package com.valvito.threeinone.activity.scene;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.ForwardService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.BaseActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.ReqSceneInfoModel;
import com.valvito.threeinone.model.SceneActionInfoModel;
import com.valvito.threeinone.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空调操作控制界面
 */
public class AirDeviceActionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The key is "<row><value>": row 0 is power, 1 is mode and 3 is wind, and the second digit is
     * the value picked for that row. For example, mode value 3 gives "13", which maps to 41. There
     * are no "2x" entries because getKeyId computes temperature key ids arithmetically.
     */
    public static HashMap<String, Integer> keyIdArray = new HashMap<String, Integer>() {{
        put("00", 33);
        put("01", 34);
        put("10", 44);
        put("11", 40);
        put("12", 42);
        put("13", 41);
        put("14", 35);
        put("30", 32);
        put("31", 36);
        put("32", 37);
        put("33", 38);
    }};
    private WheelView wheelView1, //开关
            wheelView2,        //风速
            wheelView3_1,       //温度模式
            wheelView3_2,       //温度
            wheelView4;        //模式
    /**
     * device_id and remote_id are read from the extend JSON only when it has "remote_id".
     */
    private int device_id;
    private int remote_id;
    private DataLook iLook;
    private SceneActionInfoModel.SceneAction action;
    private SceneActionInfoModel.SceneAction sceneAction;
    private ReqSceneInfoModel.SceneAction reqSceneAction;
    private ReqSceneInfoModel.SceneAction.ActionContent reqActionContent;
    /**
     * Holds the row last tapped: 0 power, 1 mode, 2 temperature, 3 wind. If no row is tapped it
     * stays 0, so the power key is used.
     */
    private int iValue;
    /**
     * Filled asynchronously by the observer from the key query reply. It is consulted on return
     * only when tag is 1.
     */
    private ArrayList<Integer> keyAllData = new ArrayList<>();
    /**
     * These defaults are overwritten in setResultData before getKeyId reads them.
     */
    private int powerValue = 0;
    private int windValue = 1;
    private int modeValue = 1;
    private int tpValue = 17;
    private int modeValueTp = 1;
    private TextView btn_delete;
    private LinearLayout linearLayout;
    private int tag;//1.扩展信息含remote_id，0.不含
    private TextView layout_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_romote_control;
    }

    @Override
    protected void initView() {

        LinearLayout layout_left_ll = getView(R.id.layout_left_ll, this);
        ((LinearLayout) getView(R.id.layout_right_ll, this)).setVisibility(View.GONE);
        layout_left_ll.setVisibility(View.VISIBLE);
        btn_delete = getView(R.id.btn_delete, this);
        layout_title = getView(R.id.layout_title);
        getView(R.id.ll_on_off, this);
        getView(R.id.ll_wind_speed, this);
        getView(R.id.ll_temperature, this);
        getView(R.id.ll_pattern, this);
        wheelView1 = getView(R.id.learn_key_wheel_power);
        wheelView2 = getView(R.id.learn_key_wheel_wind);
        wheelView3_1 = getView(R.id.learn_key_wheel_tp1);
        wheelView3_2 = getView(R.id.learn_key_wheel_tp2);
        wheelView4 = getView(R.id.learn_key_wheel_power_mode);
        linearLayout = getView(R.id.wheel_tp_ll);
    }

    @Override
    protected void initEvent() {
        // Fresh request objects are created here. setUpdateData replaces both when an existing
        // action is being edited.
        reqSceneAction = new ReqSceneInfoModel.SceneAction();
        reqActionContent = new ReqSceneInfoModel.SceneAction.ActionContent();
        // The order matters. The intent is read first because getData and setWheelView depend on
        // tag and remote_id. The observer is added before the query is sent, and the add step runs
        // before the update step so that "action_data" wins over "device_msg".
        getIntentData();
        addLook();
        getData();
        setAddData();
        setUpdateData();
        setWheelView();
    }

    /**
     * 获取传入的设备数据
     */
    private void getIntentData() {
        action = (SceneActionInfoModel.SceneAction) getIntent().getSerializableExtra("dev_info");
        if (action != null) {
            layout_title.setText(action.getiName());
            try {
                // If the extend JSON fails to parse, tag keeps its default of 0 and the device is
                // treated as having no remote.
                JSONObject jb = new JSONObject(action.getiExtend());
                if (jb.has("remote_id")) {
                    tag = 1;
                    remote_id = jb.getInt("remote_id");
                    device_id = jb.getInt("device_id");
                } else {
                    tag = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addLook() {
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                try {
                    JSONObject jb = new JSONObject(message.data);
                    int cmd = jb.getInt("cmd");
                    if (cmd == 6567) {
                        // "keys" holds a JSON array inside a string. Each key_id is appended as it
                        // comes, so a repeated reply adds duplicates, which do not affect the
                        // contains check.
                        JSONArray ja = new JSONArray(jb.getString("keys"));
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject object = ja.getJSONObject(i);
                            keyAllData.add(object.getInt("key_id"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        iLook.addOrder(new OrderModel(OrderTool.ORDER_IIR_QUERY_THE_ALL_KEY, OrderTool.ID_FORWORD));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    /**
     * 获取所有按键
     */
    private void getData() {
        if (tag == 1) {
            try {
                ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);
                // Only tag 1 queries the keys. With tag 0, keyAllData stays empty and is never
                // checked.
                forwardService.queryDeviceKey(remote_id, action.getiSn());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 第一次添加
     */
    private void setAddData() {
        if (getIntent().getSerializableExtra("device_msg") != null) {
            sceneAction = (SceneActionInfoModel.SceneAction) getIntent().getSerializableExtra("device_msg");
            reqSceneAction.setSn(sceneAction.getiSn());
            reqSceneAction.setiName(sceneAction.getiName());
            reqSceneAction.setDeviceType(sceneAction.getIrType());
            reqSceneAction.setDeviceId(sceneAction.getiId());
            reqSceneAction.setRemoteType(sceneAction.getiType());
            // The extend is taken from the "dev_info" action, not from "device_msg".
            reqSceneAction.setiExtend(action.getiExtend());
            // Attaching reqActionContent here means the values set in setResultData end up inside
            // the returned reqSceneAction.
            reqSceneAction.setActionContent(reqActionContent);
        }
    }

    /**
     * 修改已有动作
     */
    private void setUpdateData() {
        if (getIntent().getSerializableExtra("action_data") != null) {
            btn_delete.setVisibility(View.VISIBLE);
            reqSceneAction = (ReqSceneInfoModel.SceneAction) getIntent().getSerializableExtra("action_data");
            // When editing, the content object is the one already inside the passed action, so
            // setResultData changes it in place.
            reqActionContent = reqSceneAction.getActionContent();
        } else {
            btn_delete.setVisibility(View.GONE);
        }
    }

    private void setWheel(WheelView wheelView) {
        wheelView.setCircle(false);
        wheelView.setItem(5);
        wheelView.setCenterItem(1);
        wheelView.setRate(120);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left_ll:
                // Back goes through setResultData, so leaving this way always tries to return the
                // built action. It stays on screen if the key is unlearned.
                setResultData();
                break;
            case R.id.ll_on_off:
                wheelView1.setVisibility(View.VISIBLE);
                wheelView2.setVisibility(View.GONE);
                wheelView4.setVisibility(View.GONE);
                linearLayout.setVisibility(View.GONE);
                iValue = 0;
                break;
            case R.id.ll_wind_speed:
                wheelView2.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.GONE);
                wheelView1.setVisibility(View.GONE);
                wheelView4.setVisibility(View.GONE);
                iValue = 3;
                break;
            case R.id.ll_temperature:
                wheelView1.setVisibility(View.GONE);
                wheelView2.setVisibility(View.GONE);
                wheelView4.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                iValue = 2;
                break;
            case R.id.ll_pattern:
                wheelView4.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.GONE);
                wheelView1.setVisibility(View.GONE);
                wheelView2.setVisibility(View.GONE);
                setWheel(wheelView4);
                iValue = 1;
                break;
            case R.id.btn_delete:
                // Delete uses the same result code 1003 as a save, but with no data intent.
                setResult(1003, null);
                finish();
                break;
        }
    }

    /**
     * 根据选择生成动作并返回
     */
    private void setResultData() {
        //开关
        if (getString(R.string.text_on).equals((String) wheelView1.getCenterItem())) {
            // text_on maps to 0 for both the content and powerValue, and any other item maps to 1.
            // For example, "on" gives the key "00", which maps to 33.
            reqActionContent.setConoff(0);
            powerValue = 0;
        } else {
            reqActionContent.setConoff(1);
            powerValue = 1;
        }
        //模式
        if (getString(R.string.text_wind4).equals((String) wheelView4.getCenterItem())) {
            // The content mode and modeValue differ for two items: text_patter1 gives cmode 4 but
            // modeValue 3, and setwind gives cmode 3 but modeValue 4. modeValue feeds the key
            // lookup, so text_patter1 gives "13", which maps to 41. The remaining item,
            // text_patter3, falls to 2.
            reqActionContent.setCmode(0);
            modeValue = 0;
        } else if (getString(R.string.text_patter2).equals((String) wheelView4.getCenterItem())) {
            reqActionContent.setCmode(1);
            modeValue = 1;
        } else if (getString(R.string.text_patter1).equals((String) wheelView4.getCenterItem())) {
            reqActionContent.setCmode(4);
            modeValue = 3;
        } else if (SyroraApplication.getStringResources(R.string.setwind).equals((String) wheelView4.getCenterItem())) {
            reqActionContent.setCmode(3);
            modeValue = 4;
        } else {
            reqActionContent.setCmode(2);
            modeValue = 2;
        }
        //温度模式
        if (SyroraApplication.getStringResources(R.string.text_patter1).equals((String) wheelView3_1.getCenterItem())) {
            // text_patter1 on the temperature-mode wheel selects 3, and anything else selects 1.
            // This value picks the temperature key offset in getKeyId.
            modeValueTp = 3;
        } else {
            modeValueTp = 1;
        }
        if (tag == 1) {
            // For a remote device on the temperature row, the mode chosen on the operating-mode
            // wheel is replaced: cmode becomes 4 for text_patter1 and 1 otherwise.
            if (iValue == 2) {
                if (modeValueTp == 3) {
                    reqActionContent.setCmode(4);
                } else if (modeValueTp == 1) {
                    reqActionContent.setCmode(1);
                }
            }
        }
        //风速
        if (getString(R.string.text_wind4).equals((String) wheelView2.getCenterItem())) {
            // Mapping is by label text, not by position on the wheel. text_wind4 gives 0,
            // text_wind1 gives 1, text_wind2 gives 2, and the remaining text_wind3 gives 3, so
            // text_wind3 produces the key "33", which maps to 38.
            reqActionContent.setCwind(0);
            windValue = 0;
        } else if (getString(R.string.text_wind1).equals((String) wheelView2.getCenterItem())) {
            reqActionContent.setCwind(1);
            windValue = 1;
        } else if (getString(R.string.text_wind2).equals((String) wheelView2.getCenterItem())) {
            reqActionContent.setCwind(2);
            windValue = 2;
        } else {
            reqActionContent.setCwind(3);
            windValue = 3;
        }
        //温度
        reqActionContent.setCtemp(Integer.parseInt((String) wheelView3_2.getCenterItem()) - 16);
        // The content temperature is stored as an offset from 16, so 16 becomes 0 and 30 becomes
        // 14. tpValue keeps the full degree value for the key calculation.
        tpValue = Integer.parseInt((String) wheelView3_2.getCenterItem());
        try {
            JSONObject jb = new JSONObject(action.getiExtend());
            // For a remote device, ckey is the computed key id. Otherwise ckey is the row index
            // and m_keyfile is copied from the extend. keyId is set to the computed id in both
            // cases.
            if (tag == 1) {
                reqActionContent.setDevice_id(jb.getInt("device_id"));
                reqActionContent.setRemote_id(jb.getInt("remote_id"));
                reqActionContent.setCkey(getKeyId(iValue));
            } else if (tag == 0) {
                reqActionContent.setDevice_id(jb.getInt("device_id"));
                reqActionContent.setM_keyfile(jb.getString("m_keyfile"));
                reqActionContent.setCkey(iValue);
            }
            reqActionContent.setKeyId(getKeyId(iValue));
        } catch (Exception e) {
            // If a required extend field is missing, the remaining fields are skipped, but the
            // method still goes on to return the action.
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra("remote_control_result", reqSceneAction);
        // The check runs after the content has been built. Returning early keeps the screen open
        // so the user can pick another value.
        if (tag == 1 && (!keyAllData.contains(getKeyId(iValue)))) {
            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.iir_key_unlearn));
            return;
        }
        setResult(1003, intent);
        finish();
    }

    /**
     * Power, mode and wind look up keyIdArray, while temperature is computed. For example, 24
     * degrees gives 24+29 = 53 in temperature mode 1 and 24+29+15 = 68 in mode 3, so the ranges
     * are 45 to 59 and 60 to 74. An unknown row or temperature mode gives 0.
     */
    private int getKeyId(int iValue) {
        if (iValue == 0) {
            int value = powerValue;
            return keyIdArray.get(iValue + "" + value);
        } else if (iValue == 1) {
            return keyIdArray.get(iValue + "" + modeValue);
        } else if (iValue == 2) {
            if (modeValueTp == 1) {
                return tpValue + 29;
            } else if (modeValueTp == 3) {
                return tpValue + 29 + 15;
            }
        } else if (iValue == 3) {
            return keyIdArray.get(iValue + "" + windValue);
        }
        return 0;
    }

    private void setWheelView() {
        wheelView1.addData(getString(R.string.text_on));
        wheelView1.addData(getString(R.string.text_off));
        setWheel(wheelView1);
        // This overrides the centre index of 1 that setWheel just applied, so the first item,
        // text_on, starts in the centre.
        wheelView1.setCenterItem(0);
        wheelView2.addData(getString(R.string.text_wind1));
        wheelView2.addData(getString(R.string.text_wind2));
        wheelView2.addData(getString(R.string.text_wind3));
        wheelView2.addData(getString(R.string.text_wind4));
        setWheel(wheelView2);
        wheelView3_1.addData(getString(R.string.text_patter1));
        wheelView3_1.addData(getString(R.string.text_patter2));
        if (tag == 0) {
            // The temperature-mode wheel is hidden when there is no remote, but its centre item is
            // still read into modeValueTp in setResultData.
            wheelView3_1.setVisibility(View.GONE);
        }
        // Adds the values 16 to 30 as text, matching the minus-16 offset used when the temperature
        // is stored.
        for (int i = 16; i < 31; i++) {
            if((""+i).length()<2){
                wheelView3_2.addData( "0"+i);
            }else {
                wheelView3_2.addData("" + i);
            }
        }
        setWheel(wheelView3_1);
        setWheel(wheelView3_2);
        wheelView4.addData(getString(R.string.text_wind4));
        wheelView4.addData(getString(R.string.text_patter2));
        wheelView4.addData(getString(R.string.text_patter3));
        wheelView4.addData(getString(R.string.text_patter1));
        wheelView4.addData(SyroraApplication.getStringResources(R.string.setwind));
        setWheel(wheelView4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataLooked.getDataLooked().deleteObserver(iLook);
    }
}
