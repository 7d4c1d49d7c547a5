/*
 * Screen for entering a six-digit verification code, either to finish registration (view_tag 0) or
 * to check a code in the forgot-password flow (view_tag 1). The six EditTexts move focus forward
 * and back as digits are typed or deleted, and getcode joins them into one int. Server replies
 * arrive through a DataLook observer that is added to DataLooked in onActivityCreated and removed
 * in onDestroy. UI work from those replies and from two Timers goes through handler. A 60-second
 * countdown gates the resend link, and a successful registration returns the account and password
 * to the calling activity as its result.
 */
package com.valvito.threeinone.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.CodeService;
import com.syrora.service.UserService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LoginEvaluateFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Observer for the replies to registration, code requests and code checks; it is tied to this
	 * fragment's lifetime.
	 */
	private DataLook iLook;

	//控制栏
	private LinearLayout layout_return_ll;
	private TextView login_phone;
	private TextView login_evaluate_ok;
	private EditText etZero, etOne, etTwo, etThree, etFour, etFive;
	private TextView login_evaluate_title, login_t;
	private Timer timer;
	private Timer timerLoaing;
	private ImageView login_loading;

	private ArrayList<EditText> etArray = new ArrayList<>();

	/**
	 * What values for handler: countdown tick, countdown finished, and registration accepted.
	 */
	private static final int START_T_UPDATAUI = 1;
	private static final int STOP_T_UPDATAUI = 2;
	private static final int REGISTER_OK = 3;

	/**
	 * Seconds left before a new code may be requested; the resend click is ignored while this is
	 * above 0.
	 */
	private int tagT = 60;
	private int viewTag;
	private String user;
	private String psd;

	public LoginEvaluateFragment() { }

	@SuppressLint("ValidFragment")
	public LoginEvaluateFragment(FragmentChangeCallback iCallback) {
	 	this.iCallback = iCallback;
	}

	@Override
	protected void init() {
		// The arguments bundle must be present with view_tag, user_na and user_psd; user is both
		// the shown account and the target of every code and register call.
		Bundle args = getArguments();
		viewTag = args.getInt("view_tag");
		user = args.getString("user_na");
		psd = args.getString("user_psd");
	}

	@Override
	protected void initLayout() {
		 layoutId = R.layout.activity_login_check;
	}

	@Override
	protected void initView() {
		layout_return_ll = getView(R.id.layout_return_ll,this);
		login_phone = getView(R.id.login_phone);
		login_phone.setText(user);
		login_evaluate_ok = getView(R.id.login_evaluate_ok,this);

		// etArray is passed along with each id; initEvent, getcode and restoreEt all read the
		// boxes back from that list in index order, so index 5 is the last digit.
		etZero = getView(R.id.login_evaluate_et_zero,etArray);
		etOne = getView(R.id.login_evaluate_et_one,etArray);
		etTwo = getView(R.id.login_evaluate_et_two,etArray);
		etThree = getView(R.id.login_evaluate_et_three,etArray);
		etFour = getView(R.id.login_evaluate_et_four,etArray);
		etFive = getView(R.id.login_evaluate_et_five,etArray);

		// The title doubles as the resend link, so it also gets this fragment as its click target.
		login_evaluate_title = getView(R.id.login_evaluate_title,this);
		login_t = getView(R.id.login_t);
		login_loading = getView(R.id.login_loading);
	}
	
	@Override
	protected void initEvent() {
		for(int i = 0;i<etArray.size();i++){
			final int index = i;
			etArray.get(i).addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

				@Override
				public void afterTextChanged(Editable s) {
					//数据变化时跳到下一个光标
					if(s.toString().length() == 1){
						// A typed digit moves the cursor to the next box unless this is the last
						// one, and clearing a box moves back one, so backspace walks left across
						// the boxes.
						if(index < etArray.size() - 1){
							etArray.get(index + 1).requestFocus();
						}
					}else if(s.toString().length() == 0){
						if(index > 0){
							etArray.get(index - 1).requestFocus();
						}
					}

					// Only the last box decides how the confirm button looks: filled shows the
					// light drawable and empty the normal one, whatever the earlier boxes hold.
					if(index == 5){
						if(s.toString().length() == 1){
							login_evaluate_ok.setBackgroundResource(R.drawable.login_login_light);
						}else{
							login_evaluate_ok.setBackgroundResource(R.drawable.login_login);
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The observer is added before any submit from this screen, so replies reach iLook; initT
		// starts the first 60-second wait straight away.
		addDataLook();
		initT();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume clears all six boxes, so a partly typed code does not survive leaving the
		// screen.
		restoreEt();
	}

	/**
	 * Built with the default constructor, this Handler is bound to the looper of the thread that
	 * creates the fragment, so Timer threads use it to reach the views.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case START_T_UPDATAUI:
					login_t.setText(tagT + "s");
					break;
				case STOP_T_UPDATAUI:
					login_t.setVisibility(View.GONE);
					login_evaluate_title.setTextColor(context.getResources().getColor(R.color.main_color));
					break;
				// Result code 1 with user_na and user_psd hands the new account back to the
				// calling activity, and then this activity closes.
				case REGISTER_OK:
					Intent intent = new Intent();
					intent.putExtra("user_na", user);
					intent.putExtra("user_psd", psd);
					getActivity().setResult(1, intent);
					getActivity().finish();
					break;
			}
		}
	};
	private void addDataLook() {
		iLook = new DataLook(new int[] { 1511, 1512, 1515 }, OrderTool.ID_LGOIN) {
			@Override
			protected void respondAndUpdata(XhcMessage xhcMessage) {
				JSONObject obj;
				try {
					obj = new JSONObject(xhcMessage.data);
					// Each reply is routed by its cmd field; only the three commands checked here
					// are handled and anything else is dropped.
					if(obj.getInt("cmd") == OrderTool.ORDER_REGISTER){
						if(OrderTool.getResult(obj) == 0){
							//注册成功，返回
							handler.sendEmptyMessage(REGISTER_OK);
						}else if(OrderTool.getResult(obj) == 52){
							ToastUtil.show(context,SyroraApplication.getStringResources(R.string.evaluate_out));
						}else if(OrderTool.getResult(obj) == 51){
							ToastUtil.show(context,SyroraApplication.getStringResources(R.string.evaluate_error));
						}else{ //发送失败
							// Result codes other than 0, 52 and 51 show the generic failure toast,
							// posted to the handler's thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									ToastUtil.show(context,SyroraApplication.getStringResources(R.string.to_do_fail));
								}
							});
						}
					}else if(obj.getInt("cmd") == OrderTool.ORDER_GET_CODE){
						if(OrderTool.getResult(obj) == 0){
							//成功时不做处理
						}else if(OrderTool.getResult(obj) == 50){
							ToastUtil.show(context,SyroraApplication.getStringResources(R.string.hava_register));
						}else if (OrderTool.getResult(obj) == 68) {
							ToastUtil.show(context,SyroraApplication.getStringResources(R.string.unregister));
						}else{
							ToastUtil.show(context,SyroraApplication.getStringResources(R.string.to_do_fail));
						}
					}else if(obj.getInt("cmd") == OrderTool.ORDER_CHECK_CODE){
						if(OrderTool.getResult(obj) == 0){
							// Code accepted: the reset page is added on the handler's thread,
							// carrying the account and the code field that onClick set just before
							// checkCode was sent.
							handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										Bundle bundle = new Bundle();
										bundle.putString("user_na", user);
										bundle.putInt("code", code);
										iCallback.addFragmentChange(
												LoginEvaluateFragment.this,
												LoginForgetResetPsdFragment.class,
												bundle);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}else if(OrderTool.getResult(obj) == 51){
							ToastUtil.show(context,SyroraApplication.getStringResources(R.string.evaluate_error));
						}else if(OrderTool.getResult(obj) == 52){
							ToastUtil.show(context,SyroraApplication.getStringResources(R.string.evaluate_out));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		DataLooked.getDataLooked().addObserver(iLook);
	}

	/**
	 * Requests a new code: the second argument is 0 for registration and 1 for any other view_tag,
	 * and the third is 0 for an email account and 1 otherwise. If the call throws, the countdown
	 * is stopped and tagT is set to 0, so the resend link works again at once.
	 */
	private void getEvaluate(){
		CodeService service = ServiceApi
				.getInstance()
				.getService(CodeService.class);

		try {
			service.getCode(user,viewTag == 0 ?  0 : 1 , GeneralTool.isEmail(user) ? 0 : 1);
		} catch (Exception e) {
			e.printStackTrace();
			if(timer != null){
				timer.cancel();
			}
			tagT = 0;
			handler.sendEmptyMessage(STOP_T_UPDATAUI);
			ToastUtil.show(context,SyroraApplication.getStringResources(R.string.to_do_fail));
		}
	}

	/**
	 * Restarts the countdown, cancelling any older timer first so two tasks never decrement tagT
	 * together. The task runs at once and then every second: the first tick turns 60 into 59, the
	 * 59th shows 1s, and the 60th reaches 0 and sends STOP_T_UPDATAUI. The timer keeps ticking
	 * after that, and each later tick sends STOP again.
	 */
	private void initT(){
		if(timer != null){
			timer.cancel();
		}
		tagT = 60;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				tagT--;
				if(tagT >= 1){
					handler.sendEmptyMessage(START_T_UPDATAUI);
				}else{
					handler.sendEmptyMessage(STOP_T_UPDATAUI);
				}
			}
		}, 0, 1000);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both timers are cancelled and the observer removed, so no tick or reply reaches this
		// fragment after it is destroyed.
		if(timer != null){
			timer.cancel();
		}
		if(timerLoaing != null){
			timerLoaing.cancel();
		}
		DataLooked.getDataLooked().deleteObserver(iLook);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_return_ll:
			// Both flows leave this page the same way; a view_tag other than 0 or 1 does nothing.
			if(viewTag == 0){
				//注册
				iCallback.popFragmentChange(getActivity().getSupportFragmentManager());
			}else if(viewTag == 1){
				//忘记密码
				iCallback.popFragmentChange(getActivity().getSupportFragmentManager());
			}
			break;
		case R.id.login_evaluate_ok:
			if(viewTag == 0){
				//注册
				//调用SDK方法
				UserService userService = ServiceApi
						.getInstance()
						.getService(UserService.class);
				// getcode returns 0 for anything but six characters, which is treated as no code
				// entered.
				code = getcode();
				if(code == 0){
					ToastUtil.show(context,SyroraApplication.getStringResources(R.string.evaluate_p_input));
					return;
				}
				try {
					// The last argument is 0 for an email and 1 for a phone number; an account
					// that passes neither check sends no request and shows no message.
					if(GeneralTool.isEmail(user)){
						userService.resigste(user, psd,3,code,0);
					}else if(GeneralTool.checkPhone(user)){
						userService.resigste(user, psd,3,code,1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(context,SyroraApplication.getStringResources(R.string.to_do_fail));
				}
			}else if(viewTag == 1){
				//忘记密码
				CodeService codeService = ServiceApi
						.getInstance()
						.getService(CodeService.class);
				try {
					// code is stored in the field before checkCode, so the success reply can pass
					// it on to the reset page.
					code = getcode();
					if(code == 0){
						ToastUtil.show(context,SyroraApplication.getStringResources(R.string.evaluate_p_input));
						return;
					}
					codeService.checkCode(user,code);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(context,SyroraApplication.getStringResources(R.string.to_do_fail));
				}
			}

			break;
		case R.id.login_evaluate_title:
			// While the countdown runs (tagT above 0), the resend link does nothing.
			if(tagT > 0){
				return;
			}
			//防止暴力点击
			if(!GeneralTool.allowTouch(1000)){
				return;
			}
			// Resending clears the boxes and shows the spinning loader in place of the countdown;
			// once the loader finishes, the countdown restarts and a new code is requested.
			restoreEt();
			login_loading.setVisibility(View.VISIBLE);
			login_t.setVisibility(View.GONE);
			Animation loadAnim = AnimationUtils.loadAnimation(context, R.anim.login_evaluate_rotate);
			login_loading.startAnimation(loadAnim);
			// A loader timer still pending from an earlier tap is cancelled, so it cannot fire a
			// second request.
			if(timerLoaing != null){
				timerLoaing.cancel();
			}
			timerLoaing = new Timer();
			// loadT is reset so every resend finishes at the second tick (1.5 s).
			loadT = 0;
			// The task first runs after 500 ms and then every second. UI changes are posted to the
			// handler because the TimerTask runs on the timer's own thread.
			timerLoaing.schedule(new TimerTask(){
				@Override
				public void run() {
					loadT++;
					//计数到2后结束loading
					if(loadT >= 2){
						this.cancel();
						handler.post(new Runnable() {
							@Override
							public void run() {
								//发送重发验证码型号
								login_evaluate_title.setTextColor(context.getResources().getColor(R.color.black));
								login_loading.setVisibility(View.GONE);
								login_t.setVisibility(View.VISIBLE);
								initT();
								getEvaluate();
							}
						});
					}
				}
			},500,1000);
			break;
		default:
			break;
		}
	}
	private int loadT = 0;

	private int code;
	/**
	 * Joins the trimmed text of the six boxes in order and parses the result only when it is
	 * exactly six characters; for example, boxes 0,1,2,3,4,5 give "012345" and return 12345. Any
	 * other length returns 0, and so does "000000", so an all-zero code counts as not entered.
	 */
	private int getcode(){
		String code = "";
		for(EditText et : etArray){
			code += et.getText().toString().trim();
		}
		if(code.length() == 6){
			return Integer.parseInt(code);
		}else{
			return 0;
		}
	}

	/**
	 * The texts are cleared first; each setText fires afterTextChanged and shifts focus, so focus
	 * is cleared afterwards and the cursor is put back in the first box.
	 */
	private void restoreEt(){
		for(EditText et : etArray){
			et.setText("");
		}
		for(EditText et : etArray){
			et.clearFocus();
		}
		etZero.requestFocus();
	}
}
