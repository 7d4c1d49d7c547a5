/*
 * Collects the Wi-Fi name and password for the device being added, then starts the pairing
 * activity. At init, the name is prefilled from the current connection's SSID, and scan results
 * are stored only when location services are on; otherwise the user is asked to open location
 * settings. OK checks the fields, stamps the current time, copies rId, irType and operation from
 * AddDeviceActivity into an Intent, and launches one of two activities. ThreeEspOn and ThreeACL
 * types go to AddEspPrivateActivity with request code 2, and all other types go to
 * AddIirTipDevActivity with request code 1. A request-1 result of AddDevFragment.ADD_DEV with data
 * finishes the host activity.
 */
package com.valvito.threeinone.fragment.iir;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.Tool.StringUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.WifiTools;
import com.valvito.threeinone.Tool.dialog.DialogSure;
import com.valvito.threeinone.Tool.dialog.NavigationDialog;
import com.valvito.threeinone.activity.AddDeviceActivity;
import com.valvito.threeinone.activity.AddEspPrivateActivity;
import com.valvito.threeinone.activity.AddIirTipDevActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.fragment.AddDevFragment;
import com.valvito.threeinone.fragment.BaseFragment;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AddIirTipTwoFragment extends BaseFragment implements
		View.OnClickListener {
	private ListView wifiLv;
	private NavigationDialog dialog;
	private CommonAdapter<String> adapter;
	/**
	 * SSIDs from the last scan, shown by the list dialog; only assigned when location services are
	 * enabled.
	 */
	private List<String> wData;
	private WifiTools wifiTool;
	private String wifiNa;
	private TextView addiir_two_wifi;
	private EditText addiir_two_psd;
	private Handler handler = new Handler();
	private TextView ok;
	/**
	 * Time the add was confirmed, in "yyyy-MM-dd HH:mm:ss" form, for example "2000-01-31
	 * 14:05:09", and sent as "add_ir_t".
	 */
	private String addIrT = "";
	private TextView layout_title;
	private ImageView layout_return;
	private LinearLayout layout_return_ll;

	@SuppressLint("ValidFragment")
	public AddIirTipTwoFragment(FragmentChangeCallback iCallback) {
		this.iCallback = iCallback;
	}

	public AddIirTipTwoFragment() {
	}

	@Override
	protected void initLayout() {
		layoutId = R.layout.add_iir_tip_two;
	}

	@Override
	protected void init() {
		wifiTool = new WifiTools(context);
		// Android reports a decodable SSID wrapped in double quotes, so they are stripped to leave
		// the bare network name.
		wifiNa = wifiTool.getCurrentWifiInfo().getSSID().replace("\"", "");
		if (GeneralTool.isLocServiceEnable(context)) {
			wData = wifiTool.getScanSSIDsResult();
		} else {
			showGpsDialog();
		}
	}

	@Override
	protected void initView() {
		layout_return_ll = getView(R.id.layout_return_ll, this);
		layout_return = getView(R.id.layout_return);
		layout_return.setBackgroundResource(R.mipmap.editor_r);
		layout_title = getView(R.id.layout_title);
		layout_title.setText(SyroraApplication.getStringResources(context, R.string.addiir_input_wifi_title));

		addiir_two_wifi = getView(R.id.addiir_two_wifi);
		// Android returns "<unknown ssid>" when the name cannot be read, so the field is left
		// empty for the user to type.
		addiir_two_wifi.setText("<unknown ssid>".equals(wifiNa)?"":wifiNa);

		addiir_two_psd = getView(R.id.addiir_two_psd);

		ok = getView(R.id.add_iir_ok, this);

	}

	@Override
	protected void initEvent() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_iir_ok:
			// The name is trimmed but the password is not, so spaces in the password count toward
			// its length.
			String wifiName = addiir_two_wifi.getText().toString().trim();
			String wifiPsd = addiir_two_psd.getText().toString();
			if (StringUtil.isSpace(wifiName)) {
				ToastUtil
						.show(context, SyroraApplication.getStringResources(context, R.string.p_input));
				return;
			} else if (StringUtil.isSpace(wifiPsd)) {
				ToastUtil.show(
						context,
						SyroraApplication.getStringResources(context,
								R.string.p_input_pd));
				return;
			} else if (wifiPsd.length() > 63 || wifiPsd.length() <= 7) {
				ToastUtil.show(context, SyroraApplication.getStringResources(R.string.iir_add_psd));
				return;
			}

			// Uses the device's default locale and time zone.
			addIrT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date());
			// All three values are fields of the host AddDeviceActivity, so the cast requires that
			// host.
			int rId = ((AddDeviceActivity) getActivity()).rId;
			int irType = ((AddDeviceActivity) getActivity()).irType;
			int opeartion = ((AddDeviceActivity) getActivity()).operation;
			Intent intent = new Intent().putExtra("add_ir_t", addIrT)
					.putExtra("r_id", rId).putExtra("ir_type", irType)
					.putExtra("wifi_na", wifiName)
					.putExtra("wifi_psd", wifiPsd)
					.putExtra("dev_operator", opeartion);
			// The request code tells the two activities apart; onActivityResult acts only on code
			// 1.
			if (irType == NWDevType.ThreeEspOn.getTypeValue()
					|| irType == NWDevType.ThreeACL.getTypeValue()) {
				intent.setClass(context, AddEspPrivateActivity.class);
				startActivityForResult(intent, 2);
			} else {
				intent.setClass(context, AddIirTipDevActivity.class);
				startActivityForResult(intent, 1);
			}

			break;
		case R.id.layout_return_ll:
			iCallback.popFragmentChange(getFragmentManager());
			break;
		default:
			break;
		}
	}

	private void showGpsDialog() {
		DialogSure iDialogSure = new DialogSure(context,
				new DialogSure.DialogSureListener() {
					@Override
					public void pushEvent(int flag) {
						if (flag == DialogSure.okTag) {
							// Opens the system location settings; wData is not re-read when the
							// user comes back.
							Intent intent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else if (flag == DialogSure.noTag) {
							// 不开打定位，影响获取wifi热点信息
						}
					}
				});
		iDialogSure
				.setWord(SyroraApplication
						.getStringResources(R.string.p_open_location));
		iDialogSure.show();
	}

	private void showDialog() {

		dialog = new NavigationDialog(context, R.layout.addiir_two_dialog) {
			@Override
			protected void initView(final NavigationDialog dialog) {
				ImageView add_iir_two_return = (ImageView) dialog
						.findViewById(R.id.add_iir_two_return);
				add_iir_two_return.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				initListView(dialog);
			}
		};
		dialog.show();

	}

	/**
	 * Static helper that checks only the Wi-Fi network entry from ConnectivityManager and reports
	 * whether it is connected.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWiFiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWiFiNetworkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	private void initListView(final NavigationDialog dialog) {
		wifiLv = dialog.findViewById(R.id.addiir_two_lv);
		// Each row uses the addiir_two_wifi layout and shows one SSID from wData.
		adapter = new CommonAdapter<String>(context, wData, R.layout.addiir_two_wifi) {
			@Override
			public void convert(ViewHolder helper, String item, int position) {
				TextView tv = helper.getView(R.id.addiir_two_wifi);
				tv.setText(item);
			}
		};
		wifiLv.setAdapter(adapter);
		wifiLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes wData directly because the adapter shows that same list in
				// order.
				addiir_two_wifi.setText(wData.get(position));
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a request-1 return with the ADD_DEV result and non-null data ends the host
		// activity, closing the whole add flow. Any other result leaves the user on this page to
		// try again.
		if (requestCode == 1 && resultCode == AddDevFragment.ADD_DEV) {
			if (data != null) {
				getActivity().finish();
			}
		}
	}

}
