/*
 * Lets the user choose a power, mode, temperature or wind setting on wheels and learn the key id
 * that setting maps to. Tapping one of the four category rows stores the category in iValue and
 * shows only that category's selector. Tapping either learn button reads all the wheels and turns
 * the category and values into a key id with getKeyId. Unless the activity's learnKeydata already
 * holds that id, it then opens a waiting layout with the id, the remote and device ids and the
 * brand info. Another row opens the keep-the-key layout. Between onStart and onStop, a DataLook
 * observer waits for the device-add order and closes this layout when it arrives.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.message.XhcMessage;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.control.LinearLayoutActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.IirDevLearnTheKeyModel;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * AIR
 */
public class IirLearnKeyToAirLinearlayout extends IirLearnLinearLayout implements View.OnClickListener,WheelView.OnClickWheel{

	private LinearLayout iirlearn_air_power;
	private LinearLayout iirlearn_air_wind;
	private LinearLayout iirlearn_air_tp;
	private LinearLayout iirlearn_air_mode;
	private ImageView learn_key_info;
	private ImageView learnok;
	private WheelView learn_key_wheel_power;
	private WheelView learn_key_wheel_power_mode;
	private WheelView learn_key_wheel_tp1;
	private WheelView learn_key_wheel_tp2;
	private LinearLayout wheel_tp_ll;
	private WheelView learn_key_wheel_wind;
	private TextView learn_ok;
	private DataLook iLook;
	
	
	
	//选定值,直接确定
	private int powerValue;
	private int windValue;
	/**
	 * getKeyId never sees the starting 25, because both learn paths first overwrite tpValue from
	 * wheel tp2.
	 */
	private int tpValue=25;
	private int modeValue;
	private int tpType;
	
	private int iValue;//判断按钮id,
	/**
	 * Holds the four selectors in the order power 0, mode 1, temperature 2, wind 3. This matches
	 * the iValue codes, so updataWheel can index the list directly.
	 */
	private ArrayList<View> viewArray;
	
	//电源,模式,温度,风量...
	public static HashMap<String, Integer> keyIdArray=new HashMap<String, Integer>(){
		{
		    // Each key is the category digit followed by the wheel value; e.g. power value 1 gives
		    // "01", key id 34, and wind value 2 gives "32", key id 37. Temperature ids are not
		    // stored here but computed in getKeyId.
		    put("00",33);
		    put("01",34);
		    put("10",44);
		    put("11",40);
		    put("12",42);
		    put("13",41);
		    put("14",35);
		    put("30",32);
		    put("31",36);
		    put("32",37);
		    put("33",38);
		}
	};

	/**
	 * The context must be a LinearLayoutActivity, since the cast fills the inherited activity
	 * field whose learnKeydata the learn checks read. Views are looked up right here in the
	 * constructor.
	 */
	public IirLearnKeyToAirLinearlayout(Context context, ChangeCard iChange,
			HashMap<String, Object> intentData) {
		super(context, iChange, intentData); // 固定传入
		activity=(LinearLayoutActivity) context;
		LayoutInflater.from(context).inflate(R.layout.iir_learn_key_to_air_linearlayout, this, true);
		initView();
	}
	public IirLearnKeyToAirLinearlayout(Context context, ChangeCard iChange) {
		this(context, iChange, null);
	}
	
