/*
 * Phone or email entry step that hands all the work to the host LoginForgetActivity2. It inflates
 * the same layout as LoginForgetPhoneWithFragment and lights the button while the field has text.
 * A tap validates the input and then calls preActivity.sendCode, while the back control calls
 * preActivity.backIcon(1). No server reply is handled here.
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

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.LoginForgetActivity2;
import com.valvito.threeinone.config.SyroraApplication;

/**
 *忘记密码
 */
public class LoginForgetPhoneWithFragment1 extends Fragment implements View.OnClickListener {
    private View mView;
    private View returnView;
    private View login_forget_tv;
    private EditText login_forget_phonevalue;
    /**
     * Cast in onCreateView, so hosting this fragment in any other activity throws
     * ClassCastException there.
     */
    private LoginForgetActivity2 preActivity;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means layout_* attributes on the XML root are ignored.
        mView = inflater
                .inflate(R.layout.login_get_psd_with_phone, null, false);
        System.out.println("------LoginForgetPhoneWithFragment1-------onCreateView---------------");
        preActivity = (LoginForgetActivity2)getActivity();
        initView();
        return mView;
    }

    private void initView() {
        login_forget_tv =  mView.findViewById(R.id.login_forget_tv);
        login_forget_tv.setOnClickListener(this);
        returnView = mView.findViewById(R.id.layout_return_ll);
        returnView.setOnClickListener(this);
        login_forget_phonevalue = mView.findViewById(R.id.login_forget_phonevalue);
        login_forget_phonevalue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().length()>0){
                    login_forget_tv.setBackgroundResource(R.drawable.login_login_light);
                }else{
                    login_forget_tv.setBackgroundResource(R.drawable.login_login);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_return_ll://返回
                // The argument 1 tells the activity which step the back press came from.
                preActivity.backIcon(1);
                break;
            case R.id.login_forget_tv://获取验证码
                /*tcp发送验证码*/
                if(!GeneralTool.checkPhone(login_forget_phonevalue.getText().toString().trim()) && !GeneralTool.isEmail(login_forget_phonevalue.getText().toString().trim())){
                    ToastUtil.show(getContext(), SyroraApplication.getStringResources(R.string.login_user_evaluate));
                    return;
                }

                // sendCode runs only when GeneralTool.allowTouch(1000) returns true; otherwise the
                // tap is dropped without any message.
                if(GeneralTool.allowTouch(1000))
                    preActivity.sendCode(login_forget_phonevalue.getText().toString().trim());
                break;
        }
    }
}
