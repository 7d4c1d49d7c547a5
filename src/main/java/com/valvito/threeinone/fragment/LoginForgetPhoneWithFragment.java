/*
 * Collects a phone number or email for password recovery, asks CodeService to send a verification
 * code, and moves to LoginEvaluateFragment once the server confirms it. A tap on the action button
 * first validates the input. If the host LoginForgetActivity already records a sent code for the
 * same account, the request is skipped and the fragment navigates straight on. Otherwise the
 * request goes out, and the reply arrives later through a DataLook observer that onActivityCreated
 * registers with the shared DataLooked for the get-code order. A reply of 0 stores the account and
 * a sent flag in the activity and navigates, 68 shows the unregistered message, and any other
 * value shows a failure toast; onDestroyView removes the observer.
 */
package com.valvito.threeinone.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.CodeService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.LoginForgetActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *忘记密码
 */
public class LoginForgetPhoneWithFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout layout_return_ll;
    private TextView login_forget_tv;
    private EditText login_forget_phonevalue;
    /**
     * Observer that receives get-code replies; addLook creates it and onDestroyView unregisters
     * it, so it is live only between those two callbacks.
     */
    private DataLook iLook;
    /**
     * The framework recreates fragments through the no-argument constructor, so a recreated
     * instance takes its host as iCallback (BaseFragment.onAttach).
     */
    @SuppressLint("ValidFragment")
    public LoginForgetPhoneWithFragment(FragmentChangeCallback iCallback) {
        // Kept for navigation: both success paths call iCallback.addFragmentChange to open
        // LoginEvaluateFragment.
        this.iCallback = iCallback;
    }
    public LoginForgetPhoneWithFragment() {

    }

    @Override
     protected void initLayout() {
        // LoginForgetPhoneWithFragment1 inflates this same layout, so the view ids used here must
        // stay in step with it.
        layoutId = R.layout.login_get_psd_with_phone;
    }

    @Override
     protected void initView() {
        layout_return_ll = getView(R.id.layout_return_ll,this);
        login_forget_tv = getView(R.id.login_forget_tv,this);
        login_forget_phonevalue = getView(R.id.login_forget_phonevalue);
    }

    @Override
     protected void initEvent() {
        login_forget_phonevalue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only changes the button's look: any text, even spaces, lights it up, while
                // onClick still trims and validates on its own. Typing "1" switches to
                // login_login_light, and clearing the field switches back to login_login.
                if(s.toString().length()>0){
                    login_forget_tv.setBackgroundResource(R.drawable.login_login_light);
                }else{
                    login_forget_tv.setBackgroundResource(R.drawable.login_login);
                }
            }
        });
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here rather than in a constructor because respondAndUpdata casts
        // getActivity() to LoginForgetActivity, which needs an attached activity.
        addLook();
    }
    private void addLook() {
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage msg) {
                try {
                    // A reply that is not valid JSON is caught below and only printed, so the user
                    // sees no toast in that case.
                    JSONObject json = new JSONObject(msg.data);
                    int result = OrderTool.getResult(json);
                    if(result == 0){
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putInt("view_tag", 1);
                            // The trimmed account is stored in the activity together with
                            // isSendCode so a later tap with the same text skips a second request.
                            bundle.putString("user_na", login_forget_phonevalue.getText().toString().trim());
                            ((LoginForgetActivity)getActivity()).accountToCode = login_forget_phonevalue.getText().toString().trim();
                            ((LoginForgetActivity)getActivity()).isSendCode = true;
                            // Any exception thrown during navigation is printed and swallowed,
                            // leaving the user on this screen.
                            iCallback.addFragmentChange(LoginForgetPhoneWithFragment.this,LoginEvaluateFragment.class,bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(result == 68){
                        ToastUtil.show(context,SyroraApplication.getStringResources(R.string.unregister));
                    }else{
                        ToastUtil.show(context,SyroraApplication.getStringResources(R.string.to_do_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Only the get-code order is added, which is the same order the click sends through
        // CodeService.getCode.
        OrderModel model = new OrderModel(OrderTool.ORDER_GET_CODE, OrderTool.ID_LGOIN);
        iLook.addOrder(model);
        DataLooked.getDataLooked().addObserver(iLook);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops replies from reaching a fragment whose view, and so
        // login_forget_phonevalue, is gone.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_return_ll://返回
                getActivity().finish();
                break;
            case R.id.login_forget_tv://获取验证码
                /*tcp发送验证码*/
                if(!GeneralTool.checkPhone(login_forget_phonevalue.getText().toString().trim())
                        && !GeneralTool.isEmail(login_forget_phonevalue.getText().toString().trim())){
                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.login_user_evaluate));
                    return;
                }
                //已发送验证码，进入验证界面
                if(((LoginForgetActivity)getActivity()).isSendCode && ((LoginForgetActivity)getActivity()).accountToCode.equals(login_forget_phonevalue.getText().toString().trim())){
                    Bundle bundle = new Bundle();
                    bundle.putInt("view_tag", 1);
                    bundle.putString("user_na", login_forget_phonevalue.getText().toString().trim());
                    try {
                        iCallback.addFragmentChange(LoginForgetPhoneWithFragment.this,LoginEvaluateFragment.class,bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    CodeService codeService = ServiceApi.getInstance().getService(CodeService.class);
                    try {
                        int codeType;
                        // An email gives codeType 0, and anything else that passed the check above
                        // gives 1.
                        if(GeneralTool.isEmail(login_forget_phonevalue.getText().toString().trim())){
                            codeType = 0;
                        }else{
                            codeType = 1;
                        }
                        // The method's result is not used; the outcome comes back asynchronously
                        // through iLook.respondAndUpdata.
                        codeService.getCode(login_forget_phonevalue.getText().toString().trim(), 1, codeType);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Covers only a failure to send; a negative server answer is reported by
                        // the observer instead.
                        ToastUtil.show(context, SyroraApplication.getStringResources(R.string.to_do_fail));
                    }
                }
                break;
        }
    }
}
