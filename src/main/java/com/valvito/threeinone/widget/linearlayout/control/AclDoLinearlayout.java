/*
 * Drives a control panel for one networked device inside a LinearLayoutActivity, covering power,
 * fan speed, mode, a delay timer and air readings. Shared fields (onOff, mode, windSpeed, delay
 * and the air readings) are filled first from the device model's iState and iExtend JSON. Later
 * they are overwritten by messages that reach a DataLook observer, which is registered in onStart
 * and removed in onStop. After any change the update methods redraw the views from those fields.
 * Clicks change the fields at once, send a command through GeneralService and redraw without
 * waiting for the device's echo. A server version check runs at construction and again on request,
 * and decides whether the update dialog appears.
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
import com.valvito.threeinone.Tool.LogUtil;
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

public class AclDoLinearlayout extends ILinearLayout implements View.OnClickListener {

	private LinearLayoutActivity activity;
	private DeviceInfoModel devInfo;
	private int onLine;

	/**
	 * powerDo indexes this with onOff, which the click handler keeps at 0 or 1, so index 0 sends
	 * "off" and index 1 sends "on".
	 */
	private String[] onOffData = { "off", "on" };
	private NwHttpTool nwHttpTool = new NwHttpTool();
	/**
	 * Step index from 0 to 10; updateWindState shows steps 0 to 9 as "1" to "10" and step 10 as
	 * "SS".
	 */
	private int windSpeed = 0;
	private int direct = 1;
	/**
	 * 1 means on and 0 means off, taken from the "state" string in parseState or from deviceAction
	 * messages.
	 */
	private int onOff;
	/**
	 * 0, 1 and 2 select the manual, saving and auto texts and icons in updateModeState.
	 */
	private int mode = 0;

	private ImageView on_off_ig;

	private ImageView wind_sub_ig;
	private ImageView wind_add_ig;
	private ImageView mode_ig;

	private LinearLayout delay_linearlayout;

	private TextView delay_value;

	/**
	 * Delay in seconds, read from iExtend's "delay" key and passed with every command sent to the
	 * device.
	 */
	private int delay;

	private DataLook iLook;

	private TextView wind_tv;
	private TextView mode_tv;
	private LinearLayout wind_ll;

	/**
	 * Inflation must come before initView, which looks up child views. init must run before
	 * initView, which draws the fields that init parses. getUpdateVer(1) is a silent check that
	 * shows the dialog only when the server version is newer.
	 */
	public AclDoLinearlayout(Context context, ChangeCard iChange) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.acl_do_linearlayout, this, true);
		this.iChange = iChange;
		init();
		initView();
		getUpdateVer(1);
	}

	/**
	 * With general tag 0 the edit icon shows and opens editorDialog through onClick. With tag 1
	 * the icon is hidden and an empty listener swallows taps. Any other tag leaves the right area
	 * without a listener.
	 */
	@Override
	public void initTitle(HashMap<String, View> idMap) {
		LinearLayout left_linearlayout = (LinearLayout) idMap.get("layout_left_ll");
		left_linearlayout.setOnClickListener(this);
		TextView title_textView = (TextView) idMap.get("layout_title");
		title_textView.setText(devInfo.getiName());
		LinearLayout right_linearlayout = (LinearLayout) idMap.get("layout_right_ll");
		ImageView right_add = (ImageView) idMap.get("layout_right_add");
		right_add.setBackgroundResource(R.mipmap.dev_editor);
		if (activity.getGeneralTag() == 0) {
			right_add.setVisibility(View.VISIBLE);
			right_linearlayout.setOnClickListener(this);
		} else if (activity.getGeneralTag() == 1) {
			right_add.setVisibility(View.INVISIBLE);
			right_linearlayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
		}
	}

	private LinearLayout air_ll;
	private LinearLayout pic_ll;

	private TextView pm25_tv;
	private TextView hcho_tv;
	private TextView tempr_tv;
	private TextView humi_tv;
	private TextView co2_tv;
	private TextView air_quality_tv;

	/**
	 * Each reading uses -1 to mean no value; updateAirInfo shows "--" for it and leaves it out of
	 * the overall grade.
	 */
	private int nPm25 = -1;
	private float nHcho = -1;
	private int nTemp = -1;
	private int nHumi = -1;
	private int nCo2 = -1;
	private int nairQuality = -1;

	/**
	 * Tracks which slot air_ll and pic_ll hold: 1 is the layout as inflated, 0 means their layout
	 * params have been swapped.
	 */
	private int nShowAirInfo = 1;

	/**
	 * If iExtend is missing, is not JSON or has no numeric "delay", the exception is only logged
	 * and delay keeps its default of 0.
	 */
	private void init() {
		activity = (LinearLayoutActivity) getActivity();
		devInfo = activity.getDevInfo();
		parseState(devInfo.getiState());
		onLine = devInfo.getiIsOnline();
		LogUtil.i("happy", devInfo.getiState());
		LogUtil.i("happy", "Online:" + String.valueOf(onLine));
		try {
			JSONObject json = new JSONObject(devInfo.getiExtend());
			delay = Integer.parseInt(json.getString("delay"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Missing "state", "mode" or "speed" keys leave the current field values alone. When "airInfo"
	 * is present, every missing reading is reset to -1. "airInfo" holds a JSON string that is
	 * parsed a second time. Any exception stops parsing midway and keeps the fields already set.
	 */
	private void parseState(String iState) {
		try {
			JSONObject json = new JSONObject(iState);
			if (json.has("state")) {
				String state = json.getString("state");
				onOff = state.equals("on") ? 1 : 0;
			}
			if (json.has("mode")) {
				mode = json.getInt("mode");
			}
			if (json.has("speed")) {
				windSpeed = json.getInt("speed");
			}
			if (json.has("airInfo")) {
				String nairInfo = json.getString("airInfo");
				JSONObject jairInfo = new JSONObject(nairInfo);

				if (jairInfo.has("pm25")) {
					nPm25 = jairInfo.getInt("pm25");
				} else {
					nPm25 = -1;
				}
				if (jairInfo.has("humity")) {
					nHumi = jairInfo.getInt("humity");
				} else {
					nHumi = -1;

				}
				if (jairInfo.has("co2")) {
					nCo2 = jairInfo.getInt("co2");
				} else {
					nCo2 = -1;
				}
				if (jairInfo.has("tempr")) {
					nTemp = jairInfo.getInt("tempr");
				} else {
					nTemp = -1;
				}
				if (jairInfo.has("methanal")) {
					nHcho = jairInfo.getInt("methanal");
				} else {
					nHcho = -1;
				}
				// The methanal value arrives as an integer scaled by 1000, so 450 becomes 0.45 for
				// the thresholds in updateAirInfo.
				nHcho = nHcho / 1000;

				if (jairInfo.has("airQuality")) {
					nairQuality = jairInfo.getInt("airQuality");
				} else {
					nairQuality = -1;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The views fetched with this as the second argument are the ones whose ids onClick dispatches
	 * on. The air text views must be looked up before updateAirInfo writes to them.
	 */
	private void initView() {
		on_off_ig = getView(R.id.acl_do_power_ig, this);
		mode_ig = getView(R.id.acl_do_mode_ig, this);

		wind_ll = findViewById(R.id.acl_tv_vol_ll);
		wind_add_ig = getView(R.id.acl_wind_vol_up, this);
		wind_sub_ig = getView(R.id.acl_wind_vol_down, this);

		wind_tv = getView(R.id.acl_speed_vol);
		mode_tv = getView(R.id.acl_mode_vol);

		delay_linearlayout = getView(R.id.delay_linearlayout, this);
		delay_value = getView(R.id.delay_value);

		air_ll = findViewById(R.id.acl_air_ll);
		pic_ll = findViewById(R.id.acl_pic_ll);

		updateWithState(onOff);
		updateWindState(windSpeed);
		updateModeState(mode);
		delay_value.setText(updateDelayValue());

		pm25_tv = getView(R.id.acl_pm25_tv);
		hcho_tv = getView(R.id.acl_hcho_tv);
		tempr_tv = getView(R.id.acl_temp_tv);
		humi_tv = getView(R.id.acl_hum_tv);
		co2_tv = getView(R.id.acl_co2_tv);
		air_quality_tv = getView(R.id.acl_air_quality_tv);
		updateAirInfo();
	}

	/**
	 * Splits the delay seconds into hours, minutes and seconds, each passed through length2String
	 * with width 2. For example, 3725 gives 3725/3600 = 1 hour, (3725%3600)/60 = 125/60 = 2
	 * minutes and 125%60 = 5 seconds.
	 */
	private String updateDelayValue() {

		String hour = String.format(SyroraApplication.getStringResources(R.string.delay_value),
				GeneralTool.length2String(String.valueOf(delay / 3600), 2),
				GeneralTool.length2String(String.valueOf((delay % 3600) / 60), 2),
				GeneralTool.length2String(String.valueOf(((delay % 3600) % 60)), 2));

		return hour;
	}

	private String devVerServer;
	private int needToUpdate;

	/**
	 * 获取云端设备版本号
	 * 
	 */
	private void getUpdateVer(final int tag) {
		// The reply's "product" value is itself a JSON string that holds "version". Both versions
		// are compared as integers after their dots are removed, so "1.2.3" becomes 123. A blank
		// server version sets both values to 0, which counts as up to date. The tag is passed
		// through: 1 means a silent check and 0 means the user asked for it.
		nwHttpTool.getUrl(DevIirEditorLinearlayout.iirVerUrl + "acl" + DevIirEditorLinearlayout.iirVerUrl1, new NwHttpTool.HttpListen() {
			@Override
			public void respondData(String result) {
				Gson gson = new Gson();
				try {
					LogUtil.i("happy", "get device version:" + result);
					JSONObject json = new JSONObject(result);
					json = new JSONObject(json.getString("product"));
					devVerServer = json.getString("version");
					int serverVer;
					int localVer;
					if (StringUtil.isSpace(devVerServer)) {
						serverVer = 0;
						localVer = 0;
					} else {
						serverVer = Integer.parseInt(devVerServer.replace(".", ""));
						localVer = Integer.parseInt(devInfo.getiVersion().replace(".", ""));
					}
					if (serverVer <= localVer) {
						needToUpdate = 0;
					} else {
						needToUpdate = 1;
					}
					showUpdateDialog(tag);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private DevUpdateDialog devUpdateDialog;

	/**
	 * The dialog is always built, so editorDialog and the update action can rely on
	 * devUpdateDialog. It is skipped only on a silent check with no update, so an explicit check
	 * shows it even when the device is current. Ending the update closes the activity.
	 */
	private void showUpdateDialog(int tag) {
		devUpdateDialog = new DevUpdateDialog(context, devInfo, devVerServer, 30000, new DevUpdateDialog.UpdateOkListen() {
			@Override
			public void update() {
				initUpgrade(devVerServer);
			}

			@Override
			public void overUpdate() {
				activity.finish();
			}
		});
		devUpdateDialog.initDialog();
		if (tag == 1 && needToUpdate == 0) {

		} else {
			devUpdateDialog.showDialog();
		}
	}

	/**
	 * Asks the device, addressed by serial number, to upgrade from a download URL built by
	 * SyroraInfo.toServer followed by the server version string.
	 */
	private void initUpgrade(String verson) {
		AdditionalInfoService ws = ServiceApi.getInstance().getService(AdditionalInfoService.class);
		try {
			ws.espUpgrade(SyroraInfo.toServer("http://203.0.113.5:8084/update/acl/download?version=") + verson, devInfo.getiSn());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * While offline this only shows a toast. The caller has already flipped onOff, so the icon
	 * still changes even though no command was sent. The power command sends the action word with
	 * an empty JSON object as its parameter.
	 */
	private void powerDo(int state) {
		if (onLine == 0) {
			ToastUtil.show(context, SyroraApplication.getStringResources(R.string.dev_offline));
			return;
		}
		GeneralService ws = ServiceApi.getInstance().getService(GeneralService.class);
		try {
			ws.aclDo(devInfo.getiType(), onOffData[state], new JsonObject().toString(), devInfo.getiSn(), delay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the action "speed" with parameter {"value": n}, the same shape that addLook reads back
	 * from the "parameter" field of ORDER_ESP_DO messages.
	 */
	private void windDo(int windvalue) {
		if (onLine == 0) {
			ToastUtil.show(context, SyroraApplication.getStringResources(R.string.dev_offline));
			return;
		}
		GeneralService ws = ServiceApi.getInstance().getService(GeneralService.class);
		try {

			JsonObject json = new JsonObject();
			json.addProperty("value", windvalue);
			ws.aclDo(devInfo.getiType(), "speed", json.toString(), devInfo.getiSn(), delay);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the action "mode" with {"value": n}. As with power and speed, being offline only shows
	 * a toast.
	 */
	private void modeDo(int modevalue) {
		if (onLine == 0) {
			ToastUtil.show(context, SyroraApplication.getStringResources(R.string.dev_offline));
			return;
		}
		GeneralService ws = ServiceApi.getInstance().getService(GeneralService.class);
		try {
			JsonObject json = new JsonObject();
			json.addProperty("value", modevalue);
			ws.aclDo(devInfo.getiType(), "mode", json.toString(), devInfo.getiSn(), delay);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The observer is registered before queryDetail is sent, so the ORDER_QUERY_DETAIL reply is
	 * caught.
	 */
	@Override
	public void onStart() {
		super.onStart();
		addLook();
		ForwardService ws = ServiceApi.getInstance().getService(ForwardService.class);
		try {
			ws.queryDetail(devInfo.getiId(), devInfo.getiType());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new observer is created on each start. Every branch below rewrites the shared fields and
	 * then redraws, so device-side changes and replies to this screen's commands take the same
	 * path.
	 */
	private void addLook() {
		iLook = new DataLook() {
			@Override
			protected void respondAndUpdata(XhcMessage mMessage) {
				try {
					JSONObject json = new JSONObject(mMessage.data);
					LogUtil.i("happy", "cmd:" + String.valueOf(json.getInt("cmd")));
					// "on" and "off" redraw the power icon, while "speed" and "mode" only store
					// values. Wind and mode are redrawn for every action, because their colours
					// depend on power and mode together.
					if (json.getInt("cmd") == OrderTool.ORDER_ESP_DO) {// 设备控制
						String devAction = json.getString("deviceAction");
						if (devAction.equals("on")) {
							onOff = 1;
							updateWithState(onOff);
						} else if (devAction.equals("off")) {
							onOff = 0;
							updateWithState(onOff);
						} else if (devAction.equals("speed")) {
							JSONObject jsonRes = new JSONObject(json.getString("parameter"));
							windSpeed = jsonRes.getInt("value");
						} else if (devAction.equals("mode")) {
							JSONObject jsonRes = new JSONObject(json.getString("parameter"));
							mode = jsonRes.getInt("value");
						}
						updateWindState(windSpeed);
						updateModeState(mode);
					} else if (json.getInt("cmd") == OrderTool.ORDER_IIR_DELETE) {// 删除设备
						GeneralDevCache cache = new GeneralDevCache(aCache);
						cache.generalDevCache(devInfo, 1);
						Intent intent = new Intent();
						intent.setAction(GeneralFragment.GENERAL_EDITOR);
						context.sendBroadcast(intent);
						activity.finish();
					} else if (json.getInt("cmd") == OrderTool.ORDER_QUERY_DETAIL) {// 修改设备信息
						JSONObject jsonRes = new JSONObject(json.getString("deviceInfo"));
						onLine = jsonRes.getInt("iIsOnline");
						parseState(jsonRes.getString("iState"));
						updateWithState(onOff);
						updateWindState(windSpeed);
						updateModeState(mode);
						updateAirInfo();
						devInfo.setiVersion(jsonRes.getString("iVersion"));
					} else if (json.getInt("cmd") == OrderTool.ORDER_FORWORD) {// 获取设备状态
						JSONObject jsonRes = new JSONObject(json.getString("data"));
						onLine = 1;
						LogUtil.i("happy", "get iState:" + jsonRes.getString("iState"));
						parseState(jsonRes.getString("iState"));
						updateWithState(onOff);
						updateWindState(windSpeed);
						updateModeState(mode);
						updateAirInfo();
						devInfo.setiVersion(jsonRes.getString("version"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// These command and id pairs are what the observer subscribes to, and each cmd checked in
		// respondAndUpdata appears here.
		iLook.addOrder(new OrderModel(OrderTool.ORDER_ESP_DO, OrderTool.ID_GENERAL));
		iLook.addOrder(new OrderModel(OrderTool.ORDER_IIR_DELETE, OrderTool.ID_IRPLUG));
		iLook.addOrder(new OrderModel(OrderTool.ORDER_FORWORD, OrderTool.ID_FORWORD));
		iLook.addOrder(new OrderModel(OrderTool.ORDER_QUERY_DETAIL, OrderTool.ID_FORWORD));
		DataLooked.getDataLooked().addObserver(iLook);
	}

	/**
	 * Values other than 0 and 1 leave the icon as it was.
	 */
	private void updateWithState(int onOff2) {
		if (onOff2 == 1) {
			on_off_ig.setBackgroundResource(R.mipmap.img_big_on_off);
		} else if (onOff2 == 0) {
			on_off_ig.setBackgroundResource(R.mipmap.img_big_off);
		}
	}

	/**
	 * Speeds of 11 and above leave the display untouched. The panel is highlighted only when power
	 * is on and mode is 0 or below, matching onClick, where the speed buttons react only in mode
	 * 0. Step 0 shows "1", step 9 shows "10" and step 10 shows "SS".
	 */
	private void updateWindState(int windSpeed) {
		if (windSpeed < 11) {
			if (onOff != 0 && mode <= 0) {
				wind_ll.setBackgroundResource(R.mipmap.img_volumeadd_sub);
				wind_tv.setTextColor(getResources().getColor(R.color.text_sky_blue));
			} else {
				wind_ll.setBackgroundResource(R.mipmap.img_volume_add);
				wind_tv.setTextColor(getResources().getColor(R.color.item_bg_dark));
			}

			if (windSpeed == 10) {
				wind_tv.setText(getResources().getString(R.string.tv_wind_speed) + " " + "SS");

			} else {
				wind_tv.setText(getResources().getString(R.string.tv_wind_speed) + " " + String.valueOf(windSpeed + 1));
			}
		}
	}

	/**
	 * Icons use the _0 variant when off and the _1 variant when on. Text colour follows power for
	 * every mode, even for a mode value that matches none of the three branches.
	 */
	private void updateModeState(int mode) {
		if (mode == 2) {
			mode_tv.setText(getResources().getString(R.string.auto_mode));

			if (onOff == 0) {
				mode_ig.setBackgroundResource(R.mipmap.dev_acl_mode_auto_0);
			} else {
				mode_ig.setBackgroundResource(R.mipmap.dev_acl_mode_auto_1);
			}

		} else if (mode == 0) {
			mode_tv.setText(getResources().getString(R.string.manual_mode));

			if (onOff == 0) {
				mode_ig.setBackgroundResource(R.mipmap.dev_acl_mode_manual_0);
			} else {
				mode_ig.setBackgroundResource(R.mipmap.dev_acl_mode_manual_1);
			}

		} else if (mode == 1) {
			mode_tv.setText(getResources().getString(R.string.saving_mode));

			if (onOff == 0) {
				mode_ig.setBackgroundResource(R.mipmap.dev_acl_mode_save_0);
			} else {
				mode_ig.setBackgroundResource(R.mipmap.dev_acl_mode_save_1);
			}
		}

		if (onOff == 0) {
			mode_tv.setTextColor(getResources().getColor(R.color.item_bg_dark));
		} else {
			mode_tv.setTextColor(getResources().getColor(R.color.text_sky_blue));
		}
	}

	/**
	 * The two panels swap layout params when air quality disappears (flag 1 with quality -1) or
	 * reappears (flag 0 with quality above 0), and the flag flips so the swap happens once per
	 * change. A quality of 0 does not swap them back. The airQuality value only drives this swap;
	 * the grade shown is worked out from the readings.
	 */
	private void updateAirInfo() {
		LogUtil.i("happy", "quality:" + nairQuality);
		if ((nShowAirInfo == 1 && nairQuality == -1) || (nShowAirInfo == 0 && nairQuality > 0)) {
			LinearLayout.LayoutParams air_LayoutParams = (LinearLayout.LayoutParams) air_ll.getLayoutParams();
			LinearLayout.LayoutParams pic_LayoutParams = (LinearLayout.LayoutParams) pic_ll.getLayoutParams();

			air_ll.setLayoutParams(pic_LayoutParams);
			pic_ll.setLayoutParams(air_LayoutParams);

			if (nShowAirInfo == 1) {
				nShowAirInfo = 0;
			} else {
				nShowAirInfo = 1;
			}
		}

		// Offline clears the stored readings themselves, not only the text, so they stay -1 until
		// a later parse sets them.
		if (onLine == 0) {
			nPm25 = -1;
			nHcho = -1;
			nTemp = -1;
			nHumi = -1;
			nCo2 = -1;
		}

		// Each level runs from 3 (best) down to 0, and -1 means no reading. The overall grade is
		// the lowest of the three levels.
		int nPm25Level = -1;
		int nHchoLevel = -1;
		int nCo2Level = -1;

		if (nPm25 == -1) {
			pm25_tv.setText("--");
			pm25_tv.setTextColor(getResources().getColor(R.color.page_widget_navigation));
		} else {
			pm25_tv.setText(String.valueOf(nPm25));
			if (nPm25 <= 35) {
				pm25_tv.setTextColor(getResources().getColor(R.color.green));
				nPm25Level = 3;
			} else if (nPm25 <= 75) {
				pm25_tv.setTextColor(getResources().getColor(R.color.main_color));
				nPm25Level = 2;
			} else if (nPm25 <= 115) {
				pm25_tv.setTextColor(getResources().getColor(R.color.orange));
				nPm25Level = 1;
			} else {
				pm25_tv.setTextColor(getResources().getColor(R.color.red));
				nPm25Level = 0;
			}
		}

		if (nHcho == -1) {
			hcho_tv.setText("--");
			hcho_tv.setTextColor(getResources().getColor(R.color.page_widget_navigation));
		} else {
			hcho_tv.setText(String.valueOf(nHcho));
			if (nHcho <= 0.4F) {
				hcho_tv.setTextColor(getResources().getColor(R.color.green));
				nHchoLevel = 3;
			} else if (nHcho <= 0.6F) {
				hcho_tv.setTextColor(getResources().getColor(R.color.main_color));
				nHchoLevel = 2;
			} else if (nHcho <= 1.0F) {
				hcho_tv.setTextColor(getResources().getColor(R.color.orange));
				nHchoLevel = 1;
			} else {
				hcho_tv.setTextColor(getResources().getColor(R.color.red));
				nHchoLevel = 0;
			}

		}

		if (nTemp == -1) {
			tempr_tv.setText("--");
		} else {
			tempr_tv.setText(String.valueOf(nTemp));
		}

		if (nHumi == -1) {
			humi_tv.setText("--");
		} else {
			humi_tv.setText(String.valueOf(nHumi));
		}

		if (nCo2 == -1) {
			co2_tv.setText("--");
			co2_tv.setTextColor(getResources().getColor(R.color.page_widget_navigation));
		} else {
			co2_tv.setText(String.valueOf(nCo2));
			if (nCo2 <= 700) {
				co2_tv.setTextColor(getResources().getColor(R.color.green));
				nCo2Level = 3;
			} else if (nCo2 <= 1000) {
				co2_tv.setTextColor(getResources().getColor(R.color.main_color));
				nCo2Level = 2;
			} else if (nCo2 <= 1500) {
				co2_tv.setTextColor(getResources().getColor(R.color.orange));
				nCo2Level = 1;
			} else {
				co2_tv.setTextColor(getResources().getColor(R.color.red));
				nCo2Level = 0;
			}

		}

		// Example: PM2.5 40 gives level 2, HCHO 0.3 gives level 3 and CO2 1200 gives level 1, so
		// the first two tests fail and the grade is medium. Any level of -1 fails all four tests
		// and shows "--". Temperature and humidity never affect the grade.
		if ((nPm25Level >= 3) && (nHchoLevel >= 3) && (nCo2Level >= 3)) {
			air_quality_tv.setText(getResources().getText(R.string.excellent));
			air_quality_tv.setTextColor(getResources().getColor(R.color.green));
		} else if ((nPm25Level >= 2) && (nHchoLevel >= 2) && (nCo2Level >= 2)) {
			air_quality_tv.setText(getResources().getText(R.string.good));
			air_quality_tv.setTextColor(getResources().getColor(R.color.main_color));
		} else if ((nPm25Level >= 1) && (nHchoLevel >= 1) && (nCo2Level >= 1)) {
			air_quality_tv.setText(getResources().getText(R.string.medium));
			air_quality_tv.setTextColor(getResources().getColor(R.color.orange));
		} else if ((nPm25Level >= 0) && (nHchoLevel >= 0) && (nCo2Level >= 0)) {
			air_quality_tv.setText(getResources().getText(R.string.poor));
			air_quality_tv.setTextColor(getResources().getColor(R.color.red));
		} else {
			air_quality_tv.setText("--");
			air_quality_tv.setTextColor(getResources().getColor(R.color.page_widget_navigation));
		}

	}

	/**
	 * Removes the observer that onStart added, so messages stop redrawing this panel once it is
	 * stopped.
	 */
	@Override
	public void onStop() {
		super.onStop();
		DataLooked.getDataLooked().deleteObserver(iLook);
	}

	private NavigationDialog dialog;

	/**
	 * The dialog is kept in a field so that onClick can dismiss it. Its items use this class as
	 * their click listener. The red dot reflects needToUpdate from the most recent version check.
	 */
	private void editorDialog() {
		dialog = new NavigationDialog(context, R.layout.dev_editor) {
			@Override
			protected void initView(NavigationDialog dialog) {
				TextView editor_dev1_tv = dialog.findViewById(R.id.dev_iir_editor_with_editor_dev1);
				TextView editor_dev2_tv = dialog.findViewById(R.id.dev_iir_editor_with_editor_dev2);
				TextView del_dev_tv = dialog.findViewById(R.id.dev_iir_editor_with_del_dev);

				editor_dev1_tv.setText(SyroraApplication.getStringResources(R.string.iirdev_editor1));
				del_dev_tv.setText(SyroraApplication.getStringResources(R.string.iirdev_del1));

				RelativeLayout updata_dev_tv = dialog.findViewById(R.id.dev_iir_editor_with_updata);

				ImageView reddot = dialog.findViewById(R.id.iir_dev_updata_with_reddot);

				editor_dev2_tv.setVisibility(View.GONE);
				if (needToUpdate == 1) {
					reddot.setVisibility(View.VISIBLE);
				} else {
					reddot.setVisibility(View.INVISIBLE);
				}
				editor_dev1_tv.setOnClickListener(AclDoLinearlayout.this);
				updata_dev_tv.setOnClickListener(AclDoLinearlayout.this);
				del_dev_tv.setOnClickListener(AclDoLinearlayout.this);
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Title, dialog and panel taps are all dispatched here by view id. The two speed branches also
	 * require mode 0, so a speed tap in any other mode matches no branch and does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_left_ll) {
			activity.finish();
		} else if (v.getId() == R.id.layout_right_ll) {
			editorDialog();
		} else if (v.getId() == R.id.dev_iir_editor_with_editor_dev1) {
			dialog.dismiss();
			HashMap<String, Object> input = new HashMap<String, Object>();
			input.put("view_tag", 0);
			DevIirEditorWithIirRNLinearLayout editor = new DevIirEditorWithIirRNLinearLayout(context, iChange, input);
			iChange.changeInLayout(editor);
		} else if (v.getId() == R.id.dev_iir_editor_with_updata) {
			dialog.dismiss();
			getUpdateVer(0);
		} else if (v.getId() == R.id.dev_iir_editor_with_del_dev) {
			dialog.dismiss();
			IrplugService ws = ServiceApi.getInstance().getService(IrplugService.class);
			try {
				ws.irPlugDelete(SyroraInfo.userId, SyroraInfo.homeId, devInfo.getRoomId(), devInfo.getiId(), devInfo.getiSn());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == R.id.delay_linearlayout) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("delay", delay);

			EspDoInfoLinearlayout delayLinearlayout = new EspDoInfoLinearlayout(context, iChange, map);
			delayLinearlayout.setDelayOkTheListen(new EspDoInfoLinearlayout.DelayOk() {
				@Override
				public void appoint(int delay) {
					AclDoLinearlayout.this.delay = delay;
					delay_value.setText(updateDelayValue());

					IrplugService ws = ServiceApi.getInstance().getService(IrplugService.class);
					try {
						JSONObject json = new JSONObject();
						json.put("delay", AclDoLinearlayout.this.delay);
						ws.irPlugUpdate(SyroraInfo.userId, SyroraInfo.homeId, devInfo.getRoomId(), devInfo.getiId(), devInfo.getiName(), json.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			iChange.changeInLayout(delayLinearlayout);
		} else if (v.getId() == R.id.acl_do_power_ig) {
			if (onOff == 1) {
				onOff = 0;
			} else if (onOff == 0) {
				onOff = 1;
			}
			powerDo(onOff);
			updateWithState(onOff);
			updateWindState(windSpeed);
			updateModeState(mode);
		} else if (mode == 0 && v.getId() == R.id.acl_wind_vol_down) {
			if (windSpeed > 0) {
				windSpeed = windSpeed + 10;
				windSpeed = windSpeed % 11;
				windDo(windSpeed);
				updateWindState(windSpeed);
			}
		} else if (mode == 0 && v.getId() == R.id.acl_wind_vol_up) {
			if (windSpeed < 10) {
				windSpeed = windSpeed + 1;
				windSpeed = windSpeed % 11;
				windDo(windSpeed);
				updateWindState(windSpeed);
			}
		} else if (v.getId() == R.id.acl_do_mode_ig) {
			mode = mode + 1;
			mode = mode % 3;
			modeDo(mode);
			updateModeState(mode);
			updateWindState(windSpeed);
		}
	}
}
