/*
 * Builds an edit screen for an infrared plug or one of its sub-devices. The user can rename it
 * and, for some plug types, move it to another room picked from a grid. The constructor reads the
 * intent map into viewTag and fills the views for that mode. onStart registers a message observer
 * and asks for the home's rooms, and onStop schedules that observer's removal. The finish button
 * runs rightListern, which checks the name and sends an update or add request through
 * IrplugService. The observer handles replies: it refreshes the room grid, starts a code download
 * after an add, or caches a new name, broadcasts an edit and closes the activity.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.ForwardService;
import com.syrora.service.HomeService;
import com.syrora.service.IrplugService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralDevCache;
import com.valvito.threeinone.Tool.GeneralIirTypeInThree;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.StringUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.Tool.dialog.DialogSure;
import com.valvito.threeinone.activity.control.IirControlActivity;
import com.valvito.threeinone.activity.control.IirDevDoWithActivity;
import com.valvito.threeinone.activity.control.LinearLayoutActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.GeneralFragment;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.DevBrandFileIirModel;
import com.valvito.threeinone.model.DeviceIirInfoModel;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.RoomInfoModel;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevIirEditorWithIirRNLinearLayout extends ILinearLayout  implements View.OnClickListener{

	/**
	 * Runs the delayed observer cleanup that onStop schedules.
	 */
	private Handler handler = new Handler();

	/**
	 * Launch parameters; which keys are read depends on "view_tag".
	 */
	private HashMap<String, Object> intentData;
	private EditText adddev_na_et;
	private TextView adddev_word1,dev_iir_n,dev_iir_r;
	private GridView gv;
	private LinearLayout iir_ll;
	private ArrayList<RoomInfoModel> data;
	private CommonAdapter<RoomInfoModel> adapter;

	/**
	 * Screen mode: 0 edits devInfo's name and room, 1 and 5 add a sub-device described by iirFile,
	 * 2 adds one from remote_id and device_id, 3 renames while keeping the room.
	 */
	private int viewTag;
	
	private LinearLayout layout_right_ll;
	/**
	 * Code file chosen in modes 1 and 5; its file tag selects which download payload and which add
	 * fields are used.
	 */
	private DevBrandFileIirModel iirFile;
	private TextView layout_keep;
	/**
	 * Index into the dev_iir_pro_to_na name array, and the value sent as "device_id" when adding.
	 */
	private int device_id;
	private String valueInput;
	private int remote_id;
	
	
	
	/**
	 * Id and type of the sub-device the server created, taken from the cmd 5565 reply; used to
	 * download codes into it and to delete it again when the download fails.
	 */
	private int downloadIrDevId;
	private int irDevType;
	private LinearLayout add_irdev_loading;
	private ImageView add_irdev_loading_with_iv;
	private Activity activity;
	private DeviceInfoModel devInfo;

	/**
	 * Room currently selected; the grid highlights it and plug updates send it.
	 */
	private int rId;
	private String linkPro;
	private String areaId;
	/**
	 * Room at construction time; rightListern compares it with rId to tell whether the user
	 * changed the room.
	 */
	private int initRId;
	
	/**
	 * Static, so one observer is shared by every instance; addLook replaces it and onStop drops it
	 * after a delay.
	 */
	private static DataLook iLook;
	/**
	 * 1 while a screen is started and 0 after onStop; the delayed cleanup checks it so that a
	 * screen restarted within the delay keeps its observer.
	 */
	private static int iLookTag;
	
	private View iView;

	/**
	 * Order matters: getActivity must set devInfo before initIntentData reads the room from it,
	 * and initView must create the views and adapter before initEvent and initData use them.
	 */
	public DevIirEditorWithIirRNLinearLayout(Context context,
			ChangeCard iChange, HashMap<String, Object> intentData) {
		super(context);
		LayoutInflater.from(context).inflate(
				R.layout.dev_iir_editor_with_iir_rn, this, true);
		activity = getActivity(context);
		this.context = context;
		this.iChange = iChange;
		this.intentData = intentData;
		iLookTag = 1;
		initIntentData();
		initView();
		initEvent();
		initData();
	}
	
	public DevIirEditorWithIirRNLinearLayout(Context context, ChangeCard iChange){
		this(context, iChange, null);
	}
	
	/**
	 * Recognises three host activity types, copies the host's device into devInfo as a side
	 * effect, and returns the host; any other context returns the current activity field
	 * unchanged.
	 */
	private Activity getActivity(Context context){
		if (context instanceof IirControlActivity) {
			IirControlActivity ica = (IirControlActivity)context;
			devInfo = ica.getDevInfo();
			return ica;
		}else if (context instanceof IirDevDoWithActivity) {
			IirDevDoWithActivity idwa = (IirDevDoWithActivity)context;
			devInfo = idwa.getDevInfo();
			return idwa;
		}else if (context instanceof LinearLayoutActivity) {
			LinearLayoutActivity lla = (LinearLayoutActivity)context;
			devInfo = lla.getDevInfo();
			return lla;
		}
		
		return activity;
	}

	/**
	 * Hides the add button and shows a "finish" label, shrunk through px2sp outside Chinese
	 * locales; the right area is wired to onClick, which leads to rightListern.
	 */
	@Override
	public void initTitle(HashMap<String, View> map) {
		TextView layout_title = (TextView) map.get("layout_title");
		layout_title.setText(SyroraApplication.getStringResources(context,
				R.string.dev_editor_edit));
		map.get("layout_right_add").setVisibility(View.GONE);
		
		layout_keep = (TextView) map.get("layout_keep");
		layout_keep.setVisibility(View.VISIBLE);
		layout_keep.setText(SyroraApplication.getStringResources(context,
				R.string.title_finish));
		if (!GeneralTool.isZh(context)) {
			layout_keep.setTextSize(GeneralTool.px2sp(context,
					getResources().getDimension(R.dimen.ft_word_17)));
		}
		
		layout_right_ll = (LinearLayout) map.get("layout_right_ll");
		layout_right_ll.setEnabled(true);
		layout_right_ll.setOnClickListener(this);
	}

	/**
	 * Modes 1 and 5 need "iir_file", with "input_na" and "area_id" optional; mode 2 needs integer
	 * "remote_id" and "device_id"; other modes read only view_tag. rId and initRId both start at
	 * the device's room.
	 */
	private void initIntentData() {
		viewTag = (Integer) intentData.get("view_tag");
		if (viewTag == 1 || viewTag == 5) {
			iirFile = (DevBrandFileIirModel) intentData
					.get("iir_file");
			device_id = iirFile.getDevice_id();
			valueInput = (String) intentData.get("input_na");
			if (intentData.containsKey("area_id")) {
				areaId = (String) intentData.get("area_id");
			}
		}else if (viewTag == 2) {
			remote_id = (Integer)intentData.get("remote_id");
			device_id = (Integer)intentData.get("device_id");
		}
		rId = devInfo.getRoomId();
		initRId = rId;
	}

	private void initView() {
		adddev_na_et = getView(R.id.adddev_na_et);
		adddev_word1 = getView(R.id.adddev_word1);
		iir_ll = getView(R.id.iir_ll);
		dev_iir_n = getView(R.id.dev_iir_n);
		dev_iir_r = getView(R.id.dev_iir_r);
		
		add_irdev_loading = getView(R.id.add_irdev_loading);
		add_irdev_loading_with_iv = getView(R.id.add_irdev_loading_with_iv);
		
		gv = getView(R.id.dev_iir_editor_with_gv);
		data = new ArrayList<RoomInfoModel>();
		adapter = new CommonAdapter<RoomInfoModel>(context, data,
				R.layout.dev_iir_editor_with_iir_rn_widget) {
			// A cell is highlighted when its room id equals rId, so changing rId and notifying the
			// adapter moves the highlight.
			@Override
			public void convert(ViewHolder viewHolder, RoomInfoModel t,
					int position) {
				TextView adddev_tv = viewHolder.getView(R.id.adddev_tv);
				if (rId == data.get(position).getRoomId()) {
					adddev_tv
							.setBackgroundResource(R.drawable.editor_h_na_draw_ok);
				} else {
					adddev_tv
							.setBackgroundResource(R.drawable.editor_h_na_draw_no);
				}
				adddev_tv.setText(t.getRoomName(context));
			}
		};
		gv.setAdapter(adapter);
	}
	
	private void initEvent(){
		// Rooms can be changed only in mode 0 for the six listed plug or three-in-one types; for
		// other types the grid shows but ignores taps.
		if (viewTag == 0) {
			if (devInfo.getiType() == NWDevType.Iir.getTypeValue() || 
				devInfo.getiType() == NWDevType.IirPower.getTypeValue() || 
				devInfo.getiType() == NWDevType.IirPowerLite.getTypeValue() || 
				devInfo.getiType() == NWDevType.IirNoEnvir.getTypeValue() || 
				devInfo.getiType() == NWDevType.ThreeEspOn.getTypeValue() || 
				devInfo.getiType() == NWDevType.ThreeACL.getTypeValue()) {
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// Stores the tapped room and redraws so the highlight follows the
						// selection.
						rId = data.get(position).getRoomId();
						adapter.notifyDataSetChanged();
						
					}
				});
			}
		}
	}
	
	private void initData(){
		if (viewTag == 0) {
			adddev_na_et.setText(devInfo.getiName());
		}else if (viewTag == 1 || viewTag == 5) {
			// device_id indexes the name array directly; an id of 65535 instead shows the last
			// entry, proToNa[proToNa.length-1].
			String[] proToNa = SyroraApplication.getArrayResources(
					R.array.dev_iir_pro_to_na);
			// When input_na was given, device_id is used without the 65535 check.
			if (valueInput != null) {
				adddev_na_et.setText(proToNa[device_id]);
			}else {
				if (device_id != 65535) {
					adddev_na_et.setText(proToNa[device_id]);
				}else {
					adddev_na_et.setText(proToNa[proToNa.length-1]);
				}
			}
		}else if (viewTag == 2) {
			String[] proToNa = SyroraApplication.getArrayResources(R.array.dev_iir_pro_to_na);
			if (device_id != 65535) {
				adddev_na_et.setText(proToNa[device_id]);
			}else {
				adddev_na_et.setText(proToNa[proToNa.length-1]);
			}
		}else if (viewTag == 3) {
			adddev_na_et.setText(devInfo.getiName());
			iir_ll.setVisibility(View.VISIBLE);
			gv.setVisibility(View.GONE);
			adddev_word1.setText(SyroraApplication.getStringResources(R.string.dev_iir1));
			dev_iir_n.setText(devInfo.getIrPlugName());
			dev_iir_r.setText(devInfo.getRoomName(context));
		}
		
		//公共
		if (viewTag == 1 ||
				viewTag == 2  ||
				viewTag == 5) {
			iir_ll.setVisibility(View.VISIBLE);
			gv.setVisibility(View.GONE);
			adddev_word1.setText(SyroraApplication.getStringResources(R.string.dev_iir1));
			dev_iir_n.setText(devInfo.getiName());
			dev_iir_r.setText(devInfo.getRoomName(context));
		}
		
		
	}
	
	/**
	 * iLookTag is reset before addLook so that a cleanup still pending from an earlier onStop sees
	 * 1 and returns; the room query's reply (cmd 2537) fills the grid through the observer.
	 */
	@Override
	public void onStart() {
		super.onStart();
		iLookTag = 1;
		addLook();
		HomeService homeService = ServiceApi.getInstance()
				.getService(HomeService.class);
		try {
			homeService.queryRoomByHomeId(SyroraInfo.userId,
					SyroraInfo.homeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cuts the observer's orders down to forwarded messages only, so a download result can still
	 * arrive; after 10 seconds it is unregistered and nulled unless onStart has run again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		iLookTag = 0;
		synchronized (iLook) {
			iLook.clearOrder();
			iLook.addOrder(new OrderModel(
					OrderTool.ORDER_FORWORD,
					OrderTool.ID_FORWORD));
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (iLookTag == 1) {
						return;
					}
					DataLooked dl = DataLooked.getDataLooked();
					dl.deleteObserver(iLook);
					iLook = null;
				}
			}, 10000);
		}

	}

	/**
	 * Any earlier observer is unregistered first so that only one stays attached to DataLooked;
	 * the new one lists the five order types it wants, then registers.
	 */
	private void addLook() {
		if (iLook != null) {
			DataLooked.getDataLooked().deleteObserver(iLook);
		}
		iLook = new DataLook() {
			@Override
			protected void respondAndUpdata(XhcMessage orMessage) {
				try {
					// Each message carries JSON whose "cmd" selects the branch.
					JSONObject jsonResult = new JSONObject(orMessage.data);
					// cmd 6561 is handled fully here and returns. If a "result" key is present and
					// non-zero, the half-added sub-device is deleted; result 66 shows the offline
					// message and any other value the failure message.
					if (6561 == jsonResult
							.getInt("cmd")) {
						if (jsonResult.has("result")) {
							if (OrderTool.getResult(jsonResult) != 0) {
								IrplugService irplugService = ServiceApi
										.getInstance().getService(
												IrplugService.class);
								irplugService
										.irDeviceDelete(
												SyroraInfo.userId,
												downloadIrDevId,
												irDevType,
												devInfo.getiSn(), 0);
								if (OrderTool.getResult(jsonResult) == 66) {
									ToastUtil
											.show(context,
													SyroraApplication
															.getStringResources(R.string.dev_offline));
									stopAddIrTheDev();
									return;
								}
								ToastUtil.show(
										context,
										SyroraApplication
												.getStringResources(R.string.add_dev_fail));
								stopAddIrTheDev();
							}
						} else {
							// Without "result", the nested "data" object reports the code download
							// for the commands add or add_custom.
							JSONObject str = new JSONObject(
									jsonResult.getString("data"));
							if (("irdata_manager".equals(str
									.getString("msg_type")) && "add"
									.equals(str.getString("command")))
									|| ("irdata_manager".equals(str
											.getString("msg_type")) && "add_custom"
											.equals(str.getString("command")))) {
								// Success unregisters the observer, leaves this layout and clears
								// the loading state.
								if (str.getString("result").equals("success")) {
									ToastUtil
											.show(context,
													SyroraApplication
															.getStringResources(R.string.iir_downloading_ok));
									DataLooked dl = DataLooked
											.getDataLooked();
									dl.deleteObserver(iLook);
									iChange.changeOutLayout();
									stopAddIrTheDev();
								} else if (str.getString("result").equals(
										"downloading")) {
									ToastUtil
											.show(context,
													SyroraApplication
															.getStringResources(R.string.iir_downloading));
								} else {
									// Any other result unregisters the observer, deletes the new
									// sub-device and re-enables the form; "no_mem" gets its own
									// message.
									if ("no_mem".equals(str
											.getString("result"))) {
										ToastUtil
												.show(context,
														SyroraApplication
																.getStringResources(R.string.ir_full));
										DataLooked dl = DataLooked
												.getDataLooked();
										dl.deleteObserver(iLook);
									} else {
										ToastUtil
												.show(context,
														SyroraApplication
																.getStringResources(R.string.iir_download_fail));
										DataLooked dl = DataLooked
												.getDataLooked();
										dl.deleteObserver(iLook);
									}
									IrplugService irplugService = ServiceApi
											.getInstance().getService(
													IrplugService.class);
									irplugService.irDeviceDelete(
											SyroraInfo.userId,
											downloadIrDevId,
											irDevType,
											devInfo.getiSn(), 0);
									stopAddIrTheDev();
								}
							}
						}
						return;
					}
					
					// The remaining cmds are acted on only when the result is zero.
					if (OrderTool.getResult(jsonResult) == 0) {
						if (2537 == jsonResult
								.getInt("cmd")) {
							// "roomes" is itself a JSON string holding the room array, so it is
							// parsed a second time before Gson maps each element.
							String roomStr = jsonResult.getString("roomes");
							JSONArray roomJArr = new JSONArray(roomStr);
							Gson gson = new Gson();
							// The list is cleared and refilled with the rooms from the reply.
							data.clear();
							for (int i = 0; i < roomJArr.length(); i++) {
								RoomInfoModel roomMd = gson.fromJson(roomJArr.get(i).toString(), RoomInfoModel.class);
								data.add(roomMd);
							}
							adapter.setmData(data);
							adapter.notifyDataSetChanged();
						}else if (5565 == jsonResult
								.getInt("cmd")) {
							
							if (viewTag == 1) {
								String irDevStr = jsonResult
										.getString("irDevice");
								Gson gson = new Gson();
								DeviceIirInfoModel model = gson.fromJson(
										irDevStr, DeviceIirInfoModel.class);
								downloadIrDevId = model.getIrDeviceId();
								irDevType = model.getIrDeviceType();
								if (iirFile.getFileTag() == 0) {
									loadingIirFile();
								}else if (iirFile.getFileTag() == 1) {
									loadingDefineIir();
								}
							}else if (viewTag == 2) {
								iChange.changeOutLayout(3);
							}else if (viewTag == 5) {
								String irDevStr = jsonResult
										.getString("irDevice");
								Gson gson = new Gson();
								DeviceIirInfoModel model = gson.fromJson(
										irDevStr, DeviceIirInfoModel.class);
								downloadIrDevId = model.getIrDeviceId();
								irDevType = model.getIrDeviceType();
								loadingDefineIir();
							}
							//公共/
							GeneralTool.hideInput(context, getActivity());
						}else if (5562 == jsonResult
								.getInt("cmd")) {
							// cmd 5562 and cmd 5566 both store the returned name into devInfo,
							// cache it with mode 2, broadcast GENERAL_EDITOR and close the
							// activity; they differ only in the JSON field holding the name.
							GeneralDevCache devCache = new GeneralDevCache(aCache);
							devInfo.setiName(jsonResult
									.getString("iName"));
							devCache.generalDevCache(devInfo, 2);
							Intent intent = new Intent();
							intent.setAction(GeneralFragment.GENERAL_EDITOR);
							context.sendBroadcast(intent);
							activity.finish();
						}else if (5566 == jsonResult
								.getInt("cmd")) {
								GeneralDevCache devCache = new GeneralDevCache(aCache);
								devInfo.setiName(jsonResult
										.getString("irDeviceName"));
								devCache.generalDevCache(devInfo, 2);
								Intent intent = new Intent(GeneralFragment.GENERAL_EDITOR);
								context.sendBroadcast(intent);
								activity.finish();
						}
					} else {
						// Result 62 is checked before the cmd, so it reports a duplicate name for
						// any cmd; a failed 5565 reports the add failure. Both re-enable the form.
						if (OrderTool.getResult(jsonResult) == 62) {
							ToastUtil.show(context, SyroraApplication
									.getStringResources(R.string.add_na_repeat));
							stopAddIrTheDev();
						}else if (5565 == jsonResult
								.getInt("cmd")) {
							ToastUtil.show(
									context,
									SyroraApplication
											.getStringResources(R.string.add_dev_fail));
							stopAddIrTheDev();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// These orders decide which messages reach respondAndUpdata.
		iLook.addOrder(new OrderModel(OrderTool.ORDER_H_RQUERY_WITH_ID, OrderTool.ID_HOME));
		iLook.addOrder(new OrderModel(OrderTool.ORDER_IIR_DEV_ADD, OrderTool.ID_IRPLUG));
		iLook.addOrder(new OrderModel(OrderTool.ORDER_IIR_UPDATA, OrderTool.ID_IRPLUG));
		iLook.addOrder(new OrderModel(OrderTool.ORDER_IIR_DEV_UPDATA, OrderTool.ID_IRPLUG));
		iLook.addOrder(new OrderModel(OrderTool.ORDER_FORWORD,
				OrderTool.ID_FORWORD));
		DataLooked dl = DataLooked.getDataLooked();
		dl.addObserver(iLook);
	}
	
	/**
	 * Sends the payload built from the whole code file to the plug, addressed by its serial and
	 * type with 0x03 as the second argument.
	 */
	private void loadingIirFile() {
		ForwardService  js = ServiceApi.getInstance().getService(ForwardService .class);
		try {
			js.forwardData(SyroraInfo.userNa,0x03,SyroraInfo.userId,SyroraInfo.homeId, devInfo.getiSn(), devInfo.getiType(), TogetherIirData.downloadIirFileData(iirFile));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * m_keyfile is read as hexadecimal and passed as a decimal int, e.g. "1A" gives 26, together
	 * with the file URL.
	 */
	private void loadingDefineIir() {
		ForwardService  js = ServiceApi.getInstance().getService(ForwardService .class);
		try {
			js.forwardData(SyroraInfo.userNa,0x03,SyroraInfo.userId,SyroraInfo.homeId, devInfo.getiSn(), devInfo.getiType(), TogetherIirData.downloadDefineIirFileData(Integer.parseInt(new BigInteger(iirFile.getM_keyfile(), 16).toString(10)),iirFile.getFile_url()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A blank or irregular name is rejected with a toast before any request is sent.
	 */
	@Override
	public void rightListern() {
		
		String devNa = adddev_na_et.getText().toString();
		if (StringUtil.isSpace(devNa)) {
			ToastUtil.show(context, SyroraApplication.getStringResources(context, R.string.p_input_ro));
			return;
		}else if (!StringUtil.judgeNaRational(devNa)) {
			ToastUtil.show(context, SyroraApplication.getStringResources(R.string.na_input_unrational));
			return;
		}
		
		
		if (viewTag == 0) {
			final IrplugService irplugService = ServiceApi
					.getInstance().getService(IrplugService.class);
			int devType = devInfo.getiType();
			if (devType == NWDevType.Iir.getTypeValue() || 
					devType == NWDevType.IirPower.getTypeValue() || 
					devType == NWDevType.IirPowerLite.getTypeValue() || 
					devType == NWDevType.IirNoEnvir.getTypeValue() || 
					devType == NWDevType.ThreeEspOn.getTypeValue() || 
					devType == NWDevType.ThreeACL.getTypeValue()) {
				// An unchanged room is updated directly without asking.
				if (rId == initRId) {
					try {
						irplugService.irPlugUpdate(SyroraInfo.userId,
								SyroraInfo.homeId, rId, devInfo.getiId(), devNa);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					// For a room change, the four Iir plug types ask for confirmation first, and
					// the request runs only on the OK choice; the two three-in-one types update at
					// once.
					if (devType == NWDevType.Iir.getTypeValue() || 
							devType == NWDevType.IirPower.getTypeValue() || 
							devType == NWDevType.IirPowerLite.getTypeValue() || 
							devType == NWDevType.IirNoEnvir.getTypeValue()) {
						DialogSure dialogSure = new DialogSure(
								context,
								new DialogSure.DialogSureListener() {
									@Override
									public void pushEvent(int choice) {
										if (choice == DialogSure.okTag) {
											try {
												irplugService.irPlugUpdate(
														SyroraInfo.userId,
														SyroraInfo.homeId, rId,
														devInfo.getiId(), devNa);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								});
						dialogSure.setWord(SyroraApplication
								.getStringResources(R.string.iir_editor_r));
						dialogSure.show();
					}else {
						try {
							irplugService.irPlugUpdate(SyroraInfo.userId,
									SyroraInfo.homeId, rId, devInfo.getiId(), devNa);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}else {
				// Device types outside the six plug types are updated as sub-devices, with the
				// selected room.
				try {
					irplugService.irDeviceUpdate(SyroraInfo.userId,
							devInfo.getiId(), devNa, rId,
							SyroraInfo.homeId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return;
		}
		
		
		// For modes 1 and 2 the JSON describing the codes is sent with irDeviceAdd, using the
		// parent's room, id and serial; the reply arrives as cmd 5565.
		IrplugService irplugService = ServiceApi
				.getInstance().getService(IrplugService.class);
		try {
			JSONObject json = new JSONObject();
			int analog_device_type = 0;
			if (viewTag == 1) {
				if (areaId != null) {
					json.put("area_id", areaId);
				}
				// File tag 0 sends the key file name and device_id; tag 1 sends remote_id parsed
				// from hexadecimal m_keyfile. Both show the loading overlay before the request is
				// made.
				if (iirFile.getFileTag() == 0) {
					analog_device_type = GeneralIirTypeInThree.getDevTpyeWithThree(iirFile.getDevice_id());
					json.put("m_keyfile", iirFile.getM_keyfile());
					json.put("device_id", iirFile.getDevice_id());
					addingIrDev();
				} else if (iirFile.getFileTag() == 1) {
					json.put("remote_id", Integer
							.parseInt(new BigInteger(iirFile
									.getM_keyfile(), 16).toString(10)));
					json.put("device_id", device_id);
					analog_device_type = GeneralIirTypeInThree.getDevTpyeWithThree(device_id);
					addingIrDev();
				}
			}else if (viewTag == 2) {
				json.put("remote_id", remote_id);
				
				json.put("device_id",device_id);
				analog_device_type = GeneralIirTypeInThree.getDevTpyeWithThree(device_id);
			}else if (viewTag == 3) {
				irplugService.irDeviceUpdate(SyroraInfo.userId,
						devInfo.getiId(), devNa, devInfo.getRoomId(),
						SyroraInfo.homeId);
				return;
			}
			
			irplugService.irDeviceAdd(SyroraInfo.userId, SyroraInfo.homeId,
					devInfo.getRoomId(), devInfo.getiId(), devNa, analog_device_type,
					json.toString(), devInfo.getiSn());
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Shows the spinner and disables the name field and finish button so the form cannot be
	 * submitted twice until stopAddIrTheDev runs.
	 */
	private void addingIrDev() {
		add_irdev_loading.setVisibility(View.VISIBLE);
        Animation hyperspaceJump = AnimationUtils.loadAnimation(context, R.anim.loading);
        add_irdev_loading_with_iv.startAnimation(hyperspaceJump);
		adddev_na_et.setEnabled(false);
		layout_right_ll.setEnabled(false);
	}
	
	/**
	 * Only modes 1 and 5 show the overlay, so only they undo it; in other modes this does nothing.
	 */
	private void stopAddIrTheDev(){
		if (viewTag == 1 ||
				viewTag == 5) {
			add_irdev_loading.setVisibility(View.GONE);
			adddev_na_et.setEnabled(true);
			layout_right_ll.setEnabled(true);
		}
	}

	/**
	 * Only the right title area is handled; other views fall through to the default branch.
	 */
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
		case R.id.layout_right_ll:
			rightListern();
			break;
		default:
			break;
		}
	}

}
