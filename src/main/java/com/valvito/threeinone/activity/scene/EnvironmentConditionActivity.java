/*
 * Edits one indoor-environment condition of a scene: a sensing device, a condition type
 * (temperature 1, humidity 2, air quality 3) and a range or rating. The constructor registers a
 * DataLook observer whose reply handler fills feelDeviceList. initEvent sends the device query
 * through ForwardService and then loads an existing ConditionData from the Intent or creates an
 * empty one. The click handlers open DialogUtil pickers whose callbacks write into conditionData
 * and the shared value1/value2 strings. Saving returns result 1001 with a FeelDevice when adding,
 * or 1006 with the ConditionData when editing; delete returns 1006 with no data.
 */
package com.valvito.threeinone.activity.scene;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syrora.message.XhcMessage;
import com.syrora.service.ForwardService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.DialogUtil;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.Tool.NetUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.BaseActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.FeelDeviceInfoModel;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.ReqSceneInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 室内环境
 */

public class EnvironmentConditionActivity extends BaseActivity implements View.OnClickListener {
    private TextView layout_title;
    private TextView tv_device_control;
    private TextView btn_delete;
    private TextView tv_scale_num;
    private TextView tv_type;
    private ForwardService forwardService;
    private DataLook iLook;
    /**
     * Holds the condition being built or edited. It is mutated in place by every picker callback.
     */
    private ReqSceneInfoModel.ConditionData conditionData;

    /**
     * Devices from the latest non-empty query reply. It is the source for both the device picker
     * and the name match when saving a new condition.
     */
    private List<FeelDeviceInfoModel.FeelDevice> feelDeviceList;
    /**
     * Reused scratch list of labels handed to whichever picker is opened. It is cleared before
     * each use.
     */
    private List<String> strList;
    private List<String> envTpData;
    private List<String> envHyData;
    private Gson gson;
    /**
     * Lower and upper bound as strings; an empty string means not chosen yet, and saving is
     * refused until both are set. For air quality both hold the same rating index.
     */
    private String value1 = "";
    private String value2 = "";
    /**
     * True when no condition_data extra was passed, which selects the 1001 result path on save.
     */
    private boolean bAddConditon;

    public EnvironmentConditionActivity() {
        super();
        // The observer is created and registered at construction, before onCreate, so it is
        // already listening when initEvent sends the query. onDestroy removes it.
        addLook();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_indoor_environment;
    }


