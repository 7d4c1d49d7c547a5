/*
 * Shows the selectable device kinds as a list and routes a tap to the matching setup flow. init
 * zips four parallel sources by index into one map per row: a string array of names and three int
 * arrays of icon, type and operator. A tap stores the row's type and operator on the
 * AddDeviceActivity. It then pushes AddEspTipOneFragment for the ESP and ACL types, or
 * AddIirTipOneFragment for the rest.
 */
package com.valvito.threeinone.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.activity.AddDeviceActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.fragment.esp.AddEspTipOneFragment;
import com.valvito.threeinone.fragment.iir.AddIirTipOneFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class AddDeviceFragment extends BaseFragment implements
		View.OnClickListener {
	private ListView add_dev_lv;
	private CommonAdapter<HashMap<String, Object>> adapter;
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Loaded in init; index i here lines up with index i of devIgArray, devTypeArray and
	 * operatorArray.
	 */
	private String[] devNaArray;
	private int[] devIgArray = { R.mipmap.add_dev_acl,
			R.mipmap.add_dev_intelligenttelecontroller,
			R.mipmap.add_dev_intelligenttelecontroller_lite,
			R.mipmap.add_dev_generaltelecontroller_the_chuan_tel,
			R.mipmap.add_dev_generaltelecontroller_the_chuan_tel_noenv,
			R.mipmap.add_esp};
	/**
	 * ThreeEspOn and ThreeACL are the two types that the click handler routes to the ESP setup
	 * flow.
	 */
	private int[] devTypeArray = {NWDevType.ThreeACL.getTypeValue(),
			NWDevType.IirPower.getTypeValue(),
			NWDevType.IirPowerLite.getTypeValue(),
			NWDevType.Iir.getTypeValue(),
			NWDevType.IirNoEnvir.getTypeValue(),
			NWDevType.ThreeEspOn.getTypeValue()};
	/**
	 * 0 means no operator label. The three chuan telecom entries at indices 2 to 4 show the
	 * add_chuan_tel label in their rows.
	 */
	private int[] operatorArray = { 0,0,
			 SyroraInfo.operator_chuan_telecom,
			 SyroraInfo.operator_chuan_telecom,
			 SyroraInfo.operator_chuan_telecom,
			 0};
	private ImageView layout_return;
	private TextView layout_title;
	private LinearLayout layout_return_ll;
	/**
	 * Static snapshot of SyroraInfo.timeInternet, taken each time a new instance runs onCreate.
	 */
	public static String enterInterNet;
	public AddDeviceFragment() {

	}
	@SuppressLint("ValidFragment")
	public AddDeviceFragment(FragmentChangeCallback iCallback) {
		super();
		this.iCallback = iCallback;
	}
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enterInterNet=SyroraInfo.timeInternet;
	}
	@Override
	protected void initLayout() {
		layoutId = R.layout.add_dev;
	}
	@Override
	protected void init() {
		data = new ArrayList<HashMap<String, Object>>();
		devNaArray = SyroraApplication.getArrayResources(context,
				R.array.adddev_dev_na);
		// The names array must have at most six entries, because the loop also reads each of the
		// six-entry int arrays at the same index.
		for (int i = 0; i < devNaArray.length; i++) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			m.put("dev_ig", devIgArray[i]);
			m.put("dev_tv", devNaArray[i]);
			m.put("dev_operator", operatorArray[i]);
			m.put("dev_type", devTypeArray[i]);
			data.add(m);
		}
	}
	@Override
	protected void initView() {
		layout_return_ll=getView(R.id.layout_return_ll,this);
		layout_return=getView(R.id.layout_return);
		layout_return.setBackgroundResource(R.mipmap.editor_r);
		layout_title = getView(R.id.layout_title);
		layout_title.setText(SyroraApplication.getStringResources(context,
				R.string.add_dev_title));
		add_dev_lv = getView(R.id.add_dev_lv);
		adapter = new CommonAdapter<HashMap<String, Object>>(context, data,
				R.layout.add_dev_widget) {
			@Override
			public void convert(ViewHolder holder, HashMap<String, Object> m,
					int position) {
				ImageView adddev_dev_tpye = holder.getView(R.id.adddev_dev_tpye);
				TextView adddev_dev_na = holder.getView(R.id.adddev_dev_na);
				ImageView adddev_enter = holder.getView(R.id.adddev_enter);
				TextView operation_tv = holder.getView(R.id.operation_tv);
				// With a nonzero operator the label becomes visible, but its text is only set for
				// the chuan telecom value; with 0 it is hidden. Every bind sets the visibility, so
				// recycled rows lose stale labels.
				int oper_ator=(Integer) m.get("dev_operator");
				if (oper_ator!=0) {
					operation_tv.setVisibility(View.VISIBLE);
				if (oper_ator==SyroraInfo.operator_chuan_telecom) {
					operation_tv.setText(SyroraApplication.getStringResources(R.string.add_chuan_tel));
				}
				} else {
					operation_tv.setVisibility(View.GONE);
				}
				adddev_dev_tpye.setBackgroundResource((Integer) m.get("dev_ig"));
				adddev_dev_na.setText((String) m.get("dev_tv"));
				// In non-Chinese locales, the ft_word_15 dimension is converted from pixels to sp
				// and applied as the name's text size.
				if (!GeneralTool.isZh(AddDeviceFragment.this.context)) {
					adddev_dev_na.setTextSize(GeneralTool.px2sp(AddDeviceFragment.this.context, getResources().getDimension(R.dimen.ft_word_15)));
				}
			}
		};
		add_dev_lv.setAdapter(adapter);
	}
	@Override
	protected void initEvent() {
		add_dev_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AddDeviceActivity addDeviceActivity =(AddDeviceActivity) getActivity();
				// For example, a tap on position 2 stores IirPowerLite as irType and chuan telecom
				// as operation, then opens AddIirTipOneFragment with only "dev_na" in the bundle.
				int type = (Integer) data.get(position).get("dev_type");
				addDeviceActivity.irType=type;
				String naStr = (String) data.get(position).get("dev_tv");
				((AddDeviceActivity)getActivity()).operation =(Integer) data.get(position).get("dev_operator");
				try {
					Bundle bundle = new Bundle();
					// Only the ESP branch also passes "dev_type", so that flow can tell ThreeEspOn
					// from ThreeACL.
					if (type== NWDevType.ThreeEspOn.getTypeValue()||type == NWDevType.ThreeACL.getTypeValue()) {
						LogUtil.i("happy", "AddDeviceFragment esp dev: "+naStr);
						bundle.putString("dev_na", naStr);
						bundle.putInt("dev_type", type);
						iCallback.addFragmentChange(AddDeviceFragment.this,AddEspTipOneFragment.class, bundle);
					} else {
						bundle.putString("dev_na", naStr);
						LogUtil.i("happy", "AddDeviceFragment:"+naStr);
						iCallback.addFragmentChange(AddDeviceFragment.this,AddIirTipOneFragment.class, bundle);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.layout_return_ll) {
			getActivity().finish();
		}
		
	}
}
