/*
 * Drives an air-conditioner remote screen that keeps power, mode, wind speed and a temperature
 * from 16 to 30 degrees, and sends a command for each button press. onStart draws the current
 * values, registers a DataLook observer and asks IrplugService for the device state. The
 * observer's reply overwrites temperature, mode and wind and redraws the screen, and onStop
 * removes the observer. In onEvent, iValue records which group was pressed: 0 power, 1 mode, 2
 * temperature, 3 wind. That group is then sent as a whole-state command when the device has a key
 * file; otherwise it is sent as a learned key id from getKeyId.
 */
package com.valvito.threeinone.widget.linearlayout.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.IrplugService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.widget.linearlayout.ChangeCard;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 空调控制
 */
public class DevIirAirDoLinearlayout extends IirDoLinearlayout {

    private LinearLayout info_ll;//信息显示部分
    private TextView windTv;//风速
    private TextView modeTv;//模式

    private TextView temperatureTv;//温度
    private TextView tp_unit;
    private Button tpUp;//温度增加
    private Button tpDown;//温度减少

    private ImageView modeIg;//模式
    private ImageView windIg;//风速模式
    private ImageView powerIg;//电源

    private String[] windArray = SyroraApplication.getArrayResources(R.array.iir_air_wind);
    private String[] modeArray = SyroraApplication.getArrayResources(R.array.iir_air_mode);
    private DataLook iLook;

    // 0表示开启，1表示关闭。
    private int powerValue;
    /**
     * modeValue and windValue are indices into modeArray and windArray, and the mode index is also
     * the second digit of the "1x" keys in keyIdArray.
     */
    private int modeValue = 1;
    private int windValue;
    //界面模式下标转换成传给三代的模式值
    private HashMap<Integer,Integer> modeThreeArray = new HashMap<Integer, Integer>(){
        {
            // Indices 3 and 4 swap places when converted to the value that is sent, so screen mode
            // 3 is sent as 4 and screen mode 4 as 3.
            put(0,0);
            put(1,1);
            put(2,2);
            put(3,4);
            put(4,3);


        }
    };
    //这是一个相反的数组
    private HashMap<Integer,Integer> modeGetThree = new HashMap<Integer, Integer>(){
        {
            // Field initializers run in textual order, so modeThreeArray is already filled when
            // this builds the inverse. For example, a received mode 4 maps back to screen index 3.
            for (Integer key:modeThreeArray.keySet()){
                put(modeThreeArray.get(key),key);
            }
        }
    };
    //空调的按键值，定义了哪一个值代表哪一个按键
    public static HashMap<String, Integer> keyIdArray = new HashMap<String, Integer>() {
        {
            //电源
            put("00", 33);
            // Each key is the group digit (0 power, 1 mode, 3 wind) followed by the current index
            // in that group. For example, mode index 2 gives "12", which gives key 42.
            put("01", 34);
            //模式
            put("10", 44);
            put("11", 40);
            put("12", 42);
            put("13", 41);
            put("14", 35);
            //风速
            put("30", 32);
            put("31", 36);
            put("32", 37);
            put("33", 38);
        }
    };
    private int tpValue = 25;
    private int iValue;
    /**
     * This is reset only by the temperature buttons. It is passed on only when iValue is 2, so
     * other presses send IIR_TP_OTHER.
     */
    private int upDownTagWithTp = TogetherIirData.IIR_TP_OTHER;

    public DevIirAirDoLinearlayout(Context context, ChangeCard changeCard) {
        super(context, changeCard, true);
        LayoutInflater.from(context).inflate(R.layout.activity_air_conditioner, this, true);
        initView();
    }

    private void initView() {
        info_ll = getView(R.id.info_ll);
        windTv = getView(R.id.dev_iir_air_do_wind_tv);
        modeTv = getView(R.id.dev_iir_air_do_mode_tv);

        temperatureTv = getView(R.id.tv_temperature_num);
        tp_unit = getView(R.id.tp_unit);
        tpUp = getView(R.id.dev_iir_air_do_tp_up, this);
        tpDown = getView(R.id.dev_iir_air_do_vol_down, this);

        modeIg = getView(R.id.dev_iir_air_do_mode_ig, this);
        windIg = getView(R.id.dev_iir_air_do_wind_ig, this);
        powerIg = getView(R.id.dev_iir_air_do_power_ig, this);
    }

