/*
 * Runs the sign-up screen: it checks the entered account and password, asks CodeService for a
 * verification code, and reacts to the reply through an observer on the shared DataLooked
 * instance. The host activity's areaTag decides the input hint, the area name shown, and whether a
 * phone number is accepted or only an email. On a success result the credentials typed at click
 * time are passed in a Bundle to LoginEvaluateFragment through iCallback; other results only show
 * a toast.
 */
package com.valvito.threeinone.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.CodeService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.StringUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.LoginMainActivity;
import com.valvito.threeinone.activity.RegisterActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {
	/*返回*/
	private LinearLayout    layout_return_ll;
	/*登录*/
	private TextView        login_register_in;
	/*地区*/
	private TextView        login_area_na;
	/*地区选择*/
	private ImageView       login_get_area;
	/*手机号或邮箱*/
	private EditText        login_register_user;
	/*设置密码*/
	private EditText        login_register_psd;
	private TextView        login_register_warn;
	private TextView        login_register_warn1;
	
	/*控制回调接口*/
	private DataLook        iLook;
	
	/**
	 * Written in onClick just before the code request and read later by the observer callback to
	 * fill the Bundle, so they hold the values typed at the last accepted tap.
	 */
	private String user;
	private String userPsd;
	
	public RegisterFragment() {}
	
	/**
	 * Keeps the callback that every fragment switch in this class goes through; the no-argument
	 * constructor does not set it here.
	 */
	@SuppressLint("ValidFragment")
	public RegisterFragment(FragmentChangeCallback iCallback) {
		this.iCallback = iCallback;
	}
	
	
	@Override protected void initLayout() { layoutId = R.layout.activity_register;}
	
	/**
	 * Every cast to RegisterActivity here and in onClick requires the fragment to be hosted by
	 * that activity.
	 */
	@Override protected void initView() {
		layout_return_ll = getView(R.id.layout_return_ll, this);
		login_register_in = getView(R.id.login_register_in, this);
		/*地区*/
		getView(R.id.loginarea_na_ll, this);
		login_area_na = getView(R.id.login_area_na);
		/*地区选择*/
		login_get_area = getView(R.id.login_get_area);
		
		login_register_user = getView(R.id.login_register_user);
		login_register_psd = getView(R.id.login_register_psd);
		login_register_warn = getView(R.id.login_register_warn, this);
		login_register_warn1 = getView(R.id.login_register_warn1, this);
		
		
		LogUtil.i("---------------------------areatag = "+((RegisterActivity)getActivity()).areaTag);
		/*根据区域改变输入框提示内容*/
		if (((RegisterActivity)getActivity()).areaTag == 0) {
			login_register_user.setHint(SyroraApplication.getStringResources(
					R.string.login_evaluate_hint));
		}else {
			login_register_user.setHint(SyroraApplication.getStringResources(
					R.string.login_evaluate_hint1));
		}
		
		/*设置区域-国家中文名称*/
		login_area_na.setText(LoginMainActivity.areaArray.get(
				((RegisterActivity)getActivity()).areaTag));
	}
	
	@Override protected void initEvent() {
		login_register_user.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			// Only the account field drives the button's look: any non-empty text switches it to
			// the light drawable, and clearing the field restores the normal one, whatever the
			// password field holds.
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					login_register_in.setBackgroundResource(R.drawable.login_login_light);
				}else {
					login_register_in.setBackgroundResource(R.drawable.login_login);
				}
			}
		});
	}
	
	
	/**
	 * Registering here is paired with the removal in onDestroyView, so the callback stops being
	 * notified once the view is torn down.
	 */
	@Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addLook();
	}
	
	
	private void addLook() {
		iLook = new DataLook() {
			@Override
			protected void respondAndUpdata(XhcMessage msg) {
				try {
					JSONObject jo = new JSONObject(msg.data);
					// Result 0 moves on with view_tag 0 plus the saved credentials, 50 shows the
					// already-registered message, and any other value shows the failure message;
					// unparsable data only prints a stack trace, with no toast.
					if (OrderTool.getResult(jo) == 0) {
						try {
							Bundle bundle = new Bundle();
							bundle.putInt("view_tag", 0);
							bundle.putString("user_na", user);
							bundle.putString("user_psd", userPsd);
							iCallback.addFragmentChange(RegisterFragment.this, LoginEvaluateFragment.class, bundle);
						}catch (Exception e) {
							e.printStackTrace();
						}
					} else if (OrderTool.getResult(jo) == 50) {
						ToastUtil.show(context, SyroraApplication.getStringResources(
								R.string.hava_register));
					} else {
						ToastUtil.show(context, SyroraApplication.getStringResources(
								R.string.register_fail));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// The order is attached before the observer is added to DataLooked, so it is already set
		// when notifications can arrive.
		iLook.addOrder(new OrderModel(OrderTool.ORDER_GET_CODE, OrderTool.ID_LGOIN));
		DataLooked.getDataLooked().addObserver(iLook);
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		DataLooked.getDataLooked().deleteObserver(iLook);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_return_ll:
			getActivity().finish();
			break;
		// Checks run in a fixed order and stop at the first failure: empty account, account
		// format, empty password, password rule, tap throttle, then the request.
		case R.id.login_register_in:
			/*输入手机号或邮箱*/
			user = login_register_user.getText().toString().trim();
			/*输入密码*/
			userPsd = login_register_psd.getText().toString().trim();
			
			if (StringUtil.isSpace(user)) {
				ToastUtil.show(
						context, SyroraApplication.getStringResources(
								context, R.string.login_user_input));
				return;
			}
			
			// Area 0 accepts a phone number or an email; any other area accepts only an email, so
			// a digits-only account can pass only when areaTag is 0.
			if (((RegisterActivity)getActivity()).areaTag == 0) {
				if ((!GeneralTool.checkPhone(user))
						&& (!GeneralTool.isEmail(user))) {
					ToastUtil.show(
							context, SyroraApplication.getStringResources(
									context, R.string.login_user_evaluate));
					return;
				}
			}else {
				if (!GeneralTool.isEmail(user)) { //海外需要合法邮箱作为用户名
					ToastUtil.show(
							context, SyroraApplication.getStringResources(
									R.string.login_user_evaluate_over_sea));
					return;
				}
			}
			
			
			if (StringUtil.isSpace(userPsd)) {
				ToastUtil.show(context, SyroraApplication.getStringResources(
						context, R.string.login_psd_input));
				return;
			}
			
			/*密码合法*/
			if (!StringUtil.judgePsdRational(userPsd)) {
				ToastUtil.show(context,SyroraApplication.getStringResources(
						R.string.psd_input_unrational));
				return;
			}
			
			// When allowTouch(1000) returns false the tap is dropped silently, with no toast and
			// no request.
			if (!GeneralTool.allowTouch(1000)) {
				return;
			}
			CodeService codeService = ServiceApi.getInstance()
					.getService(CodeService.class);
			try {
				// Outside area 0 this always ends up 0, because validation already required an
				// email; in area 0 a phone number keeps 1.
				int phoneOrEmail = 1; // 1:phone, 0:email
				if (GeneralTool.isEmail(user)) { // email
					phoneOrEmail = 0;
				}
				
				codeService.getCode(user, 0, phoneOrEmail);
			} catch (Exception e) {
				e.printStackTrace();
				// A failure thrown while sending gives only this generic toast, and the observer
				// is not called for it.
				ToastUtil.show(context, SyroraApplication.getStringResources(R.string.to_do_fail));
			}
			
			break;
		case R.id.login_register_warn:
			/*文字警告*/
			
			break;
		case R.id.loginarea_na_ll:
			try {
				// The area picker is opened with an empty Bundle through the same callback used
				// after a successful code request.
				iCallback.addFragmentChange(this, LoginAreaFragment.class, new Bundle());
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			break;
		}
	}
}
