/*
 * Shows the edit panel for an infrared plug device: rename, firmware upgrade and delete. On
 * construction a background thread asks the update server for the newest firmware version, and the
 * main-thread handler then shows or hides a red dot. Clicks open either a NavigationDialog for
 * deleting, which calls IrplugService, or one for upgrading, which sends the firmware path through
 * ForwardService. The delete reply comes back through a DataLook observer that is registered in
 * onStart and removed in onStop, so the delete confirmation is only handled while the panel is
 * started.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.ForwardService;
import com.syrora.service.IrplugService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralDevCache;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.StringUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.Tool.dialog.NavigationDialog;
import com.valvito.threeinone.activity.control.IirControlActivity;
import com.valvito.threeinone.activity.control.IirDevDoWithActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.GeneralFragment;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.OrderModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DevIirEditorLinearlayout extends ILinearLayout implements
		View.OnClickListener {

	/**
	 * Set only when the hosting context is IirControlActivity or IirDevDoWithActivity; it is
	 * finished after a confirmed delete.
	 */
	private Activity activity;
	private DataLook iLook;

	private TextView dev_editor; // 进入学码修改名称界面
	private RelativeLayout dev_updata;// 进入远程升级界面
	private TextView dev_del; // 删除红外设备

	/**
	 * Device being edited, taken from the host activity; its serial, type and version feed every
	 * request and every dialog text.
	 */
	private DeviceInfoModel devInfo;

	/**
	 * One field holds both the delete dialog and the upgrade dialog, so opening either first
	 * dismisses whichever is still showing.
	 */
	private NavigationDialog dialog;

	/**
	 * Prefix for the firmware download; the server's "path" value is appended to it before it is
	 * sent to the device.
	 */
	public static String iirLoadUrl = SyroraInfo.toServer("http://203.0.113.5:8084/update/ir/plug?path=");
	/**
	 * Joined as iirVerUrl + product name + iirVerUrl1, so the versionCode parameter is always sent
	 * empty.
	 */
	public static String iirVerUrl = SyroraInfo.toServer("http://203.0.113.5:8084/update/ir/version?productName=");
	public static String iirVerUrl1 = "&versionCode=";

	/**
	 * Created on the constructing thread, so posted runnables run there; the red-dot update and
	 * the 20 s upgrade timer both go through it.
	 */
	private Handler handler = new Handler();

	/**
	 * Raw JSON from the version request, written by the background thread in initData and parsed
	 * again by showUpdataDialog; it stays "" until the request finishes.
	 */
	private String dataIir = "";
	private String ver = "";
	private String path = "";

	private ImageView reddot;// 有升级消息的小但点

	/**
	 * These widget fields are reassigned by whichever dialog was built last.
	 */
	private ImageView dialog_return;// 标题框返回键
	private TextView dialog_word1;
	private TextView dialog_word2;
	private TextView dialog_word3;
	private TextView dialog_ok;
	private ImageView dialog_load;
	private LinearLayout dialog_ll;

	/**
	 * The context must be one of the two supported activities, otherwise activity and devInfo stay
	 * null and later clicks and replies fail.
	 */
	public DevIirEditorLinearlayout(Context context, ChangeCard iChange) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.dev_iir_editor, this,
				true);
		if (context instanceof IirControlActivity) {
			activity = (IirControlActivity) context;
			devInfo = ((IirControlActivity) activity).getDevInfo();
		} else if (context instanceof IirDevDoWithActivity) {
			activity = (IirDevDoWithActivity) context;
			devInfo = ((IirDevDoWithActivity) activity).getDevInfo();
		}
		this.iChange = iChange;
		this.context = context;
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		dev_editor = getView(R.id.dev_iir_editor_with_editor_dev,
				this);
		dev_updata = (RelativeLayout) getView(
				R.id.dev_iir_editor_with_updata, this);
		dev_del = getView(R.id.dev_iir_editor_with_del_dev, this);
		reddot = getView(R.id.iir_dev_updata_with_reddot);
		// Hidden until initData shows that the server version is newer.
		reddot.setVisibility(View.INVISIBLE);
	}

	private void initData() {
		// Network work must stay off the main thread; any failure, including a null or non-JSON
		// reply, ends in the catch and leaves the dot hidden.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					dataIir = reqIirVer();
					JSONObject jsonObject = new JSONObject(dataIir);
					JSONObject j = new JSONObject(jsonObject
							.getString("product"));
					ver = j.getString("version");

					handler.post(new Runnable() {
						@Override
						public void run() {
							// Versions are compared as integers with the dots removed, for example
							// server "1.0.5" becomes 105 and device "1.0.3" becomes 103, and 105 >
							// 103 shows the dot.
							if (Integer.parseInt(ver.replace(".", "")) <= Integer
									.parseInt(devInfo.getiVersion().replace(
											".", ""))) {
								reddot.setVisibility(View.INVISIBLE);
							} else {
								reddot.setVisibility(View.VISIBLE);
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Registers a fresh observer each time the panel starts; onStop removes the current one.
		addLook();
	}

	private void addLook() {
		iLook = new DataLook() {

			@Override
			protected void respondAndUpdata(XhcMessage xhc) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(xhc.data);
					int result = OrderTool.getResult(jsonObject);
					// A non-zero result from OrderTool.getResult only shows the failure toast.
					if (result == 0) {// 设置是0
						int cmd = jsonObject.getInt("cmd");
						// Only a reply whose cmd is 5563 finishes the delete. It then forwards the
						// delete data to the device, closes the host activity, updates the device
						// cache with flag 1 and broadcasts GENERAL_EDITOR so GeneralFragment can
						// refresh.
						if (5563 == cmd) {
							// 转发删除设备
							ForwardService forwardService = ServiceApi
									.getInstance().getService(
											ForwardService.class);
							forwardService.forwardData(SyroraInfo.userNa, 3,
									SyroraInfo.userId, SyroraInfo.homeId,
									devInfo.getiSn(), devInfo.getiType(),
									TogetherIirData.iirDelete());
							activity.finish();
							new GeneralDevCache(aCache).generalDevCache(
									devInfo, 1);
							Intent intent = new Intent();
							intent.setAction(GeneralFragment.GENERAL_EDITOR);
							context.sendBroadcast(intent);
						}
					} else {
						ToastUtil.show(
								context,
								SyroraApplication
										.getStringResources(R.string.to_do_fail));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
		// The observer is tied to the IR delete order on the irplug channel, so it only receives
		// replies to that order.
		OrderModel om = new OrderModel(OrderTool.ORDER_IIR_DELETE, OrderTool.ID_IRPLUG);
		iLook.addOrder(om);
		DataLooked.getDataLooked().addObserver(iLook);
	}

	@Override
	public void onStop() {
		super.onStop();
		DataLooked.getDataLooked().deleteObserver(iLook);
	}

	private void initEvent() {

	}

	@Override
	public void onClick(View v) {
		// The rename view swaps in a DevIirEditorWithIirRNLinearLayout with view_tag 0 through
		// iChange; the other two views open dialogs.
		int id = v.getId();
		if (id == R.id.dev_iir_editor_with_editor_dev) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("view_tag", 0);
			DevIirEditorWithIirRNLinearLayout dieir1 = new DevIirEditorWithIirRNLinearLayout(
					context, iChange, map);
			iChange.changeInLayout(dieir1);
		} else if (id == R.id.dev_iir_editor_with_del_dev) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The delete dialog reuses the upgrade layout: word2 is hidden and word1 and the
			// button carry the delete texts.
			dialog = new NavigationDialog(context,
					R.layout.dev_iir_upgrade_with_dialog) {
				@Override
				protected void initView(final NavigationDialog dialog) {
					dialog_return = (ImageView) dialog
							.findViewById(R.id.dev_iir_editor_with_return);
					dialog_word1 = (TextView) dialog
							.findViewById(R.id.iir_dev_updata_with_dialog_word1);
					dialog_word1.setText(SyroraApplication
							.getStringResources(R.string.dev_del_word));
					dialog_word1.setTextSize(GeneralTool.px2sp(context,
							getResources().getDimension(R.dimen.ft_word)));
					dialog_word2 = (TextView) dialog
							.findViewById(R.id.iir_dev_updata_with_dialog_word2);
					dialog_word2.setVisibility(View.GONE);
					dialog_ok = (TextView) dialog
							.findViewById(R.id.dev_iir_editor_with_dialog_ok);
					dialog_ok.setText(SyroraApplication
							.getStringResources(R.string.dev_del_tip));

					dialog_return.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
					});
					dialog_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							IrplugService irplugService = ServiceApi
									.getInstance().getService(
											IrplugService.class);
							int iType = devInfo.getiType();
							try {
								// Only the four IR plug types send the delete request; for any
								// other type the confirm button does nothing. Success is handled
								// later in addLook, not here.
								if (iType == NWDevType.Iir.getTypeValue()
										|| iType == NWDevType.IirPower
												.getTypeValue()
										|| iType == NWDevType.IirPowerLite
												.getTypeValue()
										|| iType == NWDevType.IirNoEnvir
												.getTypeValue()) {
									irplugService.irPlugDelete(
											SyroraInfo.userId,
											SyroraInfo.homeId,
											devInfo.getRoomId(),
											devInfo.getiId(), devInfo.getiSn());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
				}
			};
			dialog.show();
		} else if (id == R.id.dev_iir_editor_with_updata) {
			// Any exception while building the upgrade dialog is swallowed, so the click simply
			// shows nothing.
			try {
				showUpdataDialog();
			} catch (Exception e) {

			}
		}
	}

	private void showUpdataDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new NavigationDialog(context,
				R.layout.dev_iir_upgrade_with_dialog) {
			@Override
			protected void initView(final NavigationDialog dialog) {
				dialog_ll = (LinearLayout) dialog
						.findViewById(R.id.dev_iir_upgrade_with_dialog_ll);
				dialog_return = (ImageView) dialog
						.findViewById(R.id.dev_iir_editor_with_return);
				dialog_word1 = (TextView) dialog
						.findViewById(R.id.iir_dev_updata_with_dialog_word1);
				dialog_word2 = (TextView) dialog
						.findViewById(R.id.iir_dev_updata_with_dialog_word2);
				dialog_word3 = (TextView) dialog
						.findViewById(R.id.iir_dev_updata_with_dialog_word3);
				dialog_load = (ImageView) dialog
						.findViewById(R.id.dev_iir_upgrade_with_load);
				dialog_ok = (TextView) dialog
						.findViewById(R.id.dev_iir_editor_with_dialog_ok);
				// dataIir is parsed again here to also read "path". If the version request has not
				// finished, parsing "" throws, and ver and path keep their earlier values.
				try {
					JSONObject jsonObject = new JSONObject(dataIir);
					JSONObject j = new JSONObject(jsonObject
							.getString("product"));
					ver = j.getString("version");
					path = j.getString("path");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				int ver1 = 0;
				int devVer = 0;
				// A blank server version sets both numbers to 0, so the dialog takes the
				// up-to-date branch.
				if (StringUtil.isSpace(ver)) {
					ver1 = 0;
					devVer = 0;
				} else {
					ver1 = Integer.parseInt(ver.replace(".", ""));
					devVer = Integer.parseInt(devInfo.getiVersion().replace(
							".", ""));
				}
				LogUtil.i("----------ver 1 = " + ver1 + "---------------2 = "
						+ devVer + "----------------- = " + (ver1 > devVer));

				// Same dot-stripping comparison as initData, for example 105 <= 105 counts as up
				// to date.
				if (ver1 <= devVer) {
					// 是最新版本
					dialog_word1.setText(SyroraApplication
							.getStringResources(R.string.dev_editor_word1)
							+ devInfo.getiSn());
					dialog_word2.setText(SyroraApplication
							.getStringResources(R.string.dev_editor_word2)
							+ devInfo.getiVersion()
							+ SyroraApplication
									.getStringResources(R.string.dev_editor_ver));
					dialog_ok.setText(SyroraApplication
							.getStringResources(R.string.dev_editor_ok));
					// The button tag picks the click action: 1 only closes the dialog, 2 starts
					// the upgrade.
					dialog_ok.setTag(1);
				} else {
					// 有新版本,提示更新
					dialog_word3.setVisibility(View.VISIBLE);
					dialog_word1.setTextSize(GeneralTool.px2sp(context,
							getResources().getDimension(R.dimen.ft_word_0)));
					dialog_word2.setTextSize(GeneralTool.px2sp(context,
							getResources().getDimension(R.dimen.ft_word_0)));
					dialog_word3.setTextSize(GeneralTool.px2sp(context,
							getResources().getDimension(R.dimen.ft_word_0)));
					dialog_ok.setText(SyroraApplication
							.getStringResources(R.string.dev_editor_upgrade));
					dialog_word1.setText(SyroraApplication
							.getStringResources(R.string.dev_editor_word1)
							+ devInfo.getiSn());
					dialog_word2.setText(SyroraApplication
							.getStringResources(R.string.dev_editor_word2)
							+ devInfo.getiVersion());
					dialog_word3.setText(SyroraApplication
							.getStringResources(R.string.dev_editor_word11)
							+ ver
							+ SyroraApplication
									.getStringResources(R.string.dev_editor_word12));
					dialog_ok.setTag(2);
				}
				dialog_return.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				dialog_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int tag = (Integer) v.getTag();
						if (tag == 1) {
							dismiss();
						} else if (tag == 2) {
							// The text block is hidden and a spinner is shown for the 20000 ms the
							// upgrade is assumed to take.
							dialog_ll.setVisibility(View.GONE);
							dialog_load.setVisibility(View.VISIBLE);
							dialog_load
									.setBackgroundResource(R.mipmap.dev_iir_updata_with_loading);
							RotateAnimation am = (RotateAnimation) AnimationUtils.loadAnimation(
									context, R.anim.login_evaluate_rotate);
							am.setDuration(20000);
							dialog_load.startAnimation(am);
							dialog_ok
									.setBackgroundResource(R.color.white);
							dialog_ok.setTextSize(GeneralTool.px2sp(context,
									getResources()
											.getDimension(R.dimen.ft_word_0)));

							// 执行升级
							ForwardService forwardService = ServiceApi
									.getInstance().getService(
											ForwardService.class);
							try {
								// The upgrade command carries the full download URL iirLoadUrl +
								// path and uses devInfo.getIrType(), where the delete forward uses
								// getiType().
								forwardService.forwardData(SyroraInfo.userNa,
										3, SyroraInfo.userId,
										SyroraInfo.homeId, devInfo.getiSn(),
										devInfo.getIrType(),
										TogetherIirData.iirUpgrade(iirLoadUrl
												+ path));
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							dialog_ok.setText(SyroraApplication
									.getStringResources(R.string.dev_upgrade_ing));
							// Completion is not reported by the device. After a fixed 20 s the
							// dialog shows success and the panel is swapped out through
							// iChange.changeOutLayout, even if the dialog was closed by then.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									dialog_load
											.setBackgroundResource(R.mipmap.dev_iir_updata_with_ok);
									dialog_ok
											.setText(SyroraApplication
													.getStringResources(R.string.dev_upgrade_ok));
									iChange.changeOutLayout();
								}
							}, 20000);
						}
					}
				});
			}
		};
		// Touches outside cannot cancel the dialog while an upgrade is running; only the return
		// icon or the button closes it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 连接网络 获取最新的固件版本
	 */
	private String reqIirVer() {
		URL url;
		String temp = null;
		try {
			temp = "";
			// The product name is chosen by device type: Lite and no-environment plugs query
			// "irplugLite", power and plain plugs query "irplug", and any other type sends an
			// empty name.
			if (devInfo.getiType() == NWDevType.IirPowerLite.getTypeValue()
					|| devInfo.getiType() == NWDevType.IirNoEnvir.getTypeValue()) {
				temp = "irplugLite";
			} else if (devInfo.getiType() == NWDevType.IirPower.getTypeValue()
					|| devInfo.getiType() == NWDevType.Iir.getTypeValue()) {
				temp = "irplug";
			}
			url = new URL(iirVerUrl + temp + iirVerUrl1);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.connect();
			final int responseCode = con.getResponseCode();
			StringBuffer sb = new StringBuffer();
			// Only a 200 reply body is read; any other status returns "", which the JSON parse in
			// initData rejects.
			if (200 == responseCode) {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						con.getInputStream()));
				String line = "";
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
			}
			Log.i("happy", "--------------------------------ir updata = "
					+ sb.toString());
			con.disconnect();
			// The lines are joined without line breaks, which does not matter for the JSON parse.
			return sb.toString();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returned after a malformed URL or an I/O error; new JSONObject(null) in initData then
		// throws and is caught there.
		return null;
	}

}
