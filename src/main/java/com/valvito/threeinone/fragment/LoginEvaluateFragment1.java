/*
 * Code-entry page for the LoginForgetActivity2 forgot-password flow, using the six-box layout with
 * its own focus-moving watchers. The host does the work: onCreateView calls its startTime, the
 * confirm button hands the joined code to checkCode, the resend link calls repeatSendCode, and the
 * return row calls backIcon(2). The host pushes the remaining seconds back through setLogin_tShow,
 * whose stored time decides whether resend is allowed.
 */
package com.valvito.threeinone.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.LoginForgetActivity2;
import com.valvito.threeinone.config.SyroraApplication;

import java.util.ArrayList;

public class LoginEvaluateFragment1 extends Fragment implements View.OnClickListener {
	private View mView;
	private View layout_return;
	private View login_evaluate_ok;
	private EditText etZero, etOne, etTwo, etThree, etFour, etFive;
	private TextView login_evaluate_title, phone_head, login_phone, login_t;
	private int time;
	private LoginForgetActivity2 preActivity;
	private ArrayList<EditText> etArray = new ArrayList<EditText>();


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_login_check, null, false);
		// The host must be a LoginForgetActivity2, and startTime is called again each time this
		// view is built.
		preActivity = (LoginForgetActivity2) getActivity();
		preActivity.startTime();
		initView();
		initEvent();
		return mView;
	}
	private void initView() {
		login_t = mView.findViewById(R.id.login_t);
		layout_return = mView.findViewById(R.id.layout_return_ll);
		layout_return.setOnClickListener(this);
		login_evaluate_ok = mView.findViewById(R.id.login_evaluate_ok);
		login_evaluate_ok.setOnClickListener(this);
		login_evaluate_title = mView.findViewById(R.id.login_evaluate_title);
		login_evaluate_title.setOnClickListener(this);
		login_phone = mView.findViewById(R.id.login_phone);
		login_phone.setText(preActivity.account);

		// The list outlives the view, so it is emptied before the new boxes are added; otherwise
		// boxes from a previous view would stay at indexes 0 to 5.
		etArray.clear();
		etZero = mView.findViewById(R.id.login_evaluate_et_zero);
		etArray.add(etZero);
		etOne = mView.findViewById(R.id.login_evaluate_et_one);
		etArray.add(etOne);
		etTwo = mView.findViewById(R.id.login_evaluate_et_two);
		etArray.add(etTwo);
		etThree = mView.findViewById(R.id.login_evaluate_et_three);
		etArray.add(etThree);
		etFour = mView.findViewById(R.id.login_evaluate_et_four);
		etArray.add(etFour);
		etFive = mView.findViewById(R.id.login_evaluate_et_five);
		etArray.add(etFive);
		final int size = etArray.size();
		for (int i = 0; i < size; i++) {
			final EditText et = etArray.get(i);
			et.setText("");
			final int index = i;
			et.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// 数据变化时跳到下一个光标
					if (s.toString().length() == 1) {
						// Typing a digit advances to the next box and deleting moves back one,
						// bounded by size captured before the loop.
						if (index < size - 1) {
							etArray.get(index + 1).requestFocus();
						}
					} else if (s.toString().length() == 0) {
						if (index > 0) {
							etArray.get(index - 1).requestFocus();
						}
					}
					LogUtil.i("-------------- j = " + index);
					// Only the last box switches the confirm button between its light and normal
					// drawables.
					if (index == 5) {
						if (s.toString().length() == 1) {
							login_evaluate_ok.setBackgroundResource(R.drawable.login_login_light);
						} else {
							login_evaluate_ok.setBackgroundResource(R.drawable.login_login);
						}
					}
				}
			});
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		restoreEt();
	}

	/**
	 * 刷新控件
	 * @param time
	 */
	public void setLogin_tShow(int time) {
		// Needs the view to exist, since it writes to login_t. A time of 0 clears the label and
		// colours the title main_color. A time of 7 shows "(7s)" in black, and onClick then
		// ignores resend until a later call passes 0.
		this.time = time;
		if (time == 0) {
			login_t.setText("");
			login_evaluate_title.setTextColor(preActivity.getResources().getColor(R.color.main_color));
		} else {
			login_t.setText("(" + time + "s)");
			login_evaluate_title.setTextColor(preActivity.getResources().getColor(R.color.black));
		}
	}


	private void initEvent() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_return_ll:
			preActivity.backIcon(2);
			break;
		case R.id.login_evaluate_ok:
			// 0 means the boxes do not hold exactly six characters, or they hold 000000.
			int getcode = getcode();
			if (getcode == 0) {
				ToastUtil.show(preActivity,
						SyroraApplication.getStringResources(R.string.evaluate_p_input));
				return;
			}
			preActivity.checkCode(getcode);
			break;
		case R.id.login_evaluate_title:
			if (time != 0) {
				return;
			}
			// 防止暴力点击
			if (!GeneralTool.allowTouch(1000)) {
				return;
			}
			// The host sends the new code, and the boxes are cleared for it.
			preActivity.repeatSendCode();
			restoreEt();
			break;
		default:
			break;
		}
	}

	/**
	 * Joins the six trimmed texts in box order and parses them only when the total is six
	 * characters; for example, "098765" gives 98765, while any other length gives 0.
	 */
	private int getcode() {
		String code = "";
		for (EditText et : etArray) {
			code += et.getText().toString().trim();
		}
		if (code.length() == 6) {
			return Integer.parseInt(code);
		} else {
			return 0;
		}
	}

	/**
	 * Clearing fires the watchers, which move focus, so focus is reset afterwards to the first
	 * box.
	 */
	private void restoreEt() {
		for (EditText et : etArray) {
			et.setText("");
		}
		for (EditText et : etArray) {
			et.clearFocus();
		}
		etZero.requestFocus();
	}
}
