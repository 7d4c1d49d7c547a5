/*
 * Changes the logged-in user's password, or hands off to the forgotten-password screen, and either
 * way sends the user back to the login screen afterwards. Construction registers a DataLook
 * observer with the shared DataLooked instance for the password-update order. onClick checks the
 * three fields and calls updatePwd, and the server's reply arrives through the observer's
 * callback, not as a return value. On success, or when the forgotten-password screen returns
 * result 2, keepUserLogin rewrites the user's cached entry. The shared loginOutNor flag is then
 * set, stopTcp is called and LoginMainActivity is opened. onDestroy unregisters the observer.
 */
package com.valvito.threeinone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.netservice.NetService;
import com.syrora.service.UserService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.IntentUtils;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.StringUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.UserInfoModel;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/*
    修改密码
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private TextView btn_confirm;//提交
    private EditText oldePassword;
    private EditText newPassword;
    private EditText newPassword2;
    /**
     * Looked up from ServiceApi in onCreate, so the service is null before that.
     */
    protected UserService service;
    public ResetPasswordActivity() {
        addDataLook();
    }

    private DataLook iLook;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = ServiceApi.getInstance().getService(UserService.class);
    }
    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("-------onResume");
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_reset_password;
    }

    @Override
    protected void initView() {
        getView(R.id.tv_forget_password, this);//忘记密码
        btn_confirm = getView(R.id.btn_confirm, this);//提交
        getView(R.id.layout_return_ll,this);
        oldePassword = getView(R.id.olde_password);
        newPassword = getView(R.id.new_password);
        newPassword2 = getView(R.id.new_agin_password);
    }
    @Override
    protected void initEvent() {
        // Only the old-password field changes how the submit button looks; the two new-password
        // fields have no watcher.
        oldePassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Any text, even one character, switches the button to the light background with
                // white text. Clearing the field restores the plain background with main_color
                // text.
                if(editable.toString().length()>0){
                    btn_confirm.setBackgroundResource(R.drawable.login_login_light);
                    btn_confirm.setTextColor(getResources().getColor(R.color.white));
                }else{
                    btn_confirm.setBackgroundResource(R.drawable.login_login);
                    btn_confirm.setTextColor(getResources().getColor(R.color.main_color));
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_forget_password:
                Intent intent = new Intent(this, LoginForgetActivity2.class);
                // onActivityResult acts only on request code 2 together with result code 2.
                startActivityForResult(intent, 2);
                break;
            case R.id.btn_confirm:
                String olePsd = oldePassword.getEditableText().toString();
                String newPsd = newPassword.getEditableText().toString();
                String newPsd2 = newPassword2.getEditableText().toString();
                // only the lengths are logged, never the passwords themselves
                LogUtil.i("btn_confirm","==>"+olePsd.length());
                LogUtil.i("btn_confirm","==>"+newPsd.length());
                LogUtil.i("btn_confirm","==>"+newPsd2.length());
                // Both the old and the new password must pass judgePsdRational. The repeated new
                // password is not checked on its own, but it must equal the new one further down.
                if(!StringUtil.judgePsdRational(olePsd)||!StringUtil.judgePsdRational(newPsd)){
                    ToastUtil.showLong(this, SyroraApplication.getStringResources(R.string.psd_input_unrational));
                    return;
                }
                // The checks run in this order: a new password equal to the old one is rejected, a
                // matching repeat sends the request, and anything else gets a mismatch toast.
                // Example: old "abc123", new "xyz789" and repeat "xyz780" pass the first check if
                // judgePsdRational accepts them. The new password differs from the old one, but
                // the repeat comparison fails, so psd_alert_word is shown.
                if(newPsd.equals(olePsd)) {
                    ToastUtil.showLong(this, SyroraApplication.getStringResources(R.string.psd_word));//"新密码不能和原密码相同"
                }else if(newPsd.equals(newPsd2)){
                    try {
                        // Arguments go in the order user, new password, old password. A thrown
                        // exception shows the failure toast; otherwise the result arrives in
                        // respondAndUpdata.
                        service.updatePwd(SyroraInfo.userNa,newPsd,olePsd);
                    }catch (Exception e){
                        e.printStackTrace();
                        ToastUtil.showLong(this, getString(R.string.update_failure));
                    }
                }else {
                    ToastUtil.showLong(this, SyroraApplication.getStringResources(R.string.psd_alert_word));
                }
                break;
            case R.id.layout_return_ll:
                this.finish();
                break;
        }
    }

    private void addDataLook(){
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                LogUtil.i("MessageInterfaceCallBack", "=ResetPasswordActivity=>" + message.data);
                try {
                    JSONObject obj=new JSONObject(message.data);
                    // Code 0 means success, code 2 shows the old-password error, and any other
                    // code shows a generic failure.
                    if(OrderTool.getResult(obj)==0){
                        ToastUtil.show(context, getString(R.string.update_success));
                        // The cached password is the uPassword value from the reply, not the text
                        // typed here. If the reply has no uPassword, getString throws, and the
                        // catch below shows the failure toast after the success toast.
                        keepUserLogin(SyroraInfo.userNa,obj.getString("uPassword"));
                        SyroraInfo.loginOutNor = true;
                        NetService ms = ServiceApi.getInstance().getService(NetService.class);
                        // stopTcp is called and LoginMainActivity is started before this screen
                        // finishes. onActivityResult uses the same sequence after the
                        // forgotten-password screen returns.
                        ms.stopTcp();
                        Intent intent = new Intent(ResetPasswordActivity.this, LoginMainActivity.class);
                        startActivity(intent);
                        finish();
                    }else if(OrderTool.getResult(obj)==2){
                        ToastUtil.show(context, SyroraApplication.getStringResources(R.string.opsd_error));
                    }else {
                        ToastUtil.show(context, getString(R.string.update_failure));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(context, getString(R.string.update_failure));
                }
            }
        };
        iLook.addOrder(new OrderModel(OrderTool.ORDER_UPDATA_PSD, OrderTool.ID_LGOIN));
        DataLooked.getDataLooked().addObserver(iLook);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    /**
     * 保存用户登录信息
     *
     * @param user    登录用户
     * @param userPsd 登录密码
     */
    private void keepUserLogin(String user, String userPsd) {
        // The cached value is cast straight to LinkedList. A missing entry gives null, and then a
        // new list is started.
        LinkedList<UserInfoModel> uis = (LinkedList<UserInfoModel>) aCache.getAsObject("use_info");
        if (uis == null) {
            uis = new LinkedList<UserInfoModel>();
        }
        Iterator<UserInfoModel> i = uis.iterator();
        // Removing through the iterator avoids ConcurrentModificationException and drops every
        // earlier entry for this user. After the add, the user appears once, at the end. Example:
        // a cached list [a, b, a] with user a becomes [b, new a].
        while (i.hasNext()) {
            UserInfoModel ui = i.next();
            if (ui.getUser().equals(user)) {
                i.remove();
            }
        }
        UserInfoModel uiM = new UserInfoModel();
        uiM.setUser(user);
        uiM.setUserPsd(userPsd);
        uis.add(uiM);
        // The whole changed list is stored back under the same key it was read from.
        aCache.put("use_info", uis);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the forgotten-password screen, started with request 2, returns result 2
        // with data. Any other result leaves this screen as it is.
        if (requestCode == 2 && resultCode == 2){
            if (data != null){
                // The user name and password come from the returned extras, so the cache keeps
                // what that screen reported.
                String user = data.getStringExtra("user_na");
                String psd = data.getStringExtra("user_psd");
                keepUserLogin(user, psd);
                SyroraInfo.loginOutNor = true;
                NetService ms = ServiceApi.getInstance().getService(NetService.class);
                ms.stopTcp();
                IntentUtils.startActivityAndFinish(ResetPasswordActivity.this, LoginMainActivity.class);
            }
        }
    }
}
