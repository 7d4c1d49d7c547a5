/*
 * Password entry step that hands the result to the host LoginForgetActivity2. It inflates the same
 * login_set_psd layout as LoginForgetResetPsdFragment and applies the same checks in the same
 * order. A password that passes every check goes to preActivity.findPwd, and the back control
 * calls preActivity.backIcon(3). Sending the request and handling the reply are left to the
 * activity.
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
import com.valvito.threeinone.Tool.StringUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.LoginForgetActivity2;
import com.valvito.threeinone.config.SyroraApplication;

/**
 *忘记密码
 */
public class LoginForgetResetPsdFragment1 extends Fragment implements View.OnClickListener {
    private View layout_return;
    private TextView login_forget_get;
    private EditText login_forget_input;
    private EditText login_forget_again;
    private View mView;

    /**
     * Also used as the Context for every toast, so it must be set in onCreateView before any click
     * can arrive.
     */
    private LoginForgetActivity2 preActivity;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater
                .inflate(R.layout.login_set_psd, null, false);
        // Cast here, so a host other than LoginForgetActivity2 fails with ClassCastException when
        // the view is created.
        preActivity = (LoginForgetActivity2)getActivity();
        initView();
        return mView;
    }


    private void initView() {
        layout_return = mView.findViewById(R.id.layout_return_ll);
        layout_return.setOnClickListener(this);
        login_forget_input = mView.findViewById(R.id.login_forget_input);
        login_forget_again = mView.findViewById(R.id.login_forget_again);
        login_forget_get = mView.findViewById(R.id.login_forget_get);
        login_forget_get.setOnClickListener(this);
        login_forget_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first field toggles the highlight; the button stays clickable whatever
                // its look.
                if (s.toString().length() > 0) {
                    login_forget_get.setBackgroundResource(R.drawable.login_login_light);
                } else {
                    login_forget_get.setBackgroundResource(R.drawable.login_login);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_return_ll:
                // The argument 3 identifies this step to the activity's back handling.
                preActivity.backIcon(3);
                break;
            case R.id.login_forget_get:
                String userPsd = login_forget_input.getText().toString().trim();
                String againPsd = login_forget_again.getText().toString().trim();
                // The first failing check toasts and returns: empty password, then the password
                // rule, then an empty confirmation, then a mismatch. For example, with a valid
                // password and an empty confirmation, the user sees p_input_again and no request
                // is sent.
                if (StringUtil.isSpace(userPsd)) {
                    ToastUtil.show(preActivity, SyroraApplication.getStringResources(preActivity, R.string.p_input_psd));
                    return;
                }

                if (!StringUtil.judgePsdRational(userPsd)) {
                    ToastUtil.show(preActivity, SyroraApplication.getStringResources(R.string.psd_input_unrational));
                    return;
                }
                if (StringUtil.isSpace(againPsd)) {
                    ToastUtil.show(preActivity, SyroraApplication.getStringResources(R.string.p_input_again));
                    return;
                }
                // Both fields were trimmed above, so "abc123 " and "abc123" count as equal.
                if (!userPsd.equals(againPsd)) {
                    ToastUtil.show(preActivity, SyroraApplication.getStringResources(R.string.judge_the_psd));
                    return;
                } else {
                    // Only the new password is passed to the activity.
                    preActivity.findPwd(userPsd);
                }
                break;
        }
    }
}
