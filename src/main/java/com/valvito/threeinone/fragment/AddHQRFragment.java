/*
 * Shows a QR code that lets another user join a home, valid for a countdown of T seconds.
 * onActivityCreated registers an observer, asks the user service for a time value and starts a
 * one-second Timer. A successful reply is encoded with the user id, home id and returned time into
 * the QR image. A failed reply shows a toast and pops the page. The timer updates the countdown
 * text through a Handler and pops the page when the count passes zero; onDestroy cancels it.
 */
package com.valvito.threeinone.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.UserService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.HomeInfoModel;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.widget.zxing.encoding.EncodingHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AddHQRFragment extends BaseFragment implements
		View.OnClickListener {
	private LinearLayout layout_return_ll;
	private TextView layout_title;
	private HomeInfoModel hInfo;
	private ImageView add_h_qr_iv;
	private DataLook iLook;
	/**
	 * T is the countdown length in seconds; t is the remaining count, decremented on the Timer
	 * thread.
	 */
	private int T=120;
	private int t=T;
	/**
	 * Created in a field initializer, so it posts to the looper of the thread that constructed the
	 * fragment; all view updates from the Timer go through it.
	 */
	private Handler handler= new Handler();
	private TextView add_h_t;
	private Timer timer;
	public AddHQRFragment() {
		
	}
	@SuppressLint("ValidFragment")
	public AddHQRFragment(FragmentChangeCallback iCallback) {
		super();
		this.iCallback= iCallback;
	}
	@Override
	protected void initLayout() {
		layoutId =R.layout.add_h_qr ;
	}

	@Override
	protected void init() {
		hInfo=(HomeInfoModel) getArguments().getSerializable("home_with_info");
	}

	@Override
	protected void initView() {
		layout_return_ll=getView(R.id.layout_return_ll,this);
		layout_title=getView(R.id.layout_title);
		layout_title.setText(SyroraApplication.getStringResources(context, R.string.h_editor_add_user_qr_title));
		add_h_qr_iv=getView(R.id.add_h_qr_iv);
		add_h_t=getView(R.id.add_h_t);
	}

	@Override
	protected void initEvent() {
		
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addLook();
		getQR();
		startT();
	}
	/** Counts down once per second and leaves the page when time runs out. */
	private void startT() {
		timer =new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				LogUtil.i("---------------t = "+t);
				// The value is copied before t is decremented, so the posted text shows this
				// tick's count rather than a later value.
				final int shown=t;
				handler.post(new Runnable() {

					@Override
					public void run() {
						add_h_t.setText(shown+"s");
					}
				});
				// With T = 120, the first tick shows "120s" and the tick that shows "0s" drops t
				// to -1. The page is therefore popped on the 121st tick, about 120 seconds after
				// start.
				t--;
				if (t<0) {
					timer.cancel();
					// t is reset to T after the timer is cancelled, so a later startT on this
					// instance counts down from the full length again.
					t=T;
					handler.post(new Runnable() {
						@Override
						public void run() {
							iCallback.popFragmentChange(getFragmentManager());
						}
					});
				}
			}
		}, 0, 1000);
	
	}
	private void getQR() {
		UserService userService = ServiceApi.getInstance().getService(
				UserService.class);
		try {
			userService.qrcodeTime();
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
					if (OrderTool.getResult(jsonObject)==0) {
						try {
							// The QR payload is a JSON object of uId, homeId (from the
							// "home_with_info" argument) and tag, which is the "time" value from
							// the reply.
							JSONObject jsonObject1 =new JSONObject();
							jsonObject1.put("uId", SyroraInfo.userId);
							jsonObject1.put("homeId", hInfo.getHomeId());
							jsonObject1.put("tag", jsonObject.getLong("time"));
							Bitmap bitmap = EncodingHandler
									.createQRCode(jsonObject1.toString(), 570);
							add_h_qr_iv.setImageBitmap(bitmap);
						} catch (WriterException e) {
							e.printStackTrace();
						}catch(JSONException e1){
							e1.printStackTrace();
						}
					}else{
						ToastUtil.show(context, SyroraApplication.getStringResources(R.string.qr_fail));
						iCallback.popFragmentChange(getFragmentManager());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		iLook.addOrder(new OrderModel(OrderTool.ORDER_GET_T,OrderTool.ID_LGOIN));
		DataLooked.getDataLooked().addObserver(iLook);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DataLooked.getDataLooked().deleteObserver(iLook);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the ticks if the page is left before the countdown ends; the null check covers a
		// fragment destroyed before startT ran.
		if (timer!=null) {
			timer.cancel();
		}
		
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.layout_return_ll) {
			iCallback.popFragmentChange(getFragmentManager());
		}
	}
}
