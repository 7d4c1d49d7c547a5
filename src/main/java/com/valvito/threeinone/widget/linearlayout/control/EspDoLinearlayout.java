/*
 * Shows and controls a switchable device's on/off state and delay, starting from the device info
 * the hosting activity provides. The constructor reads the initial state and delay from the
 * device's JSON fields, draws them, wires the toggle button and runs a quiet firmware-version
 * check. onStart registers a DataLook observer and then requests device details. Replies for the
 * toggle, delete and detail orders update onOff, onLine and the stored version, and onStop
 * unregisters the observer. The title-bar editor dialog and the delay row send rename, update,
 * delete and delay-change actions through the same onClick.
 */
package com.valvito.threeinone.widget.linearlayout.control;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.AdditionalInfoService;
import com.syrora.service.ForwardService;
import com.syrora.service.GeneralService;
import com.syrora.service.IrplugService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralDevCache;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.NwHttpTool;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.StringUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.dialog.DevUpdateDialog;
import com.valvito.threeinone.Tool.dialog.NavigationDialog;
import com.valvito.threeinone.activity.control.LinearLayoutActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.GeneralFragment;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.widget.linearlayout.ChangeCard;
import com.valvito.threeinone.widget.linearlayout.DevIirEditorLinearlayout;
import com.valvito.threeinone.widget.linearlayout.DevIirEditorWithIirRNLinearLayout;
import com.valvito.threeinone.widget.linearlayout.ILinearLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EspDoLinearlayout extends ILinearLayout implements View.OnClickListener{

	private LinearLayoutActivity activity;
	private DeviceInfoModel devInfo;
	/**
	 * Indexed by the onOff encoding, so index 0 sends "on" and index 1 sends "off".
	 */
	private String[] onOffData = new String[]{"on","off"};
	TextView tv;
	private NavigationDialog dialog;
	/**
	 * 0 means the reported state is "on" and 1 means any other state; it stays 0 if the state JSON
	 * cannot be read.
	 */
	private int onOff;
	/**
	 * Delay in seconds, split into hours, minutes and seconds by updateDelayValue and sent with
	 * every toggle.
	 */
	private int delay;
	private TextView add_iir_ok,delay_value;
	private DataLook iLook;
	private ImageView on_off_ig;
	private LinearLayout delay_linearlayout;
	/**
	 * Stays 0 until a query-detail reply sets it from iIsOnline; while it is 0, espDo only shows
	 * the offline toast.
	 */
	private int onLine;
	
	private NwHttpTool nwHttpTool = new NwHttpTool();
	//服务器最新版本信息
		private String devVerServer;//服务器获取的版本
		//dialog里是否有是否更新更新项目
		private int needToUpdate;
		//更新dialog,多次复用
		private DevUpdateDialog devUpdateDialog;
	
	/**
	 * The order matters: init needs the activity's device info, initView draws the state that init
	 * parsed, and initEvent needs the button found by initView. Tag 1 makes the version check
	 * quiet, so its dialog only appears when an update exists.
	 */
	public EspDoLinearlayout(Context context,ChangeCard iChange) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.esp, this, true);
		this.iChange = iChange;
		init();
		initView();
		initEvent();
		getUpdateVer(1);
	}
	
	/**
	 * With tag 0 the editor icon is shown and opens the editor dialog. With tag 1 it is hidden and
	 * the right area gets a listener that does nothing. Any other tag leaves the right area as it
	 * was.
	 */
	@Override
	public void initTitle(HashMap<String, View> hashMap) {
		LinearLayout left = (LinearLayout) hashMap.get("layout_left_ll");
		left.setOnClickListener(this);
		
		TextView title = (TextView) hashMap.get("layout_title");
		title.setText(devInfo.getiName());
		
		LinearLayout right = (LinearLayout) hashMap.get("layout_right_ll");
		ImageView add = (ImageView) hashMap.get("layout_right_add");
		add.setBackgroundResource(R.mipmap.dev_editor);
		if(activity.getGeneralTag()==0){
			add.setVisibility(View.VISIBLE);
			right.setOnClickListener(this);
		}else if(activity.getGeneralTag()==1){
			add.setVisibility(View.INVISIBLE);
			right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
				}
			});
		}
		
	}

	/**
	 * Each parse has its own try, so a bad iState still lets the delay be read, and the reverse
	 * also holds. For example, iState {"state":"off"} gives onOff 1.
	 */
	private void init() {
		activity = (LinearLayoutActivity) getActivity();
		devInfo = activity.getDevInfo();
		
		try {
			JSONObject jsonObj = new JSONObject(devInfo.getiState());
			onOff = jsonObj.getString("state").equals("on")?0:1;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			JSONObject jsonObj = new JSONObject(devInfo.getiExtend());
			delay = Integer.parseInt(jsonObj.getString("delay"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		on_off_ig = getView(R.id.on_off_ig);
		delay_linearlayout = getView(R.id.delay_linearlayout, this);
		add_iir_ok = findViewById(R.id.add_iir_ok);
		updateWithState(onOff);
		delay_value = getView(R.id.delay_value);
		delay_value.setText(updateDelayValue());
	}

	/**
	 * Example: a delay of 3725 gives 3725/3600 = 1 hour, 3725%3600 = 125 and 125/60 = 2 minutes,
	 * and 125%60 = 5 seconds. Each part goes through length2String with length 2 before it fills
	 * the delay_value format.
	 */
	private String updateDelayValue() {
		return String.format(SyroraApplication.getStringResources(R.string.delay_value),
						GeneralTool.length2String(String.valueOf(delay / 3600), 2),
						GeneralTool.length2String(String.valueOf(delay % 3600 / 60), 2),
						GeneralTool.length2String(String.valueOf(delay % 3600 % 60), 2));
	}

	private void initEvent() {
		add_iir_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends the opposite of the current state: when onOff is 1 (off), index 0 ("on")
				// is sent. The button is not redrawn here but when the ORDER_ESP_DO reply arrives.
				if (onOff == 1) {
					espDo(0);
				} else if (onOff == 0) {
					espDo(1);
				}
			}
		});
	}
	
	/**
	 * Tag 1 is the quiet check from the constructor, and tag 0 comes from the editor's update item
	 * and always shows the dialog. Dots are removed and the versions are compared as integers:
	 * server "1.2.3" gives 123 against device "1.2.0" at 120, so needToUpdate becomes 1. A blank
	 * server version sets both to 0, which means no update.
	 */
	private void getUpdateVer(final int tag) {
		nwHttpTool.getUrl(DevIirEditorLinearlayout.iirVerUrl+"wifiplug"+DevIirEditorLinearlayout.iirVerUrl1,
				new NwHttpTool.HttpListen() {
					@Override
					public void respondData(String respondData) {
						Gson gson = new Gson();
						try {
							JSONObject jsonObj = new JSONObject(respondData);
							JSONObject jsonObj1 = new JSONObject(jsonObj.getString("product"));
							devVerServer = jsonObj1.getString("version");
							int dSV = 0;
							int dLV = 0;
							if(StringUtil.isSpace(devVerServer)){
								dSV = 0;
								dLV = 0;
							}else{
								dSV = Integer.parseInt(devVerServer.replace(".", ""));
								dLV = Integer.parseInt(devInfo.getiVersion().replace(".", ""));
							}
							if(dSV>dLV){
								needToUpdate = 1;
							}else{
								needToUpdate = 0;
							}
							showUpdateDialog(tag);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			});
	}
	//显示更新dialog
	private void showUpdateDialog(int tag){
		// A new dialog is built on every call, with a 30000 timeout passed in, and is always
		// initialised. It is shown unless this is the quiet check and nothing needs updating.
		devUpdateDialog = new DevUpdateDialog(context, 
				devInfo, 
				devVerServer, 
				30000,
				new DevUpdateDialog.UpdateOkListen() {
			@Override
			public void update() {
				initUpgrade(devVerServer);
			}

			@Override
			public void overUpdate() {
				//更新超时,关闭当前页面,重新进入
				activity.finish();
			}
		});
		devUpdateDialog.initDialog();
		if(tag==1&&needToUpdate==0){
			
		}else{
			devUpdateDialog.showDialog();
		}
		
     }
	/**
	 * Appends the server version to the download address mapped by SyroraInfo.toServer, then asks
	 * AdditionalInfoService to upgrade the device with this serial number. Failures are only
	 * printed.
	 */
	private void initUpgrade(String devVerServer2) {
		AdditionalInfoService additionInfoService = null;
		additionInfoService = ServiceApi.getInstance().getService(AdditionalInfoService.class);
		try {
			String updateUrl = SyroraInfo.toServer("http://203.0.113.5:8084/update/wifiplug/download?version=")+devVerServer2;
			additionInfoService.espUpgrade(
					updateUrl,
					devInfo.getiSn());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the device type, "on" or "off", an empty JSON object string, the serial number and the
	 * current delay. The new state is drawn only when the reply comes back through the observer.
	 */
	private void espDo(int on0Off1) {
		if(onLine==0){
			ToastUtil.show(context, SyroraApplication.getStringResources(R.string.dev_offline));
			return;
		}
		GeneralService gService = ServiceApi.getInstance().getService(GeneralService.class);
		try {
			gService.espDo(devInfo.getiType(), onOffData[on0Off1], new JsonObject().toString(),
					devInfo.getiSn(), delay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onStart() {
		// The observer is registered before queryDetail is sent so that the reply, which sets
		// onLine, onOff and the version, is not missed.
		super.onStart();
		addLook();
		ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);
		try {
			forwardService.queryDetail(devInfo.getiId(), devInfo.getiType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Builds a fresh observer on each onStart. Messages whose OrderTool.getResult is not 0 are
	 * ignored, and each of the three orders is registered with its own service id.
	 */
	private void addLook() {
		iLook = new DataLook() {
			
			@Override
			protected void respondAndUpdata(XhcMessage laData) {
				try {
					JSONObject jsonObj = new JSONObject(laData.data);
					if(OrderTool.getResult(jsonObj)==0){
						if(jsonObj.getInt("cmd")==OrderTool.ORDER_ESP_DO){
							String deviceAction = jsonObj.getString("deviceAction");
							onOff = deviceAction.equals("on")?0:1;
							updateWithState(onOff);
						}else if(jsonObj.getInt("cmd")==OrderTool.ORDER_IIR_DELETE){
							
							//删除缓存中对应设备
							GeneralDevCache generalDevCache = new GeneralDevCache(aCache);
							generalDevCache.generalDevCache(devInfo,1);
							// After the cache entry is removed, the GENERAL_EDITOR action is
							// broadcast and then this screen closes.
							Intent intentDelDev = new Intent();
							intentDelDev.setAction(GeneralFragment.GENERAL_EDITOR);
							context.sendBroadcast(intentDelDev);
							
							activity.finish();
						}else if(jsonObj.getInt("cmd")==OrderTool.ORDER_QUERY_DETAIL){
							// deviceInfo and its iState arrive as nested JSON strings and are
							// parsed one after the other. The version saved here is what later
							// update checks compare against.
							JSONObject jsonDevInfo = new JSONObject(jsonObj.getString("deviceInfo"));
							onLine = jsonDevInfo.getInt("iIsOnline");
							JSONObject iIsOnline = new JSONObject(jsonDevInfo.getString("iState"));
							String onOffS = iIsOnline.getString("state");
							onOff = onOffS.equals("on")?0:1;
							updateWithState(onOff);
							devInfo.setiVersion(jsonDevInfo.getString("iVersion"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		iLook.addOrder(new OrderModel(OrderTool.ORDER_ESP_DO, OrderTool.ID_GENERAL));
		iLook.addOrder(new OrderModel(OrderTool.ORDER_IIR_DELETE, OrderTool.ID_IRPLUG));
		iLook.addOrder(new OrderModel(OrderTool.ORDER_QUERY_DETAIL, OrderTool.ID_FORWORD));
		DataLooked.getDataLooked().addObserver(iLook);
	}

	/**
	 * Only 0 and 1 change the button and icon; any other value leaves them as they were.
	 */
	private void updateWithState(int onOff) {
		if(onOff==0){
			add_iir_ok.setBackgroundResource(R.drawable.add_iir_oklight);
			add_iir_ok.setText(SyroraApplication.getStringResources(R.string.to_do_on));
			on_off_ig.setBackgroundResource(R.mipmap.esp_on);
		}else if(onOff==1){
			add_iir_ok.setBackgroundResource(R.drawable.add_iir_ok);
			add_iir_ok.setText(SyroraApplication.getStringResources(R.string.to_do_off));
			on_off_ig.setBackgroundResource(R.mipmap.esp_off);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Removes the observer that the matching onStart added, so each start/stop pair leaves
		// none behind.
		DataLooked.getDataLooked().deleteObserver(iLook);
	}
	
	/**
	 * All three items call back into this view's onClick, and the second name field is hidden. The
	 * red dot shows when the last version check found an update.
	 */
	private void editorDialog() {
		dialog = new NavigationDialog(context, R.layout.dev_editor) {
			
			@Override
			protected void initView(NavigationDialog dialog) {
				TextView dev_reset = dialog.findViewById(R.id.dev_iir_editor_with_editor_dev1);
				TextView dev_del = dialog.findViewById(R.id.dev_iir_editor_with_del_dev);
				dev_reset.setText(SyroraApplication.getStringResources(R.string.iirdev_editor1));
				dev_del.setText(SyroraApplication.getStringResources(R.string.iirdev_del1));
				RelativeLayout dev_updata = dialog.findViewById(R.id.dev_iir_editor_with_updata);
				ImageView dev_updata_redDot = dialog.findViewById(R.id.iir_dev_updata_with_reddot);
				TextView dev_editor_name = dialog.findViewById(R.id.dev_iir_editor_with_editor_dev2);
				dev_editor_name.setVisibility(View.GONE);
				if(needToUpdate==1){
					dev_updata_redDot.setVisibility(View.VISIBLE);
				}else{
					dev_updata_redDot.setVisibility(View.INVISIBLE);
				}
				dev_reset.setOnClickListener(EspDoLinearlayout.this);
				dev_updata.setOnClickListener(EspDoLinearlayout.this);
				dev_del.setOnClickListener(EspDoLinearlayout.this);
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id for the title bar, the editor dialog items and the delay row. The
		// dialog items dismiss the dialog first, which relies on editorDialog having set the
		// dialog field.
		int id = v.getId();
		if (id == R.id.layout_left_ll) {
			activity.finish();
		} else if(id==R.id.layout_right_ll){
			editorDialog();
		}else if (id == R.id.dev_iir_editor_with_editor_dev1) {
			dialog.dismiss();
			HashMap<String, Object> hash = new HashMap<>();
			hash.put("view_tag", 0);
			DevIirEditorWithIirRNLinearLayout reset = new DevIirEditorWithIirRNLinearLayout(
					context, iChange, hash);
			iChange.changeInLayout(reset);
		}else if (id == R.id.dev_iir_editor_with_updata) {
			dialog.dismiss();
			getUpdateVer(0);
		} else if (id == R.id.dev_iir_editor_with_del_dev) {
			dialog.dismiss();
			// The delete reply arrives as ORDER_IIR_DELETE, which clears the cache and closes the
			// screen.
			IrplugService irplugService = ServiceApi.getInstance().getService(IrplugService.class);
			try {
				irplugService.irPlugDelete(SyroraInfo.userId, SyroraInfo.homeId,devInfo.getRoomId(), devInfo.getiId(), devInfo.getiSn());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (id == R.id.delay_linearlayout) {
			// Opens the delay editor with the current delay. On confirm, the new delay is shown at
			// once and saved as {"delay":n} through irPlugUpdate, which sends the unchanged name
			// along with it.
			HashMap<String, Object> hash = new HashMap<>();
			hash.put("delay", delay);
			EspDoInfoLinearlayout linearlayout = new EspDoInfoLinearlayout(context, iChange, hash);
			linearlayout.setDelayOkTheListen(new EspDoInfoLinearlayout.DelayOk() {
				@Override
				public void appoint(int delay1) {
					delay = delay1;
					delay_value.setText(updateDelayValue());
					IrplugService service = ServiceApi.getInstance().getService(IrplugService.class);
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("delay", delay);
						service.irPlugUpdate(SyroraInfo.userId, SyroraInfo.homeId,devInfo.getRoomId(), devInfo.getiId(), devInfo.getiName(), jsonObject.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			iChange.changeInLayout(linearlayout);
		}
	}
}
