/*
 * Edits one scene action for a device as an on/off, mode or wind value, each chosen on its own
 * wheel. The constructor takes the device and its existing action from the hosting
 * LinearLayoutActivity. It fills the wheels, centres the one that matches the action's ckey, and
 * builds a request carrying the device identity. Tapping an icon swaps the visible wheel and
 * changes the request's ckey. The title's left button copies the chosen wheel's centred value into
 * the request, returns it as the activity result and finishes the activity.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.activity.control.LinearLayoutActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.ReqSceneInfoModel;
import com.valvito.threeinone.model.SceneActionInfoModel;
import com.valvito.threeinone.widget.wheel.WheelView;

import java.util.HashMap;

public class AddActionDetailLinearlayout extends ILinearLayout implements View.OnClickListener{

    /**
     * The constructor casts the context to this type, so the card only works inside a
     * LinearLayoutActivity that already holds the device and the action.
     */
    private LinearLayoutActivity activity;
    private DeviceInfoModel devInfo;
    /**
     * The action being edited. Its ckey picks the starting wheel: 1 for mode, 2 for wind, anything
     * else for power. Its stored value sets that wheel's starting position.
     */
    private SceneActionInfoModel.SceneAction devAction;

    private ImageView power_img;
    private ImageView mode_img;
    private ImageView wind_img;
    private WheelView power_wv;
    private WheelView mode_wv;
    private WheelView wind_wv;

    /**
     * Built in initTheData and sent back on save. reqActionContent is attached to it, so later
     * writes to reqActionContent change what is returned.
     */
    private ReqSceneInfoModel.SceneAction reqSceneAction;
    private ReqSceneInfoModel.SceneAction.ActionContent reqActionContent;


    public AddActionDetailLinearlayout(Context context, ChangeCard iChange) {
        super(context);
        // Inflating first lets the getView lookups in initView find the child views.
        LayoutInflater.from(context).inflate(R.layout.add_action_detial, this, true);
        this.iChange = iChange;
        activity = (LinearLayoutActivity)context;
        devInfo = activity.getDevInfo();
        devAction = activity.getDevAction();
        // initView must run before initData, because initData fills the wheels that initView looks
        // up.
        initView();
        initData();
    }

    private void initView(){

        power_wv = getView(R.id.power_wheel_view);
        mode_wv = getView(R.id.mode_wheel_view);
        wind_wv = getView(R.id.wind_wheel_view);

        // These are looked up with this as the second argument, and onClick handles these three
        // ids to switch wheels.
        power_img = getView(R.id.acl_act_power_ig, this);
        mode_img = getView(R.id.acl_act_mode_ig, this);
        wind_img = getView(R.id.acl_act_wind_ig, this);

        // In this branch the wheels keep whatever visibility the layout gives them; only the icons
        // are hidden.
        if(devInfo.getiType() == NWDevType.ThreeEspOn.getTypeValue()) {  // 三合一插座控制，不需要增加控制类型
            power_img.setVisibility(View.INVISIBLE);
            mode_img.setVisibility(View.INVISIBLE);
            wind_img.setVisibility(View.INVISIBLE);

        }else{
            // The drawables and visibility for each ckey match the icon cases in onClick. Opening
            // an existing action therefore looks the same as tapping its icon.
            if (devAction.getCkey() == 1) { // 模式类型
                mode_img.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_acl_mode_manual_1"));
                power_img.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_34_0"));
                wind_img.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_36_0"));

                power_wv.setVisibility(View.INVISIBLE);
                mode_wv.setVisibility(View.VISIBLE);
                wind_wv.setVisibility(View.INVISIBLE);
            }else if(devAction.getCkey() == 2){ // 风量类型
                mode_img.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_acl_mode_manual_0"));
                power_img.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_34_0"));
                wind_img.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_36_1"));

                power_wv.setVisibility(View.INVISIBLE);
                mode_wv.setVisibility(View.INVISIBLE);
                wind_wv.setVisibility(View.VISIBLE);
            }else{ // 开关控制
                mode_img.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_acl_mode_manual_0"));
                power_img.setBackgroundResource(SyroraApplication.getDrawIdResources("img_big_on_off"));
                wind_img.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_36_0"));

                power_wv.setVisibility(View.VISIBLE);
                mode_wv.setVisibility(View.INVISIBLE);
                wind_wv.setVisibility(View.INVISIBLE);
            }
        }

    }

	@Override
	public void initTitle(HashMap<String, View> map) {
		// The left title button is the only save path, because onClick writes the result when it
		// is tapped.
		map.get("layout_left_ll").setOnClickListener(this);
		((TextView)map.get("layout_title")).setText(devInfo.getiName());
	}

    private void initData(){
        initWheelData();
        initTheData();
    }

    private void initWheelData(){
        // The power labels are swapped for this type. Value 0 carries the "on" label here and the
        // "off" label for other types, so a saved conoff of 0 means different things per type.
        if(devInfo.getiType() == NWDevType.ThreeEspOn.getTypeValue()){
            power_wv.addData(SyroraApplication.getStringResources(R.string.text_on), 0);
            power_wv.addData(SyroraApplication.getStringResources(R.string.text_off), 1);
        }else{
            power_wv.addData(SyroraApplication.getStringResources(R.string.text_off), 0);
            power_wv.addData(SyroraApplication.getStringResources(R.string.text_on), 1);
        }
        mode_wv.addData(SyroraApplication.getStringResources(R.string.manual_mode), 0);
        mode_wv.addData(SyroraApplication.getStringResources(R.string.saving_mode), 1);
        mode_wv.addData(SyroraApplication.getStringResources(R.string.auto_mode), 2);

        // The wind wheel holds labels "1" to "10" with values 0 to 9, plus "SS" with value 10. For
        // example, a saved cwind of 10 centres on "SS".
        for(int i = 0; i < 10; i++){
            wind_wv.addData(String.valueOf(i + 1), i);
        }
        wind_wv.addData("SS", 10);

        // Every wheel starts at its first item, and then only the wheel for the action's ckey
        // moves to the saved value. With ckey 2 and cwind 3, wind shows "4" while power and mode
        // stay at their first labels.
        power_wv.setCenterItem(0);
        mode_wv.setCenterItem(0);
        wind_wv.setCenterItem(0);

        if(devAction.getCkey() == 1){
            mode_wv.setCenterItem(devAction.getCmode());
        }else if(devAction.getCkey() == 2){
            wind_wv.setCenterItem(devAction.getCwind());
        }else{
            power_wv.setCenterItem(devAction.getConoff());
        }

        LogUtil.i("happy", "add action detail");
    }

    private void initTheData(){
        // The request copies the device's name, id, type, sn, IR type and extension, so the
        // returned action can identify the device without devInfo.
        reqSceneAction = new ReqSceneInfoModel.SceneAction();
        reqSceneAction.setiName(devInfo.getiName());
        reqSceneAction.setDeviceId(devInfo.getiId());
        reqSceneAction.setRemoteType(devInfo.getiType());
        reqSceneAction.setSn(devInfo.getiSn());
        reqSceneAction.setDeviceType(devInfo.getIrType());
        reqSceneAction.setiExtend(devInfo.getiExtend());

        reqActionContent = new ReqSceneInfoModel.SceneAction.ActionContent();
        reqActionContent.setM_keyfile("1");
        reqActionContent.setDevice_id(1);
        // The ckey starts as the edited action's ckey, and the icon taps overwrite it.
        reqActionContent.setCkey(devAction.getCkey());
        reqSceneAction.setActionContent(reqActionContent);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
        switch (id){
            case R.id.layout_left_ll:

                // ckey 0 saves conoff from the power wheel, 1 saves cmode, and any other value
                // saves cwind. Only one of the three fields is written.
                if(reqActionContent.getCkey() == 0){
                    reqActionContent.setConoff((Integer)power_wv.getCenterItem());
                }else if(reqActionContent.getCkey() == 1){
                    reqActionContent.setCmode((Integer)mode_wv.getCenterItem());
                }else{
                    reqActionContent.setCwind((Integer)wind_wv.getCenterItem());
                }

                // The activity returns the request under "remote_control_result" with result code
                // 1003 and then finishes, which closes this card along with it.
                Intent intent=new Intent();
				intent.putExtra("remote_control_result", reqSceneAction);
				activity.setResult(1003, intent);
                activity.finish();
                break;
            // Each icon case repeats the matching initView branch and also sets ckey, which
            // decides what the back button saves. The hidden wheels keep their positions but are
            // not saved.
            case R.id.acl_act_mode_ig:

                mode_img.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_acl_mode_manual_1"));
                power_img.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_34_0"));
                wind_img.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_36_0"));

                power_wv.setVisibility(View.INVISIBLE);
                mode_wv.setVisibility(View.VISIBLE);
                wind_wv.setVisibility(View.INVISIBLE);
                reqActionContent.setCkey(1);
                break;
            case R.id.acl_act_power_ig:

                mode_img.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_acl_mode_manual_0"));
                power_img.setBackgroundResource(SyroraApplication.getDrawIdResources("img_big_on_off"));
                wind_img.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_36_0"));

                power_wv.setVisibility(View.VISIBLE);
                mode_wv.setVisibility(View.INVISIBLE);
                wind_wv.setVisibility(View.INVISIBLE);
                reqActionContent.setCkey(0);
                break;
            case R.id.acl_act_wind_ig:

                mode_img.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_acl_mode_manual_0"));
                power_img.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_34_0"));
                wind_img.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_36_1"));

                power_wv.setVisibility(View.INVISIBLE);
                mode_wv.setVisibility(View.INVISIBLE);
                wind_wv.setVisibility(View.VISIBLE);
                reqActionContent.setCkey(2);
                break;
    	}
	}

}
