/*
 * Runs the screen that puts infrared plug devices onto Wi-Fi and then lists the ones that report
 * back. Setup starts in onCreate: setWifiIir chooses how to broadcast the network name, password
 * and a payload through JniLoader smart connection, addLook registers an observer for forwarded
 * replies, and initData shows a 90-second loading dialog. A one-second Timer drives the countdown
 * text through the handler and opens a retry screen once iTime reaches 90. A matching device
 * report or list reply calls stopT, which cancels the timer, closes the dialog and switches the
 * view from the tip panel to the device list.
 */
package com.valvito.threeinone.fragment.iir;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mediatek.demo.smartconnection.JniLoader;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.ForwardService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.Tool.dialog.DialogLoading;
import com.valvito.threeinone.Tool.dialog.DialogSure;
import com.valvito.threeinone.activity.AddIirTipDevActivity;
import com.valvito.threeinone.activity.AddIirTipDevAgainActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.AddDevFragment;
import com.valvito.threeinone.fragment.BaseFragment;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.OrderModel;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddIirTipDevFragment extends BaseFragment implements View.OnClickListener {

	private AddIirTipDevActivity activity;
	private LinearLayout layout_return_ll;
	private TextView layout_title;
	private TextView use, user_pd;
	private Timer timerIrEnter;
	private int tag = 0;
	private ListView lv;
	private ArrayList<DeviceInfoModel> data;
	private CommonAdapter<DeviceInfoModel> adapter;
	private LinearLayout info_ll;
	private DialogSure dialogSure;
	private DataLook iLook;
	public static final int UPDATA_LOADING_UI = 100;
	private DialogLoading dialogLoading;
	private JniLoader loader;
	/**
	 * Created with the fragment, so UI updates posted from the Timer thread run on that thread's
	 * looper; for UPDATA_LOADING_UI it shows the seconds left as 90 minus iTime, so iTime 30 shows
	 * 60.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == UPDATA_LOADING_UI) {
				LogUtil.i("----------------------------------i T = " + iTime);
				if (dialogLoading != null) {
					dialogLoading.setLoadingTv(SyroraApplication.getStringResources(R.string.loading_alert_one)
							+ String.valueOf(90-iTime) + SyroraApplication.getStringResources(R.string.loading_alert_two));
				}
			}
		}

	};
	private int reqPeriod = 7;
	private long reqPeriodT = 5000l;
	private int iTime = 0;
	private int retValue = 0;
	private String irValue = "1";
	private int enterNetTag = 0;
	private int devOperator;
	private boolean updateEnterNet;

	/**
	 * Keeps the callback passed in, which initEvent uses to open AddDevFragment for a tapped
	 * device.
	 */
	@SuppressLint("ValidFragment")
	public AddIirTipDevFragment(FragmentChangeCallback iCallback) {
		super();
		this.iCallback = iCallback;
	}

	/**
	 * The framework uses the no-argument constructor when recreating the fragment. iCallback then
	 * comes from the host (BaseFragment.onAttach).
	 */
	public AddIirTipDevFragment() {
		super();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be an AddIirTipDevActivity, since the Wi-Fi name, password, irType, rId
		// and operator are all read from it.
		activity = (AddIirTipDevActivity) context;
		data = activity.getDataDev();
		devOperator = activity.devOperator;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the broadcast starts first, the observer is then registered, and initData
		// shows the dialog; isEnterNet does nothing here because info_ll is still null until
		// initView runs.
		setWifiIir(activity.wifiNa, activity.wifiPsd);
		addLook();
		initData();
	}
	
	@Override
	protected void initLayout() {
		layoutId = R.layout.add_iir_tip_dev;
	}

	@Override
	protected void initView() {
		layout_return_ll = getView(R.id.layout_return_ll, this);
		layout_title = getView(R.id.layout_title);
		layout_title.setText(SyroraApplication.getStringResources(context, R.string.addiir_dev_title));
		info_ll = getView(R.id.info_ll);
		use = getView(R.id.use);
		use.setText(activity.wifiNa);
		user_pd = getView(R.id.user_pd);
		user_pd.setText(activity.wifiPsd);
		// An empty or missing list keeps the tip panel visible; otherwise the list is shown at
		// once.
		if (data == null || data.size() == 0) {
			isEnterNet(0);
		} else {
			isEnterNet(1);
		}
		lv = getView(R.id.r_d_editor_page_lv);
		// 获取列表
		adapter = new CommonAdapter<DeviceInfoModel>(context, data, R.layout.r_d_editor_page_lv_widget) {

			@Override
			public void convert(ViewHolder holder, final DeviceInfoModel item, int position) {
				// 获取控件
				ImageView r_d_editor_lv_devtpye = holder.getView(R.id.r_d_editor_lv_devtpye);
				TextView r_d_editor_lv_devna = holder.getView(R.id.r_d_editor_lv_devna);
				TextView r_d_editor_page_lv_adr = holder.getView(R.id.r_d_editor_page_lv_adr);
				LinearLayout dev_iir_add_with_tp_ll = holder.getView(R.id.dev_iir_add_with_tp_ll);
				TextView dev_iir_add_with_tp = holder.getView(R.id.dev_iir_add_with_tp);
				dev_iir_add_with_tp.setText(SyroraApplication.getStringResources(R.string.addir_look_for));
				// 设置控件数值
				r_d_editor_lv_devna.setText(item.getiName());
				r_d_editor_page_lv_adr.setText(item.getiSn());
				r_d_editor_page_lv_adr.setVisibility(View.VISIBLE);
				LogUtil.i("add dev = iir_dev_" + Integer.toHexString(item.getiType()).toLowerCase());
				r_d_editor_lv_devtpye.setBackgroundResource(SyroraApplication.getDrawIdResources("iir_dev_" + Integer.toHexString(item.getiType()).toLowerCase()));
				// The per-row button forwards a test command with code 3 to that device's serial
				// and type, then shows a toast; failures are only printed.
				dev_iir_add_with_tp_ll.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ForwardService service = ServiceApi.getInstance().getService(ForwardService.class);
						try {
							service.forwardData(SyroraInfo.userNa, 3, SyroraInfo.userId, SyroraInfo.homeId, item.getiSn(), item.getiType(), TogetherIirData.iirPlugTest());
							ToastUtil.show(AddIirTipDevFragment.this.context, SyroraApplication.getStringResources(R.string.add_iir_alert_with_tt));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
			}
		};
		lv.setAdapter(adapter);
	}

	@Override
	protected void initEvent() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The selected model is handed on under the key "dev_info" so AddDevFragment can
				// finish adding that device.
				bundle.putSerializable("dev_info", (Serializable) data.get(position));
				// 跳转相关的devFragment
				try {
					iCallback.addFragmentChange(AddIirTipDevFragment.this, AddDevFragment.class, bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	private void addLook () {
		// Handles forwarded messages for the two commands registered below; JSON errors are
		// printed and the message is dropped.
		iLook = new DataLook() {
			@Override
			protected void respondAndUpdata(XhcMessage msg) {
				try {
					JSONObject js = new JSONObject(msg.data);
					// For 0x19A1, only a report without "result" whose data holds iIsOnline adds a
					// device; every 0x19A1 message returns here, so none reach the list-reply
					// branch.
					if (js.getInt("cmd") == 0x19A1) {
						if (!js.has("result")) {
							if (js.has("message_type") && "report".equals(js.getString("message_type"))) {
								JSONObject data = new JSONObject(js.getString("data"));
								if (data.has("iIsOnline")) {
									data.getInt("iType");
									String iSn = data.getString("iSn");
									// A serial already in the list is ignored, so repeated reports
									// do not add duplicate rows.
									for (DeviceInfoModel model : AddIirTipDevFragment.this.data) {
										if (model.getiSn().equals(iSn)) {
											return;
										}
									}
									// 设备增加进列表
									DeviceInfoModel model = new DeviceInfoModel();
									model.setiId(data.getInt("iId"));
									model.setiName(data.getString("iName"));
									model.setiType(data.getInt("iType"));
									model.setiSn(data.getString("iSn"));
									model.setiVersion(data.getString("iVersion"));
									model.setRoomId(data.getInt("roomId"));
									// Report entries are added without checking iType, unlike the
									// list reply below.
									AddIirTipDevFragment.this.data.add(model);
									if (AddIirTipDevFragment.this.data.size() > 0) {
										stopT();
									}
									adapter.setmData(AddIirTipDevFragment.this.data);
									adapter.notifyDataSetChanged();
								}
							}
						}
						return;
					}
					// Any other registered reply with result 0 replaces the whole list with the
					// IrPlugs entries whose iType equals the activity's irType; for example, three
					// entries with only one matching type leave one row.
					int result = OrderTool.getResult(js);
					if (result == 0) {
						AddIirTipDevFragment.this.data.clear();
						JSONArray array = new JSONArray(js.getString("IrPlugs"));
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							if (object.getInt("iType") == ((AddIirTipDevActivity) getActivity()).irType){
								DeviceInfoModel model = new DeviceInfoModel();
								model.setiId(object.getInt("iId"));
								model.setiName(object.getString("iName"));
								model.setiType(object.getInt("iType"));
								model.setiSn(object.getString("iSn"));
								model.setiVersion(object.getString("iVersion"));
								model.setRoomId(object.getInt("roomId"));
								AddIirTipDevFragment.this.data.add(model);
							}
						}
						// The countdown stops only when at least one device matched; with none,
						// the timer keeps running toward the retry screen.
						if (AddIirTipDevFragment.this.data.size() > 0) {
							stopT();
						}
						adapter.setmData(AddIirTipDevFragment.this.data);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		iLook.addOrder(new OrderModel(0x19A4, OrderTool.ID_FORWORD));
		iLook.addOrder(new OrderModel(0x19A1, OrderTool.ID_FORWORD));
		DataLooked.getDataLooked().addObserver(iLook);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the timer and dialog when the view goes away, and sets alertFlag back to true
		// after initData set it to false.
		stopT();
		SyroraInfo.alertFlag = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the observer added in addLook so replies no longer reach this fragment.
		DataLooked.getDataLooked().deleteObserver(iLook);
	}

	// 显示加载对话框，并切换到配网提示界面
	private void initData() {
		SyroraInfo.alertFlag = false;
		// The dialog is given 90000 ms, matching the 90 one-second ticks counted by iTime.
		dialogLoading = new DialogLoading(context, 90000);
		dialogLoading.setInitTv(90+"");
		dialogLoading.showDialog();
		isEnterNet(0);
	}
	
	/**
	 * Safe to call several times: the timer and dialog checks skip what is already gone, and the
	 * list view is shown each time.
	 */
	private void stopT () {
		stopTirEnter();
		if(dialogLoading != null){
			dialogLoading.stopDialog();
		}
		isEnterNet(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_return_ll:
			getActivity().finish();
			break;
		default:
			break;
		}
	}
	
	private void addIirFailWithTryAgain () {
		Intent intent = new Intent(context, AddIirTipDevAgainActivity.class);
		// Request code 1 is the one onActivityResult checks before retrying.
		startActivityForResult(intent, 1);
		getActivity().overridePendingTransition(R.anim.translate_dialog_in, R.anim.translate_dialog_out);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// A result counts only when the retry screen returns a non-null Intent; the Wi-Fi data
			// is then sent again from the activity's fields.
			if (requestCode == 1 && data != null) {
				// 重新进行赋值
				setWifiIir(activity.wifiNa, activity.wifiPsd);
				// Once enterNetTag is above 3, setWifiIir shows the dialog itself (either through
				// its update branch or the confirm dialog), so initData is skipped here.
				if (enterNetTag <= 3) {
					initData();
				}
			}
		}
	}
	
	private boolean initLoader() {
		// One loader is created and reused, but it is set up again on every call before a new
		// broadcast starts.
		if (loader == null) {
			loader = new JniLoader();
		}
		loader.InitSmartConnection("", null, 0, 0, 1);
		loader.SetSendInterval(0.0f, 0.0f);
		return true;
	}

	protected void setWifiIir (final String wifi_na, final String wifi_pd) {
		try {
			Log.i("happy", "----------------------------wifi na =" + wifi_na.getBytes().length + "-----" + TogetherIirData.addDevIir(SyroraInfo.userId,
					SyroraInfo.homeId, ((AddIirTipDevActivity) getActivity()).rId));
			// For the IirPower type, the first three calls use addIirUpdate; the fourth and later
			// ask the user through DialogSure, where OK switches to addIir for this and every
			// later call and No stays with addIirUpdate.
			if (activity.irType == NWDevType.IirPower.getTypeValue()) {
				Log.i("happy", "--------------updateEnterNet = " + updateEnterNet);
				if(updateEnterNet){
					addIir(wifi_na, wifi_pd);
					initData();
				}else{
					enterNetTag ++;
					if (enterNetTag > 3) {
						dialogSure = new DialogSure(context, new DialogSure.DialogSureListener() {
							
							@Override
							public void pushEvent(int tag) {
								if (tag == DialogSure.okTag) {
									try {
										addIir(wifi_na, wifi_pd);
										updateEnterNet = true;
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else if (tag == DialogSure.noTag) {
									addIirUpdate(wifi_na, wifi_pd);
								}
								initData();
							
							}
						});
						dialogSure.setWord(SyroraApplication.getStringResources(R.string.iir_enter_idea));
						dialogSure.show();
					} else {
						addIirUpdate(wifi_na, wifi_pd);
					}
				}
			} else if (activity.irType == NWDevType.Iir.getTypeValue() ||
					activity.irType == NWDevType.IirPowerLite.getTypeValue() || activity.irType == NWDevType.IirNoEnvir.getTypeValue()) {
				addIirUpdate(wifi_na, wifi_pd);
			}
		} catch (Exception e) {
			Log.i("happy", "Exception e-------------------------" + e.toString());
			e.printStackTrace();
		}
	}

	private void addIir (final String wifi_na, final String wifi_pd) throws JSONException {
		initLoader();
		// The payload comes from TogetherIirData instead of the byte layout that addIirUpdate
		// builds.
		irValue = TogetherIirData.addDevIir(SyroraInfo.userId, SyroraInfo.homeId, ((AddIirTipDevActivity) getActivity()).rId);
		retValue = loader.StartSmartConnection(wifi_na, wifi_pd, irValue);
		// A return value of 0 from StartSmartConnection schedules a stop after 30 seconds; any
		// other value leaves nothing to stop.
		if (retValue == 0) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loader.StopSmartConnection();
				}
			}, 30000);
		}
		// stopT also resets iTime and closes the dialog, so callers such as setWifiIir call
		// initData afterwards to show a fresh one.
		stopT();
		timerIrEnter = new Timer();
		// Unlike addIirUpdate, this timer only counts down; the broadcast runs once and is not
		// restarted.
		timerIrEnter.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(UPDATA_LOADING_UI);
				iTime++;
				if (iTime >= 90) {
					stopT();
					addIirFailWithTryAgain();
				}
			}
		}, 0, 1000);
	}
	
	private void addIirUpdate (final String wifi_na, final String wifi_pd) {
		LogUtil.i("-------------------------------------operator = " + devOperator);
		// The server address comes from ip/port when devOperator is 0 and from ipTel/portTel for
		// operator_chuan_telecom.
		String [] ipS = new String [0];
		if (devOperator == 0) {
			ipS = SyroraInfo.ip.split("\\.");
		} else if (devOperator == SyroraInfo.operator_chuan_telecom) {
			ipS = SyroraInfo.ipTel.split("\\.");
		}
		LogUtil.i(ByteOrder.nativeOrder().toString());
		// The 24 bytes are: 0xaa, 0, the four IPv4 octets, irType, 0, then homeId, userId, port
		// and rId as little-endian 4-byte ints (8 + 4 × 4 = 24).
		ByteBuffer buffer = ByteBuffer.allocate(24);
		buffer.put((byte) 0xaa);
		buffer.put((byte) 0);
		// Integer.parseInt then casting to byte keeps the low 8 bits, so an octet of 200 is stored
		// as the byte 0xC8.
		buffer.put((byte) Integer.parseInt(ipS[0]));
		buffer.put((byte) Integer.parseInt(ipS[1]));
		buffer.put((byte) Integer.parseInt(ipS[2]));
		buffer.put((byte) Integer.parseInt(ipS[3]));
		buffer.put((byte) activity.irType);
		buffer.put((byte) 0x00);
		ByteBuffer b = ByteBuffer.allocate(4);
		b.order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(SyroraInfo.homeId);
		buffer.put(b.array());
		ByteBuffer b1 = ByteBuffer.allocate(4);
		b1.order(ByteOrder.LITTLE_ENDIAN);
		b1.putInt(SyroraInfo.userId);
		buffer.put(b1.array());
		ByteBuffer b2 = ByteBuffer.allocate(4);
		b2.order(ByteOrder.LITTLE_ENDIAN);
		if (devOperator == 0) {
			b2.putInt(SyroraInfo.port);
		} else if (devOperator == SyroraInfo.operator_chuan_telecom) {
			b2.putInt(SyroraInfo.portTel);
		}
		buffer.put(b2.array());
		ByteBuffer roomIdB = ByteBuffer.allocate(4);
		roomIdB.order(ByteOrder.LITTLE_ENDIAN);
		roomIdB.putInt(activity.rId);
		buffer.put(roomIdB.array());
		// 以上整合IIR的数据
		irValue = Base64.encodeToString(buffer.array(), Base64.DEFAULT);
		stopT();
		timerIrEnter = new Timer();
		timerIrEnter.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(UPDATA_LOADING_UI);
				LogUtil.i("-----------------------t = " + iTime);
				// Every 20 ticks (iTime 0, 20, 40, 60, 80) the broadcast is started again and
				// stopped 10 seconds later, so it runs for about half of each 20-second window.
				if (iTime % 20 == 0) {
					LogUtil.i("-------------------------------------------------------alian go = " + iTime);
					initLoader();
					retValue = loader.StartSmartConnection(wifi_na, wifi_pd, irValue);
					if (retValue == 0) {
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								loader.StopSmartConnection();
								LogUtil.i("-------------------------------------------------------alian 1 = " + iTime);
							}
						}, 10000);
					} 
				}
				iTime++;
				// At 90 ticks the countdown ends and the retry screen opens; both calls come from
				// the Timer thread, not the UI thread.
				if (iTime >= 90) {
					stopT();
					addIirFailWithTryAgain();
				}
			}
		}, 0, 1000);
	}
	
	private void stopTirEnter () {
		// iTime is reset only when a timer exists, so a later countdown starts again from 90
		// seconds.
		if (timerIrEnter != null) {
			timerIrEnter.cancel();
			iTime = 0;
		}
	}
	// 0: 显示配网提示，1: 显示设备列表
	private void isEnterNet (final int looking) {
		// Before initView assigns the views this does nothing; otherwise the change is posted to
		// the handler because callers include the Timer thread.
		if(info_ll == null)return;
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (looking == 0) {
					info_ll.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				} else if (looking == 1) {
					info_ll.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
				}
			}
		});
	}

}