	private void initView() {
		iirlearn_air_power = getView(R.id.iirlearn_air_power, this);
		iirlearn_air_wind = getView(R.id.iirlearn_air_wind, this);
		iirlearn_air_tp = getView(R.id.iirlearn_air_tp, this);
		iirlearn_air_mode = getView(R.id.iirlearn_air_mode, this);
		
		learn_key_info = getView(R.id.learn_key_info, this);
		learnok = getView(R.id.learnok, this);//跳到配对指令码的页面
		
		viewArray = new ArrayList<View>();
		
		learn_key_wheel_power = getView(R.id.learn_key_wheel_power, viewArray);
		learn_key_wheel_power.addData(SyroraApplication.getArrayResources(context,R.array.learn_power_na));
		// The wheel starts centred on the middle of its array; e.g. an array of length 5 gives
		// position 2 by integer division.
		learn_key_wheel_power.setCenterItem(SyroraApplication.getArrayResources(context,R.array.learn_power_na).length/2);
		learn_key_wheel_power.setOnClickWheel(this);
		
		learn_key_wheel_power_mode = getView(R.id.learn_key_wheel_power_mode, viewArray);
		learn_key_wheel_power_mode.addData(SyroraApplication.getArrayResources(context,R.array.iir_air_mode));
		learn_key_wheel_power_mode.setCenterItem(SyroraApplication.getArrayResources(context,R.array.learn_mode_na).length/2);
		learn_key_wheel_power_mode.setOnClickWheel(this);
		
		
		// The temperature container takes index 2. tp1 and tp2 are fetched without a list, so
		// updataWheel never targets them directly.
		wheel_tp_ll = getView(R.id.wheel_tp_ll, viewArray);
		
		learn_key_wheel_wind = getView(R.id.learn_key_wheel_wind, viewArray);
		learn_key_wheel_wind.addData(SyroraApplication.getArrayResources(context,R.array.learn_wind_na));
		learn_key_wheel_wind.setCenterItem(SyroraApplication.getArrayResources(context,R.array.learn_wind_na).length/2);
		learn_key_wheel_wind.setOnClickWheel(this);
		
		learn_key_wheel_tp1 = getView(R.id.learn_key_wheel_tp1);
		learn_key_wheel_tp1.addData(SyroraApplication.getArrayResources(context,R.array.learn_tp_na));
		learn_key_wheel_tp1.setCenterItem(SyroraApplication.getArrayResources(context,R.array.learn_tp_na).length/2);
		learn_key_wheel_tp1.setOnClickWheel(this);
		
		learn_key_wheel_tp2 = getView(R.id.learn_key_wheel_tp2);
		// Fills tp2 with 15 entries, labels "16" to "30" paired with values 16 to 30, so tpValue
		// stays in that range.
		for (int i = 0; i < 15; i++) {
			learn_key_wheel_tp2.addData(""+(16+i), 16+i);
		}
		learn_key_wheel_tp2.setCenterItem(7);
		learn_key_wheel_tp2.setOnClickWheel(this);
		
		learn_ok = getView(R.id.learn_ok, this);
	}
	
	

	@Override
	public void onEvent(View v) {
		if (v.getId()==R.id.iirlearn_air_power) {
			iValue=0;//0电源
			updataWheel(iValue);
			
		}else if (v.getId()==R.id.iirlearn_air_wind) {
			iValue=3;//3风量
			updataWheel(iValue);
		}else if (v.getId()==R.id.iirlearn_air_tp) {
			iValue=2;//2温度
			updataWheel(iValue);
		}else if (v.getId()==R.id.iirlearn_air_mode) {
			iValue=1;//1模式
			updataWheel(iValue);
		}else if (v.getId()==R.id.learn_key_info) {//跳道保持键学习界面
			HashMap<String, Object> intentDataMap=new HashMap<String, Object>();
			intentDataMap.put("remote_id", intentData.get("remote_id"));
			intentDataMap.put("device_id", intentData.get("device_id"));
			IirLearnKeepTheKeyLinearlayout keep=new IirLearnKeepTheKeyLinearlayout(context, iChange, intentDataMap);
			iChange.changeInLayout(keep);
		}else if (v.getId()==R.id.learnok) {
			//点击学习按钮都,把没有显示的获取回来
			powerValue=(Integer) learn_key_wheel_power.getCenterItem();
			windValue=(Integer) learn_key_wheel_wind.getCenterItem();
			modeValue=(Integer) learn_key_wheel_power_mode.getCenterItem();
			tpType=(Integer) learn_key_wheel_tp1.getCenterItem();
			tpValue=(Integer) learn_key_wheel_tp2.getCenterItem();
			//0电源,1模式,2温度,3风量,查看用户选定的id.
			int keyId =getKeyId(iValue);
			LogUtil.i("---------------keyid = "+keyId);
			// Duplicate check: an id that is already learned shows the iir_have_learn toast and
			// stops here.
			for (IirDevLearnTheKeyModel iirDevLearnTheKeyModel : activity.learnKeydata) {
				if (iirDevLearnTheKeyModel.getKeyId() == keyId) {
					ToastUtil.show(context, SyroraApplication.getStringResources(R.string.iir_have_learn));
					return;
				}
			}
			HashMap<String, Object> intentMap = new HashMap<String, Object>();
			intentMap.put("view_tag", 2);//授权学习
			intentMap.put("key_id", keyId);
			intentMap.put("remote_id", intentData.get("remote_id"));
			intentMap.put("device_id", intentData.get("device_id"));
			intentMap.put("brand_info", iirBrandnameWithLinkEntity);
			IirLinkWaittingLinearlayout waittingLinearlayout = new IirLinkWaittingLinearlayout(
					context, iChange, intentMap);
			iChange.changeInLayout(waittingLinearlayout);

		}else if (v.getId()==R.id.learn_ok) {
			toLearn();
		}
	}
	
