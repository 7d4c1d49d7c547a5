/*
 * Splash screen that waits three seconds and then opens LoginMainActivity. On API 23 and later it
 * first requests six runtime permissions through Acp. It schedules the delayed start only once
 * they are granted, and it exits the process if any is denied. On API 19 to 22 the delayed start
 * is scheduled at once.
 */
package com.valvito.threeinone.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.acp.Acp;
import com.valvito.threeinone.acp.AcpListener;
import com.valvito.threeinone.acp.AcpOptions;

import java.util.List;

public class WelcomeActivity extends BaseActivity {
    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_welcome;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }
    /**
     * 初始化参数
     */
    private void initData() {

        int android = Build.VERSION.SDK_INT;
        LogUtil.i("------------------android = " + android);
        // Example: on API 30 the start waits for the permission result, and on API 21 it is
        // scheduled at once. Below 19 neither branch runs, so no message is posted and this screen
        // stays open.
        if (android >= 23) {
            Acp.getInstance(this).request(new AcpOptions.Builder()
                            .setPermissions(
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.CHANGE_WIFI_STATE)
                            .build(),
                    new AcpListener() {
                        @Override
                        public void onGranted() {
                            LogUtil.i("granted ----------------");
                            // Posts message 100 after 3000 ms. The handler ignores the message's
                            // what value, so any message it receives starts the login screen.
                            handler.sendEmptyMessageDelayed(100,3000);
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            // Denying any one of the requested permissions ends the whole process
                            // instead of going on.
                            System.exit(0);
                        }
                    });
        }else if(android >= 19 && android < 23){
            handler.sendEmptyMessageDelayed(100,3000);
        }

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent() {

    }

    private void startLogin(){
        Intent intent = new Intent(this, LoginMainActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * the main thread, and runs startLogin there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            startLogin();
        }
    };
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // Removing every pending message before super.onDestroy stops a queued start from opening
        // LoginMainActivity after this screen is gone. This happens, for example, when the user
        // leaves during the three-second wait.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