    @Override
    public void onStart() {
        // The observer is registered before the query is sent, so the reply is caught by it.
        super.onStart();
        initTv();
        addLook();
        getData();
    }

    private void initTv() {
        // When powerValue is 1 (off), a dash replaces the temperature.
        temperatureTv.setText(powerValue == 1 ? "--" : tpValue + "");
        modeTv.setText(modeArray[modeValue]);
        windTv.setText(windArray[windValue]);
        modeIg.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + getKeyId(1) + "_1"));//底色为深色
        windIg.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + getKeyId(3) + "_1"));//底色为深色
    }

    /**
     * 监听数据的变化，主要是用来监听查询状态
     */
    private void addLook() {
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg.data);
                    if (OrderTool.getResult(jsonObject) == 0) {
                        // The nested "device" and "irState" values are strings holding JSON, so
                        // each one is parsed again.
                        JSONObject deviceObj = new JSONObject(jsonObject.getString("device"));
                        //这里保存了一个需要的字段，这个字段正好是查询到的当前设备的状态
                        JSONObject iRstate = new JSONObject(deviceObj.getString("irState"));
                        // ctemp is an offset from 16, so ctemp 9 shows as 25. This is the inverse
                        // of the tpValue - 15 - 1 sent in onEvent.
                        tpValue = iRstate.getInt("ctemp") + 16;
                        // cmode must be a key of modeGetThree, which means 0 to 4. Otherwise get
                        // returns null and unboxing throws, which the JSONException catch does not
                        // handle.
                        modeValue = modeGetThree.get(iRstate.getInt("cmode"));
                        windValue = iRstate.getInt("cwind");
                        initTv();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        iLook.addOrder(new OrderModel(OrderTool.ORDER_IIR_QUERY_THE_IR_DEV_STATE, OrderTool.ID_IRPLUG));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the observer here stops replies from updating this view after it stops.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    /**
     * 获取数据
     */
    private void getData() {
        IrplugService irplugService = ServiceApi.getInstance().getService(IrplugService.class);
        try {
            irplugService.queryDeviceState(devInfo.getiId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(View view) {
        switch (view.getId()) {
            case R.id.dev_iir_air_do_mode_ig://模式
                modeValue++;
                // The mode cycles: the last index wraps back to 0.
                modeValue = modeValue % modeArray.length;
                modeTv.setText(modeArray[modeValue]);
                iValue = 1;
                modeIg.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + getKeyId(iValue) + "_1"));
                LogUtil.i("wind e = " + getKeyId(iValue));
                break;
            case R.id.dev_iir_air_do_power_ig://电源
                // Any powerValue other than 0 or 1 is left unchanged.
                if (powerValue == 0) {
                    powerValue = 1;
                } else if (powerValue == 1) {
                    powerValue = 0;
                }
                turnToPower(powerValue);
                iValue = 0;
                break;
            case R.id.dev_iir_air_do_tp_up://温度加
                // At 30 the press is refused, with a toast and no command. The lower check refuses
                // at 16, so 17 can still step down to 16, which keeps the value within 16 to 30.
                if (tpValue >= 30) {
                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.tip_temp_too_hight));
                    return;
                }
                ++tpValue;
                temperatureTv.setText(tpValue + "");
                iValue = 2;
                upDownTagWithTp = TogetherIirData.IIR_TP_UP;
                break;
            case R.id.dev_iir_air_do_vol_down://温度减
                if (tpValue < 17) {
                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.tip_temp_too_low));
                    return;
                }
                --tpValue;
                temperatureTv.setText(tpValue + "");
                iValue = 2;
                upDownTagWithTp = TogetherIirData.IIR_TP_DOWN;
                break;
            case R.id.dev_iir_air_do_wind_ig://风速
                windValue++;
                windValue = windValue % windArray.length;
                windTv.setText(windArray[windValue]);
                iValue = 3;
                LogUtil.i("wind e = " + getKeyId(iValue));
                windIg.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + getKeyId(iValue) + "_1"));
                break;
            // An unknown view id leaves iValue from the previous press, so the code below sends
            // that group again.
            default:
                break;
        }
        try {
            // noKeyFile is 1 when the device's extend JSON has no m_keyfile entry. A malformed
            // extend string throws JSONException, and in that case no command is sent.
            int noKeyFile = !new JSONObject(devInfo.getiExtend()).has("m_keyfile") ? 1 : 0;

            // With a key file, the whole state is sent: the converted mode, power, temperature as
            // tpValue - 16 (25 becomes 9), and wind, with iValue naming the changed group.
            if (noKeyFile == 0) {
                //温度通用
                if (iValue == 2) {
                    //modeThreeArray.get(modeValue)就是将原来的数据转换成传给三代的数据
                    toDoOrder(modeThreeArray.get(modeValue), powerValue, tpValue - 15 - 1, windValue, 0, iValue, noKeyFile, upDownTagWithTp);
                } else {
                    toDoOrder(modeThreeArray.get(modeValue), powerValue, tpValue - 15 - 1, windValue, 0, iValue, noKeyFile, TogetherIirData.IIR_TP_OTHER);
                }
            } else if (keyAll.contains(getKeyId(iValue))) {
                toDoOrder(modeThreeArray.get(modeValue), powerValue, tpValue - 15 - 1, windValue, 0, getKeyId(iValue), noKeyFile, TogetherIirData.IIR_TP_OTHER);
            } else if (isDefineDev == 1) {
                ToastUtil.show(context, SyroraApplication.getStringResources(this.context, R.string.iir_key_unlearn));
            } else if (isDefineDev == 2) {
                ToastUtil.show(context, SyroraApplication.getStringResources(R.string.iir_define_key_with_unuser));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置开关状态
     *
     * @param value
     */
    private void turnToPower(int value) {
        // 0 is the on state: text uses the main colour and the controls are enabled. 1 greys the
        // text, disables temperature, mode and wind, and swaps in the off images.
        if (value == 0) {
            modeTv.setTextColor(getResources().getColor(R.color.main_color));
            temperatureTv.setText("" + tpValue);
            temperatureTv.setTextColor(getResources().getColor(R.color.main_color));
            tp_unit.setTextColor(getResources().getColor(R.color.main_color));
            windTv.setTextColor(getResources().getColor(R.color.main_color));
            tpDown.setEnabled(true);
            tpUp.setEnabled(true);
            modeIg.setEnabled(true);
            windIg.setEnabled(true);
            info_ll.setBackgroundResource(R.mipmap.img_air_cinditioner_bg);
            powerIg.setBackgroundResource(R.mipmap.img_big_on_off);
        } else if (value == 1) {
            modeTv.setTextColor(getResources().getColor(R.color.login_et_hint));
            temperatureTv.setText("--");
            temperatureTv.setTextColor(getResources().getColor(R.color.login_et_hint));
            tp_unit.setTextColor(getResources().getColor(R.color.login_et_hint));
            windTv.setTextColor(getResources().getColor(R.color.login_et_hint));
            tpDown.setEnabled(false);
            tpUp.setEnabled(false);
            modeIg.setEnabled(false);
            windIg.setEnabled(false);
            info_ll.setBackgroundResource(R.mipmap.img_air_cinditioner_bg_off);
            powerIg.setBackgroundResource(R.mipmap.img_big_off);
        }
    }

    /**
     * 根据不同的value值确定不同的key值
     */
    private int getKeyId(int value) {
        if (value == 0) {
            return keyIdArray.get("" + value + powerValue);
        } else if (value == 1) {
            return keyIdArray.get("" + value + modeValue);
        } else if (value == 2) {
            //该空调的温度键值是连着的数字，制冷模式和制热模式各占一段，制热模式的键值比制冷模式大15
            if (modeValue == 1) {
                // Only cooling (1) and heating (3) have temperature keys: 25 degrees gives 54 when
                // cooling and 69 when heating. Every other mode falls through to return 0.
                return tpValue + 29;
            } else if (modeValue == 3) {
                return tpValue + 29 + 15;
            }
        } else if (value == 3) {
            return keyIdArray.get("" + value + windValue);
        }
        return 0;
    }

}
