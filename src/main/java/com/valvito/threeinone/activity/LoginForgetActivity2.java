/*
 * Runs a forgotten-password flow as three screens swapped in one container: account entry, code
 * entry and password reset. Each step sends a request through a ServiceApi service. The flow moves
 * on only when the DataLooked observer sees a reply for that command with result 0. A one-second
 * Timer posts ticks to the Handler, which counts time down from 60 and shows it on the code
 * screen. A time of 60 means no countdown is running.
 */
package com.valvito.threeinone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.CodeService;
import com.syrora.service.UserService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.fragment.LoginEvaluateFragment1;
import com.valvito.threeinone.fragment.LoginForgetPhoneWithFragment1;
import com.valvito.threeinone.fragment.LoginForgetResetPsdFragment1;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginForgetActivity2  extends FragmentActivity {
    private LoginForgetPhoneWithFragment1 loginForgetPhoneWithFragment;
    private LoginForgetResetPsdFragment1 loginForgetResetPsdFragment;
    private LoginEvaluateFragment1 loginEvaluateFragment;
    public String account;
    FragmentManager supportFragmentManager;
    private Timer timer = null;
    /**
     * Seconds left in the code countdown; 60 both starts a countdown and marks that none is in
     * progress.
     */
    private int time;
    private DataLook iLook;
    private int code;
    /**
     * Created on the main thread, so countdown ticks from the Timer thread are applied on the UI
     * thread. Message 10 ends the countdown and message 20 counts down and redraws it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 10:

                    if(timer != null){
                        timer.cancel();
                        timer = null;
                        time = 60;
                    }

                    break;
                case 20:
                    // A tick posted just before the timer was cancelled can still arrive; skipping
                    // it keeps time at its reset value of 60.
                    if(timer == null){
                        break;
                    }
                    // Starting from 60, sixty ticks bring time to 0 and the sixty-first ends the
                    // countdown. So about 61 seconds pass before time is 60 again.
                    if(time == 0){
                        handler.sendEmptyMessage(10);
                    } else {
                        time--;
                        setTimeShow(time);
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_general);
        time = 60;
        System.out.println("-------------LoginForgetActivity2---onCreate------------");
        supportFragmentManager = this.getSupportFragmentManager();
        // The fragments are created once and reused by switchFragment, so setTimeShow always
        // updates the same code-screen instance that gets shown.
        loginForgetPhoneWithFragment = new LoginForgetPhoneWithFragment1();
        loginForgetResetPsdFragment = new LoginForgetResetPsdFragment1();
        loginEvaluateFragment = new LoginEvaluateFragment1();
        switchFragment(loginForgetPhoneWithFragment);
        addLook();
    }

    @Override
    protected void onResume() {
        System.out.println("------LoginForgetActivity2-------onResume---------------");
        super.onResume();
    }

    /**
     * Registers one observer for the three login-mode commands handled below and attaches it to
     * the shared DataLooked instance; onDestroy detaches it.
     */
    private void addLook() {
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage msg) {
                try {
                    JSONObject dataj = new JSONObject(msg.data);
                    if(msg.modeID == OrderTool.ID_LGOIN){
                        // Reply to the code request from sendCode. On success the countdown starts
                        // if the code screen is already showing; otherwise the code screen opens.
                        // Result 68 shows the unregister string, and any other result shows a
                        // generic failure.
                        if(msg.cmd == 0x5e7){
                            if(OrderTool.getResult(dataj)==0){
                                Fragment fragment = supportFragmentManager.findFragmentById(R.id.inflater_id_fl);
                                if(fragment instanceof LoginEvaluateFragment1){
                                    startTime();
                                }else {
                                    switchFragment(loginEvaluateFragment);
                                }

                            }else  if(OrderTool.getResult(dataj)==68){
                                ToastUtil.show(LoginForgetActivity2.this, SyroraApplication.getStringResources(R.string.unregister));
                            }else {
                                ToastUtil.show(LoginForgetActivity2.this, SyroraApplication.getStringResources(R.string.to_do_fail));
                            }
                        }else if(msg.cmd == 0x5e7+4){
                            if(OrderTool.getResult(dataj)==0){
                                switchFragment(loginForgetResetPsdFragment);
                            }else if( OrderTool.getResult(dataj)==52){
                                ToastUtil.show(LoginForgetActivity2.this,SyroraApplication.getStringResources(R.string.evaluate_out));
                            }else if(OrderTool.getResult(dataj)==51){
                                ToastUtil.show(LoginForgetActivity2.this,SyroraApplication.getStringResources(R.string.evaluate_error));
                            }

                        }else if(msg.cmd == 0x5e7+3){
                            if(OrderTool.getResult(dataj)== 0){
                                Intent it=new Intent();
                                it.putExtra("user_na", dataj.getString("uName"));
                                it.putExtra("user_psd", dataj.getString("uPassword"));
                                setResult(2,it);
                                LoginForgetActivity2.this.finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("dbg", "Exception : " + e.toString());
                }
            }
        };
        iLook.addOrder(new OrderModel(0x5e7,OrderTool.ID_LGOIN));
        iLook.addOrder(new OrderModel(0x5e7+4,OrderTool.ID_LGOIN));
        iLook.addOrder(new OrderModel(0x5e7+3,OrderTool.ID_LGOIN));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops new ticks, and clearing the handler queue drops ticks already
        // posted, so no tick reaches a fragment after the activity is gone.
        if(timer!=null){
            timer.cancel();
        }
        DataLooked.getDataLooked().deleteObserver(iLook);
        handler.removeCallbacksAndMessages(null);
    }

    public void backIcon(int position) {
        switch (position) {
            case 1://关闭当前界面
                this.finish();
                break;
            case 2://回手机号输入的界面
                switchFragment(loginForgetPhoneWithFragment);
                break;
            case 3://停止计时，回手机号输入的界面
                if(timer!=null){
                    timer.cancel();
                    timer=null;
                    time=60;
                }
                switchFragment(loginForgetPhoneWithFragment);
                break;
        }
    }
    /**
     * Requests a code only when no countdown is running; otherwise it just reopens the code
     * screen, where the remaining time still applies. The last argument is 1 for anything
     * GeneralTool.isEmail rejects and 0 for an email address. The stored account is used later by
     * checkCode and findPwd.
     */
    public void sendCode(String s) {
        account=s;
        if(time==60){
            CodeService codeService = ServiceApi.getInstance().getService(CodeService.class);
            try {
                codeService.getCode(s, 1, (!GeneralTool.isEmail(s)) ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(LoginForgetActivity2.this, SyroraApplication.getStringResources(R.string.to_do_fail));
            }
        }else {
            switchFragment(loginEvaluateFragment);
        }

    }
    /**
     * Setting time back to 60 lets sendCode send again. If the timer is still running, startTime
     * keeps it, so the next tick counts down from 60 again.
     */
    public void repeatSendCode() {
        time=60;
        sendCode(account);
    }
    private void switchFragment(Fragment fragment){
        FragmentTransaction bt = supportFragmentManager.beginTransaction();
        bt.replace(R.id.inflater_id_fl,fragment);
        bt.commit();
    }
    private  void setTimeShow(int ii){
        loginEvaluateFragment.setLogin_tShow(ii);
    }

    /**
     * Does nothing while a timer exists, so repeated calls never run two countdowns. The first
     * tick comes after one second and then one comes every second.
     */
    public void startTime() {
        if(timer == null){
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    handler.sendEmptyMessage(20);
                }
            }, 1000, 1000);
        }
    }

    /**
     * The code is kept so findPwd can send it later; the server's answer arrives through the
     * observer, not here.
     */
    public void checkCode(int ii) {
        code = ii;
        CodeService codeService = ServiceApi.getInstance().getService(CodeService.class);
        try {
            codeService.checkCode(account, ii);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(LoginForgetActivity2.this, SyroraApplication.getStringResources(R.string.to_do_fail));
        }
    }

    /**
     * Sends the account from sendCode and the code from checkCode along with s, so both of those
     * must have run first. A thrown exception shows the generic failure toast.
     */
    public void findPwd(String s) {
        UserService userService = ServiceApi.getInstance().getService(UserService.class);
        try {
            userService.findPwd(account,s, code);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(LoginForgetActivity2.this, SyroraApplication.getStringResources(R.string.to_do_fail));
        }
    }
}
