/*
 * Lets the user name a device and pick one of the home's rooms for it, then saves both with one
 * irplug update request. onActivityCreated registers a DataLook observer with the shared
 * DataLooked and then requests the room list. A reply with cmd 2537 refills the grid. A tap on a
 * room sets rId and redraws the grid. The save button validates the name and room, then calls
 * addDev. A reply with cmd 5562 runs keepDev, which drops the device from the activity's pending
 * list and either finishes the activity or pops back.
 */
package com.valvito.threeinone.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.HomeService;
import com.syrora.service.IrplugService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.StringUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.AddIirTipDevActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.RoomInfoModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDevFragment extends BaseFragment implements
        View.OnClickListener {
	/**Result code set on the activity once every device has been added**/
	public static int ADD_DEV=1;
	/**
	 * Set in onAttach by casting the context, so this fragment can only attach to an
	 * AddIirTipDevActivity; keepDev reads that activity's pending device list.
	 */
	protected AddIirTipDevActivity addIirTipActivity;
	private DataLook iLook;
	private LinearLayout layout_left_ll,layout_right_ll;
	private ImageView layout_right_add;
	private EditText adddev_na_et;
	private TextView layout_title;
	private GridView adddev_rna_gv;
	private ArrayList<RoomInfoModel> data;
	private CommonAdapter<RoomInfoModel> adapter;
	private TextView layout_keep;
	protected DeviceInfoModel devInfo;
	private View iView;
	/**
	 * Id of the selected room; 0 means none, and onClick refuses to save while it is 0. It starts
	 * from the activity's rId in init and changes on every grid tap.
	 */
	private int rId=0;

	public AddDevFragment() {

	}
	@SuppressLint("ValidFragment")
	public AddDevFragment(FragmentChangeCallback iCallback) {
		super();
		this.iCallback= iCallback;
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		addIirTipActivity = (AddIirTipDevActivity) context;
	}

	@Override
	protected void init() {
		// The arguments must carry a "dev_info" DeviceInfoModel: initView prefills the name field
		// from it, and addDev and keepDev use its id.
		devInfo=(DeviceInfoModel) getArguments().getSerializable("dev_info");
		data=new ArrayList<RoomInfoModel>();
		rId = ((AddIirTipDevActivity)getActivity()).rId;
	}

	@Override
	protected void initLayout() {
		layoutId =R.layout.add_general_dev;
	}

	@Override
	protected void initView() {
		layout_left_ll=getView(R.id.layout_left_ll,this);
		layout_title=getView(R.id.layout_title);
		layout_title.setText(SyroraApplication.getStringResources(context,
				R.string.adddev));
		layout_right_add=getView(R.id.layout_right_add);
		layout_right_add.setVisibility(View.GONE);
		layout_keep=getView(R.id.layout_keep);
		layout_keep.setVisibility(View.VISIBLE);
		layout_right_ll=getView(R.id.layout_right_ll,this);
		adddev_na_et=getView(R.id.adddev_na_et);
		adddev_na_et.setText(devInfo.getiName());
		adddev_rna_gv=getView(R.id.adddev_rna_gv);
		// The adapter is built over the same list that the observer later clears and refills, so
		// notifyDataSetChanged is enough to show new rooms.
		adapter = new CommonAdapter<RoomInfoModel>(context,data,R.layout.adddev_r_gv_with_widget) {
			@Override
			public void convert(ViewHolder holder, RoomInfoModel rInfo,int position) {
				TextView adddev_tv = holder.getView(R.id.adddev_tv);
				adddev_tv.setText(rInfo.getRoomName(AddDevFragment.this.context));
				// The highlight is decided at bind time from rId. For example, with rId 3 the room
				// with id 3 gets the "ok" background and white text, and every other room gets
				// black text.
				if (rId == rInfo.getRoomId()) {
					adddev_tv.setBackgroundResource(R.drawable.editor_h_na_draw_ok);
					adddev_tv.setTextColor(getResources().getColor(R.color.white));
				}else{
					adddev_tv.setBackgroundResource(R.drawable.editor_h_na_draw_no);
					adddev_tv.setTextColor(getResources().getColor(R.color.black));
				}
			}
		};
		adddev_rna_gv.setAdapter(adapter);
	}

	@Override
	protected void initEvent() {
		adddev_rna_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only rId changes here; redrawing the whole grid moves the highlight to the
				// tapped cell.
				rId=data.get(position).getRoomId();
				adapter.notifyDataSetChanged();

			}
		});
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The observer is registered before the room query goes out, so the reply has a listener
		// when it arrives.
		addLook();
		initData();
	}
	private void initData() {
		HomeService homeService = ServiceApi.getInstance().getService(
				HomeService.class);
		try {
			homeService.queryRoomByHomeId(SyroraInfo.userId, SyroraInfo.homeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void addLook() {
		iLook = new DataLook() {
			@Override
			protected void respondAndUpdata(XhcMessage msg) {
				try {
					JSONObject jsonObject = new JSONObject(msg.data);
					// Replies with a nonzero result are ignored without any message to the user.
					if (OrderTool.getResult(jsonObject) == 0) {
						int cmd = jsonObject.getInt("cmd");
						if (2537 == cmd) {
							// The room list is replaced rather than appended to. "roomes" holds a
							// JSON array as a string, and Gson turns each element into a
							// RoomInfoModel.
							data.clear();
							String string = jsonObject.getString("roomes");
							JSONArray array = new JSONArray(string);
							Gson gson = new Gson();
							for (int i = 0; i < array.length(); i++) {
								RoomInfoModel rInfo = gson.fromJson(array.get(i).toString(),RoomInfoModel.class);
								data.add(rInfo);
							}
							adapter.setmData(data);
							adapter.notifyDataSetChanged();
						}else if (5562 == cmd){
							keepDev();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		iLook.addOrder(new OrderModel(OrderTool.ORDER_H_RQUERY_WITH_ID,OrderTool.ID_HOME));
		iLook.addOrder(new OrderModel(OrderTool.ORDER_IIR_UPDATA,OrderTool.ID_IRPLUG));
		DataLooked.getDataLooked().addObserver(iLook);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the observer so that replies arriving after the view is destroyed no longer
		// reach this fragment's handler.
		DataLooked.getDataLooked().deleteObserver(iLook);
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.layout_left_ll) {
			getActivity().finish();
		}else if(v.getId()==R.id.layout_right_ll){
			// The checks run in order: blank name, a name rejected by judgeNaRational, then no
			// room chosen. Each failure shows its own toast and stops the save.
			String na = adddev_na_et.getText().toString();
			if (StringUtil.isSpace(na)) {
				ToastUtil.show(context, SyroraApplication.getStringResources(R.string.p_input_ro));
				return;
			}else if (!StringUtil.judgeNaRational(na)) {
				ToastUtil.show(context, SyroraApplication.getStringResources(R.string.na_input_unrational));
				return;
			}else if (rId==0) {
				ToastUtil.show(context, SyroraApplication.getStringResources(R.string.p_input_ro1));
				return;
			}
			// Falls back to an empty RoomInfoModel if no loaded room has id rId; if several rooms
			// share the id, the last one wins.
			RoomInfoModel iRoomInfo = new RoomInfoModel();
			for (RoomInfoModel rInfo : data) {
				if (rInfo.getRoomId() == rId) {
					iRoomInfo = rInfo;
				}
			}
			addDev(iRoomInfo, na);
		}
	}
	/**添加设备**/
	protected void addDev(RoomInfoModel iRoomInfo,String na) {
		// Sends the chosen room id, the device's own id and the typed name. The result arrives
		// asynchronously through the observer, and a thrown exception is only printed.
		IrplugService irplugService = ServiceApi.getInstance().getService(
				IrplugService.class);
		try {
			irplugService.irPlugUpdate(SyroraInfo.userId,SyroraInfo.homeId,iRoomInfo.getRoomId(), devInfo.getiId(), na);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void keepDev(){
		// Removes, in place through the iterator, every entry in the activity's list whose id
		// equals this device's id.
		ArrayList<DeviceInfoModel> addDevS = addIirTipActivity.getDataDev();
		Iterator<DeviceInfoModel> iDev = addDevS.iterator();
		while (iDev.hasNext()) {
			DeviceInfoModel rInfo = iDev.next();
			if (rInfo.getiId() == devInfo.getiId()) {
				iDev.remove();
			}
		}
		// When no devices remain, the activity finishes with result ADD_DEV; otherwise this
		// fragment is popped through the callback.
		if (addDevS.size()==0) {
			Activity activity = getActivity();
			activity.setResult(ADD_DEV,new Intent());
			activity.finish();
		}else {
			iCallback.popFragmentChange(getFragmentManager());
		}
	}
}
