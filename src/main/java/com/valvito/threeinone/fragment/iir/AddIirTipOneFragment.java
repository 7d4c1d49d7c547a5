/*
 * Shows the first step of adding an infrared device: the title joins a resource string with the
 * "dev_na" argument, and an image switches every 500 ms between a plain and a lit picture chosen
 * by the host activity's irType. A Timer thread does not touch views itself; each tick posts the
 * toggle through handler, and onDestroyView cancels the timer. Tapping the warning view opens a
 * NavigationDialog whose OK button is wired back to this fragment's onClick. That handler, like
 * the page's own OK button, moves on to AddIirTipTwoFragment through the callback and then closes
 * the dialog.
 */
package com.valvito.threeinone.fragment.iir;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.Tool.dialog.NavigationDialog;
import com.valvito.threeinone.activity.AddDeviceActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.fragment.BaseFragment;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;

import java.util.Timer;
import java.util.TimerTask;

public class AddIirTipOneFragment extends BaseFragment implements View.OnClickListener {
	private int irType;
	private Timer timer;
	/**
	 * Toggle state read on each tick: 0 means the next tick shows the lit picture, 1 means it
	 * shows the plain one.
	 */
	private int flash = 0;
	private Handler handler = new Handler();

	protected TextView layout_title;
	protected ImageView flashIg;
	protected TextView detail_enter_net;
	private TextView alertTv;
	private NavigationDialog iDialog;
	private ImageView layout_return;
	private LinearLayout layout_return_ll;

	private TextView add_iir_ok;

	@SuppressLint("ValidFragment")
	public AddIirTipOneFragment(FragmentChangeCallback iCallback) {
		this.iCallback = iCallback;
	}

	public AddIirTipOneFragment() {
	}

	@Override
	protected void initLayout() {
		layoutId = R.layout.add_iir_tip_one;
	}

	@Override
	protected void init() {
		// The cast requires the host to be AddDeviceActivity; setDraw branches on this value.
		irType = ((AddDeviceActivity) getActivity()).irType;

	}

	@Override
	protected void initView() {
		detail_enter_net = getView(R.id.detail_enter_net);
		layout_return_ll = getView(R.id.layout_return_ll, this);
		layout_return = getView(R.id.layout_return);
		layout_return.setBackgroundResource(R.mipmap.editor_r);
		layout_title = getView(R.id.layout_title);

		flashIg = getView(R.id.add_dev_iir_with_flash_ig);
		// Starts on the plain picture; since flash is 0, the first tick, which runs with no delay,
		// switches to the lit one.
		setDraw(1);
		alertTv = getView(R.id.add_dev_iir_with_warn_ig, this);

		add_iir_ok = getView(R.id.add_iir_ok, this);



		flash();

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String devName = getArguments().getString("dev_na");
		// The name is appended directly after the resource text, with no separator added here.
		layout_title.setText(SyroraApplication
				.getStringResources(R.string.add_dev)
				+ devName);
	}

	@Override
	protected void initEvent() {

	}

	private void flash() {
		timer = new Timer();
		// Delay 0 and period 500 ms, so a full plain-to-lit-to-plain cycle takes one second.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (flash == 0) {
							flash = 1;
							setDraw(0);
						} else {
							flash = 0;
							setDraw(1);
						}
					}
				});
			}
		}, 0, 500);

	}

	/**
	 * Argument 0 selects the lit picture and any other value the plain one; an irType matching
	 * none of the four checked types leaves the background as it was.
	 */
	protected void setDraw(int i) {
		if (irType == NWDevType.IirPower.getTypeValue()) {
			if (i == 0) {
				flashIg.setBackgroundResource(R.mipmap.add_dev_iir_with_flash_intelligenttelecontroller_light);
			} else {
				flashIg.setBackgroundResource(R.mipmap.add_dev_iir_with_flash_intelligenttelecontroller);
			}
		} else if (irType == NWDevType.Iir.getTypeValue() || irType == NWDevType.IirNoEnvir.getTypeValue()) {
			if (i == 0) {
				flashIg.setBackgroundResource(R.mipmap.add_dev_iir_with_flash_generaltelecontroller_light);
			} else {
				flashIg.setBackgroundResource(R.mipmap.add_dev_iir_with_flash_generaltelecontroller);
			}
		} else if (irType == NWDevType.IirPowerLite.getTypeValue()) {
			if (i == 0) {
				flashIg.setBackgroundResource(R.mipmap.add_dev_iir_with_flash_intelligenttelecontroller_light_lite);
			} else {
				flashIg.setBackgroundResource(R.mipmap.add_dev_iir_with_flash_intelligenttelecontroller_lite);
			}
		}
	}

	private void stopFlash() {
		// timer is still null if flash() never ran, so cancel is guarded.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling here stops further ticks from posting toggles against views that are being
		// torn down.
		stopFlash();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_return_ll) {
			iCallback.popFragmentChange(getFragmentManager());
		} else if (v.getId() == R.id.add_dev_iir_with_warn_ig) {
			showDialog();
		}else if (v.getId() == R.id.add_iir_ok || v.getId() == R.id.add_iir_one_with_ok){
			GeneralTool.getNetWorkState(context);
				try {
					iCallback.addFragmentChange(AddIirTipOneFragment.this, AddIirTipTwoFragment.class, new Bundle());
					// The dialog is closed after navigating so it does not stay over the next page
					// when OK came from the dialog.
					if (iDialog != null && iDialog.isShowing()) {
						iDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

	}
	private void showDialog() {
		iDialog = new NavigationDialog(context, R.layout.add_iir_one_with_dialog) {

			@Override
			protected void initView(final NavigationDialog dialog) {
				ImageView back = dialog.findViewById(R.id.add_iir_one_return);
				TextView ok = dialog.findViewById(R.id.add_iir_one_with_ok);
				// Gives subclasses a chance to adjust the dialog after its buttons are found.
				AddIirTipOneFragment.this.initDialog(dialog);
				back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				ok.setOnClickListener(AddIirTipOneFragment.this);
			}
		};
		iDialog.show();
	}

	/**
	 * Empty here; subclasses may override it, and it is called from the dialog's initView.
	 */
	protected void initDialog(NavigationDialog dialog) {

	}

}
