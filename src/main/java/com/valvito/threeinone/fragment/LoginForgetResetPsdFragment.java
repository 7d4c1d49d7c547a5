/*
 * Last step of password recovery: it reads the account and verification code from its arguments,
 * checks a new password typed twice, and sends it with UserService.findPwd. The reply comes
 * through a DataLook observer registered in onActivityCreated for the find-password order. On
 * result 0 it returns the account and new password to the caller as result code 2 and finishes the
 * activity. The back control pops this fragment through iCallback instead of closing the activity,
 * and onDestroy removes the observer.
 */
package com.valvito.threeinone.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.syrora.service.UserService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.StringUtil;
import com.valvito.threeinone.Tool.ToastUtil;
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
public class LoginForgetResetPsdFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout layout_return_ll;
    private TextView login_forget_get;
    private EditText login_forget_input;
    private EditText login_forget_again;
    /**
     * Both come from the argument bundle keys "user_na" and "code" and are passed unchanged to
     * findPwd.
     */
    private String user;
    private int code;
    private DataLook iLook;

    @SuppressLint("ValidFragment")
    public LoginForgetResetPsdFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }
    public LoginForgetResetPsdFragment() {

    }
    @Override
     protected void initLayout() {
        layoutId = R.layout.login_set_psd;
    }

    @Override
     protected void init() {
        // Arguments must be set before this runs: a null bundle makes arg.getString throw
        // NullPointerException, while a missing "code" key just yields 0.
        Bundle arg = getArguments();
        user = arg.getString("user_na");
        code = arg.getInt("code");
    }
    @Override
     protected void initView() {
        layout_return_ll = getView(R.id.layout_return_ll,this);
        login_forget_input = getView(R.id.login_forget_input);
        login_forget_again = getView(R.id.login_forget_again);
        login_forget_get = getView(R.id.login_forget_get,this);
    }

    @Override
     protected void initEvent() {
        login_forget_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the first password field drives the button highlight; the confirmation
                // field has no watcher.
                if(s.toString().length()>0){
                    login_forget_get.setBackgroundResource(R.drawable.login_login_light);
                }else{
                    login_forget_get.setBackgroundResource(R.drawable.login_login);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_return_ll://返回
                // Pops back to the previous fragment rather than finishing the activity.
                iCallback.popFragmentChange(getActivity().getSupportFragmentManager());
                break;
            case R.id.login_forget_get://确定
                String userPsd = login_forget_input.getText().toString().trim();
                String againPsd = login_forget_again.getText().toString().trim();
                // The checks run in this order, and the first failure shows a toast and returns:
                // empty password, password rule, empty confirmation, mismatch. For example, a
                // password that judgePsdRational rejects stops at the second check, even if the
                // confirmation is empty.
                if(StringUtil.isSpace(userPsd)){
                    ToastUtil.show(context, SyroraApplication.getStringResources(context,R.string.p_input_psd));
                    return;
                }

                if(!StringUtil.judgePsdRational(userPsd)){
                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.psd_input_unrational));
                    return;
                }
                if(StringUtil.isSpace(againPsd)){
                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.p_input_again));
                    return;
                }
                if(!StringUtil.isSpace(userPsd) && !StringUtil.isSpace(againPsd)){
                    if(!userPsd.equals(againPsd)){
                        ToastUtil.show(context,SyroraApplication.getStringResources(R.string.judge_the_psd));
                        return;
                    }else{
                        //发送修改密码指令
                        UserService userService = ServiceApi.getInstance().getService(UserService.class);
                        try {
                            // The server answer arrives later through iLook; only an exception
                            // thrown while sending is reported here.
                            userService.findPwd(user, userPsd, code);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.to_do_fail));
                        }
                    }
                }
                break;
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        iLook = new DataLook() {

            @Override
            protected void respondAndUpdata(XhcMessage msg) {
                try {
                    JSONObject json = new JSONObject(msg.data);
                    int res = OrderTool.getResult(json);
                    // Only success is acted on; any other result code leaves the screen unchanged
                    // with no message.
                    if(res == 0){
                        Intent intent = new Intent();
                        intent.putExtra("user_na", user);
                        // Read from the field when the reply arrives, so if the user edited it
                        // after sending, the edited text is what gets returned.
                        intent.putExtra("user_psd", login_forget_input.getText().toString().trim());
                        // Result code 2 with extras "user_na" and "user_psd" is what the launching
                        // activity receives from onActivityResult.
                        getActivity().setResult(2, intent);
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Ties this observer to the find-password order, the one that userService.findPwd
        // triggers.
        OrderModel nativeOrder = new OrderModel(OrderTool.ORDER_FIND_PSD, OrderTool.ID_LGOIN);
        iLook.addOrder(nativeOrder);
        DataLooked.getDataLooked().addObserver(iLook);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observer here lets the shared DataLooked stop holding this fragment and its
        // callbacks.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }
}