	//更新滚动条
	private void updataWheel(int iValue2) {
		// Hides all four selectors, then shows the one at index iValue2. Callers pass only 0 to 3.
		for (View child : viewArray) {
			child.setVisibility(View.INVISIBLE);
		}
		viewArray.get(iValue2).setVisibility(View.VISIBLE);
	}

	@Override
	public void OnClickWheel(View thisView) {
		
	}

	
	@Override
	public void onStart() {
		// Each onStart registers a new observer and onStop removes it, so the two must run in
		// pairs or observers stack up.
		super.onStart();
		addLook();
	}
	@Override
	public void onStop() {
		super.onStop();
		DataLooked.getDataLooked().deleteObserver(iLook);
	}
	private void addLook() {
		// When a matching response arrives, the observer leaves this layout through
		// changeOutLayout.
		iLook = new DataLook() {
			@Override
			protected void respondAndUpdata(XhcMessage xhcMessage) {
				//学习完成回调界面
				iChange.changeOutLayout();
			}
		};
		// Ties the observer to the device-add order with the IR plug id.
		iLook.addOrder(new OrderModel(OrderTool.ORDER_IIR_DEV_ADD, OrderTool.ID_IRPLUG));
		DataLooked.getDataLooked().addObserver(iLook);
	}

	
	/**
	 * Maps a category code to a key id, using the wheel values already read into the fields.
	 * Power, mode and wind look up keyIdArray. Temperature is computed: scale 0 gives tpValue+29,
	 * so 16 to 30 become 45 to 59, and scale 1 adds 15 more, giving 60 to 74. An unknown category
	 * or scale returns 0.
	 */
	private int getKeyId(int keyid){
		if (keyid==0) {//电源
			return keyIdArray.get(""+keyid+""+powerValue);
		}else if (keyid==1) {//模式
			return keyIdArray.get(""+keyid+""+modeValue);
		}else if (keyid==2) {//温度
			if (tpType==0) {//range =0,16-30°C
				return tpValue+29;
			}else if (tpType==1) {//range =1,16-30℉
				return tpValue+29+15;
			}
		}else if (keyid==3) {//风量
			return keyIdArray.get(""+keyid+""+windValue);
		}
		return 0;
	}
	
	
	@Override
	public void rightListern() {

	}

	/**
	 * Same steps as the learnok branch of onEvent: read every wheel, derive the key id, refuse an
	 * already-learned id with a toast, then open the waiting layout.
	 */
	private void toLearn() {
		//点击学习按钮都,把没有显示的获取回来
		powerValue=(Integer) learn_key_wheel_power.getCenterItem();
		windValue=(Integer) learn_key_wheel_wind.getCenterItem();
		modeValue=(Integer) learn_key_wheel_power_mode.getCenterItem();
		tpType=(Integer) learn_key_wheel_tp1.getCenterItem();
		tpValue=(Integer) learn_key_wheel_tp2.getCenterItem();
		//0电源,1模式,2温度,3风量,查看用户选定的id.
		int keyid =getKeyId(iValue);
		LogUtil.i("--------------keyid = "+keyid);
		ArrayList<IirDevLearnTheKeyModel> pairings = activity.learnKeydata;
		for (IirDevLearnTheKeyModel iirDevLearnTheKeyModel : pairings) {
			if (iirDevLearnTheKeyModel.getKeyId() == keyid) {// 过于过学习过的keyid,就不提醒学习了
				ToastUtil.show(context, SyroraApplication.getStringResources(R.string.iir_have_learn));
				return;
			}
		}
		HashMap<String, Object> intentMap = new HashMap<String, Object>();
		intentMap.put("view_tag", 2);//授权学习
		intentMap.put("key_id", keyid);
		intentMap.put("remote_id", intentData.get("remote_id"));
		intentMap.put("device_id", intentData.get("device_id"));
		intentMap.put("brand_info", iirBrandnameWithLinkEntity);
		IirLinkWaittingLinearlayout waittingLinearlayout = new IirLinkWaittingLinearlayout(
				context, iChange, intentMap);
		iChange.changeInLayout(waittingLinearlayout);
	}
}