    @Override
    protected void initView() {

        LinearLayout layout_left_ll = getView(R.id.layout_left_ll, this);
        getView(R.id.rl_indoor_environment_temperature, this);
        getView(R.id.rl_indoor_environment_control, this);
        getView(R.id.rl_scale_num, this);
        getView(R.id.layout_right_ll, this);
        btn_delete = getView(R.id.btn_delete, this);

        layout_title = getView(R.id.layout_title);
        tv_scale_num = getView(R.id.tv_scale_num);
        tv_type = getView(R.id.tv_temperature);
        tv_device_control = getView(R.id.tv_device_control);
        ImageView btn_refresh = getView(R.id.layout_right_add);
        TextView btn_keep = getView(R.id.layout_keep);
        btn_refresh.setVisibility(View.GONE);
        btn_keep.setVisibility(View.VISIBLE);
        layout_left_ll.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initEvent() {
        gson = new Gson();
        forwardService = new ForwardService();
        // Sends the device query. Replies arrive through the observer registered in addLook.
        getFeelDevice();
        feelDeviceList = new ArrayList<>();
        strList = new ArrayList<>();
        initEnvTpHyWheelData();

        layout_title.setText(getString(R.string.title_condition_scene_text2));
        // 点击编辑界面进来
        Intent intent = getIntent();

        bAddConditon = false;
        // The presence of a serializable condition_data extra marks edit mode. The delete button
        // is shown only then.
        if (intent != null && intent.getSerializableExtra("condition_data") != null) {
            btn_delete.setVisibility(View.VISIBLE);
            conditionData = (ReqSceneInfoModel.ConditionData) intent.getSerializableExtra("condition_data");

            if (conditionData.getiName() != null) {
                tv_device_control.setText(conditionData.getiName());
                tv_device_control.setTextColor(context.getResources().getColor(R.color.black_4));
            }
            // Restores the labels and value1/value2 from the stored content. The type decides
            // which fields are read, for example type 2 with 30 and 60 shows 30～60%.
            if (conditionData.getConditionContent().getConditionType() == 1) {
                tv_type.setText(getString(R.string.indoor_environment_text7));
                tv_scale_num.setText(conditionData.getConditionContent().getMinTmp() + "～" +
                        conditionData.getConditionContent().getMaxTmp() + "℃");
                value1 = "" + conditionData.getConditionContent().getMinTmp();
                value2 = "" + conditionData.getConditionContent().getMaxTmp();
            } else if (conditionData.getConditionContent().getConditionType() == 2) {
                tv_type.setText(getString(R.string.indoor_environment_text8));
                tv_scale_num.setText(conditionData.getConditionContent().getMinHum() + "～" +
                        conditionData.getConditionContent().getMaxHum() + "%");
                value1 = "" + conditionData.getConditionContent().getMinHum();
                value2 = "" + conditionData.getConditionContent().getMaxHum();
            } else if (conditionData.getConditionContent().getConditionType() == 3) {
                tv_type.setText(getString(R.string.air_quality));
                // Air quality keeps its rating in maxTmp: 0 shows excellent, and any other value
                // shows not excellent.
                if (conditionData.getConditionContent().getMaxTmp() == 0)
                    tv_scale_num.setText(getString(R.string.excellent));
                else {
                    tv_scale_num.setText(getString(R.string.notexcellent));
                }
                value1 = "" + conditionData.getConditionContent().getMinTmp();
                value2 = "" + conditionData.getConditionContent().getMaxTmp();
            }
        } else {
            // 添加条件
            btn_delete.setVisibility(View.GONE);
            tv_type.setText(" ");
            // Add mode starts from an empty condition with an attached content object, so the
            // later getConditionContent calls have something to write into.
            conditionData = new ReqSceneInfoModel.ConditionData();
            ReqSceneInfoModel.ConditionData.ConditionContent content = new ReqSceneInfoModel.ConditionData.ConditionContent();
            conditionData.setConditionContent(content);
            bAddConditon = true;
        }
    }

    private void initEnvTpHyWheelData(){
        envTpData = new ArrayList<>();
        // The temperature wheel runs from -10 to 50 in steps of 1, giving 61 entries.
        for (int i = -10; i <= 50; i++) {
            envTpData.add("" + i);
        }

        envHyData = new ArrayList<>();
        // The humidity wheel runs from 0 to 100 in steps of 5, giving 21 entries.
        for (int i = 0; i <= 100; i += 5) {
            envHyData.add("" + i);
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left_ll:
                finish();
                break;
            case R.id.layout_right_ll: {
                final String device_na = tv_device_control.getText().toString();
                // Saving needs a chosen device. An empty label or the placeholder prompt text
                // counts as none.
                if (device_na.equals("") || device_na.equals(getString(R.string.indoor_environment_control))) {
                    ToastUtil.showLong(this, getString(R.string.indoor_environment_text1));
                    return;
                }
                Intent intent = new Intent();
                if (value1.equals("") || value2.equals("")) {
                    ToastUtil.show(this, SyroraApplication.getStringResources(R.string.p_input_qingjing_with_tj_value));
                    return;
                } else {
                    if (bAddConditon) {
                        // A new condition is returned as the FeelDevice whose name matches the
                        // label, carrying the type and the parsed bounds. If no listed device
                        // matches, no result is set before the activity finishes.
                        for (FeelDeviceInfoModel.FeelDevice feelDevice : feelDeviceList) {
                            if (device_na.equals(feelDevice.getiName())) {
                                feelDevice.setConditionType(conditionData.getConditionContent().getConditionType());
                                feelDevice.setMin(Integer.parseInt(value1));
                                feelDevice.setMax(Integer.parseInt(value2));
                                intent.putExtra("environment_device", feelDevice);
                                setResult(1001, intent);
                                break;
                            }
                        }
                    } else {
                        // In edit mode the picker callbacks have already written into
                        // conditionData, so it is returned as is.
                        intent.putExtra("environment_device", conditionData);
                        setResult(1006, intent);
                    }
                }

                finish();
                break;
            }
            case R.id.rl_indoor_environment_control: //控制器选择
                strList.clear();
                // Picker labels follow feelDeviceList order, so the position reported by the
                // callback indexes straight back into that list.
                for (FeelDeviceInfoModel.FeelDevice feelDevice : feelDeviceList) {
                    strList.add(feelDevice.getiName());
                }
                // 选择控制器
                DialogUtil.selectDeviceDialog(this, tv_device_control, new TurnEnvType() {
                    @Override
                    public void turnEnvType(int position) {
                        String device_na = feelDeviceList.get(position).getiName();
                        // Picking the device already shown changes nothing. Picking a different
                        // one copies its type, name, serial and id, then resets the condition to
                        // temperature with no range.
                        if (!device_na.equals(tv_device_control.getText().toString())) {
                            conditionData.setDeviceType(feelDeviceList.get(position).getiType());
                            conditionData.setiName(device_na);
                            conditionData.setSn(feelDeviceList.get(position).getSn());
                            conditionData.setDeviceId(feelDeviceList.get(position).getiId());

                            //将发生变更的内容初始化
                            tv_type.setText(getString(R.string.indoor_environment_text7));
                            value1 = "";
                            value2 = "";
                            tv_scale_num.setText("");

                            conditionData.getConditionContent().setConditionType(1);
                            LogUtil.i("happy", "select device:" + device_na);
                        }

                    }
                }, strList);

                break;
            case R.id.rl_indoor_environment_temperature: //室内温度或湿度
                strList.clear();
                LogUtil.i("happy", "condition devcie type " + String.valueOf(conditionData.getDeviceType()));
                // Only ThreeACL devices are offered the third option, air quality. Other devices
                // get temperature and humidity only.
                if (conditionData.getDeviceType() == NWDevType.ThreeACL.getTypeValue()) {//空气净化添加空气质量

                    strList.add(getString(R.string.indoor_environment_text7));
                    strList.add(getString(R.string.indoor_environment_text8));
                    strList.add(getString(R.string.air_quality));
                } else {
                    strList.add(getString(R.string.indoor_environment_text7));
                    strList.add(getString(R.string.indoor_environment_text8));
                }
                // Stores the current condition type as a tag on tv_type, the view handed to the
                // picker.
                tv_type.setTag(R.id.env_type, conditionData.getConditionContent().getConditionType());
                DialogUtil.selectTmpialog(this, tv_type, new TurnEnvType() {
                    @Override
                    public void turnEnvType(int position) {
                        //将发生变更的内容初始化
                        value1 = "";
                        value2 = "";
                        tv_scale_num.setText("");
                        // The reported position is stored unchanged as the condition type. The
                        // rl_scale_num switch acts only on 1, 2 or 3, so any other value opens no
                        // value picker.
                        conditionData.getConditionContent().setConditionType(position);
                        LogUtil.i("happy", "condition type " + String.valueOf(position));
                    }
                }, strList);


                break;
            case R.id.rl_scale_num: //室内温度/湿度数值设置
                // The current bounds are stored as tags on tv_scale_num, the view passed to the
                // value pickers.
                tv_scale_num.setTag(R.id.env_value_left, value1);
                tv_scale_num.setTag(R.id.env_value_right, value2);
                switch (conditionData.getConditionContent().getConditionType()) {
                    case 1: // 温度
                        DialogUtil.selectDegreesDialog(this, tv_scale_num, envTpData, envTpData, 0, new TurnValue() {
                            @Override
                            public void turnValue(String left, String right) {
                                // Both bounds are parsed to int for the label and for
                                // minTmp/maxTmp; choosing -5 and 28 shows -5～28℃.
                                tv_scale_num.setText(Integer.parseInt(left) + "～" + Integer.parseInt(right) + "℃");
                                conditionData.getConditionContent().setMinTmp(Integer.parseInt(left));
                                conditionData.getConditionContent().setMaxTmp(Integer.parseInt(right));
                                value1 = left;
                                value2 = right;
                            }
                        });
                        break;
                    case 2: // 湿度
                        // Same flow as temperature, but on the humidity wheel and writing
                        // minHum/maxHum with a % label.
                        DialogUtil.selectDegreesDialog(this, tv_scale_num, envHyData, envHyData, 1, new TurnValue() {
                            @Override
                            public void turnValue(String left, String right) {
                                tv_scale_num.setText(Integer.parseInt(left) + "～" + Integer.parseInt(right) + "%");
                                conditionData.getConditionContent().setMinHum(Integer.parseInt(left));
                                conditionData.getConditionContent().setMaxHum(Integer.parseInt(right));
                                value1 = left;
                                value2 = right;
                            }
                        });
                        break;
                    case 3://空气质量
                        strList.clear();
                        strList.add(getString(R.string.excellent));
                        strList.add(getString(R.string.notexcellent));
                        DialogUtil.selectDeviceDialog(this, tv_scale_num, new TurnEnvType() {
                            @Override
                            public void turnEnvType(int position) {
                                String device_na = strList.get(position);

                                // The rating index is stored in both bounds and in both minTmp and
                                // maxTmp. Choosing not excellent, the second label, stores 1
                                // everywhere.
                                value1 = String.valueOf(position);
                                value2 = String.valueOf(position);

                                tv_scale_num.setText(device_na);
                                conditionData.getConditionContent().setMaxTmp(position);
                                conditionData.getConditionContent().setMinTmp(position);
                                LogUtil.i("happy", "select condition:" + device_na);

                            }
                        }, strList);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.btn_delete:
                // Delete passes result 1006 with no Intent.
                setResult(1006, null);
                finish();
                break;
            case R.id.btn_refresh:
                getFeelDevice();
                break;
            default:
                break;
        }

    }

    private void addLook() {
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                try {
                    // The reply's data string is parsed as JSON. A zero OrderTool result means
                    // success.
                    JSONObject dataJ = new JSONObject(message.data);
                    LogUtil.i("happy", "Condition dataJ=>" + dataJ.toString());
                    if (OrderTool.getResult(dataJ) == 0) {
                        // The list string from the reply is wrapped in an object with a list
                        // member so Gson can map it onto FeelDeviceInfoModel.
                        FeelDeviceInfoModel model = gson.fromJson("{list:" + dataJ.getString("list") + "}", FeelDeviceInfoModel.class);
                        LogUtil.i("chb3=>", "=model=>" + model.getList());
                        // The device list is replaced only when the reply has entries. Status 0
                        // means devices were found, 1 an empty list, and 2 a failed result.
                        if (!model.getList().isEmpty()) {
                            feelDeviceList = model.getList();
                            setUnusualStatus(0);
                        } else {
                            setUnusualStatus(1);
                        }

                    } else {
                        setUnusualStatus(2);
                        ToastUtil.show(context, SyroraApplication.getStringResources(context, R.string.to_do_fail));
                    }
                } catch (Exception e) {
                    LogUtil.i("chb3=>", "=异常=>");
                    e.printStackTrace();
                }
            }
        };

        // The observer is given an OrderModel for the scene-device order on the forward channel
        // before it is registered.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_ID_SCENE_DEVICE, OrderTool.ID_FORWORD));
        DataLooked.getDataLooked().addObserver(iLook);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    public void getFeelDevice() {

        try {
            // Without a network the query is skipped and status 2 is set, the same status used for
            // a failed reply.
            if (NetUtil.isNetWorkConnected(this)) {
                forwardService.queryFeelDevice(SyroraInfo.userId, SyroraInfo.homeId);
            } else {
                setUnusualStatus(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback from the range pickers with the chosen left and right wheel values as strings.
     */
    public interface TurnValue {
        void turnValue(String left, String right);
    }

    /**
     * Callback from the list pickers with the index of the chosen label.
     */
    public interface TurnEnvType {
        void turnEnvType(int position);
    }

}
