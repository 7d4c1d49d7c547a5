/*
 * Turns three TCP status broadcasts into reconnect, login or teardown work. onReceive either posts
 * a code to the handler or schedules a reconnect task 3 s later, and the handler then logs in,
 * gives up, retries after a timeout or shows a toast. The static repeatCount is shared across
 * broadcasts: a connect resets it, each delayed disconnect retry increments it, and a disconnect
 * reads it. SyroraInfo.loginOutNor is shared with NetWorkReceiver: while it is true, a disconnect
 * causes no retry, and a successful connect clears it.
 */
package com.valvito.threeinone.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.netservice.NetService;
import com.syrora.service.HeatBeatService;
import com.syrora.service.UserService;
import com.syrora.util.SyroraException;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;

/**
 * 广播接受到tcp通知作出重启操作至达到tcp重新连接和登录操作
 */

public class ConnectBroadCast extends BroadcastReceiver {

    /**
     * These action strings must match the literals that SyroraApplication.register adds to the
     * receiver's IntentFilter, or the broadcasts never arrive.
     */
    public static final String TCP_CONNECT_ACTION = "TCP_CONNECT_ACTION";
    public static final String TCP_DISCONNECT_ACTION = "TCP_DISCONNECT_ACTION";
    public static final String TCP_EXCEPTION_ACTION = "TCP_EXCEPTION_ACTION";
    /**
     * Static, so it persists across broadcasts. It rises only when a delayed task actually runs, 3
     * s after a disconnect. Example: disconnects seen with counts 0, 1 and 2 schedule three
     * retries that bring it to 3, and the next disconnect gives up through message 20.
     */
    public static int repeatCount = 0;
    @Override
    public void onReceive(Context context, Intent intent) {


        // Actions outside the three cases match no branch and are ignored.
        switch (intent.getAction()) {
            case TCP_CONNECT_ACTION:
                System.out.println("------------tcp connect-------------");
                // A fresh connection restores the full budget of three retries.
                repeatCount = 0;
                LogUtil.i("-----------------------connect-------------------");
                // Login runs through the handler. The handler is bound to the thread that
                // constructs this receiver, which is SyroraApplication.onCreate.
                handler.sendEmptyMessage(10);
                break;
            case TCP_DISCONNECT_ACTION:

                System.out.println("------------tcp disconnect-------------");
                LogUtil.i("-------------------disconnect-----------------------");

                try {
                    // The heartbeat is stopped on every disconnect, including intended ones. A
                    // failure here is swallowed so that the retry decision below still runs.
                    ServiceApi.getInstance().getService(HeatBeatService.class).stopHeatBeat();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // True means the link was closed on purpose, for example by NetWorkReceiver when
                // the network is lost, so no reconnect is attempted.
                if (SyroraInfo.loginOutNor)
                    return;

                // 当tcp断开链接时 执行重新连接操作
                LogUtil.i("---------------------------repeat = " + repeatCount);
                if (repeatCount >= 3)
                    handler.sendEmptyMessage(20);
                else
                    handler.postDelayed(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.i("connect server err and connect again-------------");
                            repeatCount++;
                            try {
                                NetService netService = ServiceApi.getInstance().getService(NetService.class);
                                // Locking the shared NetService serializes this task with the
                                // identical timeout retry in case 30. Checking isAlive avoids
                                // restarting a link that has already come back.
                                synchronized (netService) {
                                    LogUtil.i("-------------------------net online repeat= " + netService.isAlive());
                                    if (!netService.isAlive())
                                        netService.refleshTcp();
                                }
                            } catch (SyroraException e) {
                                LogUtil.i("connect server err and connect again-------SyroraException------" + e.toString());
                            }
                        }
                    }), 3000);
                break;
            case TCP_EXCEPTION_ACTION:

                System.out.println("------------tcp exception-------------");
                LogUtil.i("--------------------exceptionCaught----------------------");

                // Extra "e" names the timeout kind. Values other than the two checked here are
                // ignored.
                String exType = intent.getStringExtra("e");
                if (exType.equals("timeout_tcp"))
                    handler.sendEmptyMessage(30);
                else if (exType.equals("timeout_http"))
                    handler.sendEmptyMessage(31);

                break;
        }

    }


    /**
     * Message codes: 10 logs in after a connect, 20 stops everything after three retries, 30
     * retries after a TCP timeout, and 31 reports an HTTP timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.i("happy",msg.toString());
            switch (msg.what) {
                case 10:
                    //当tcp连接成功发起登录
                    System.out.println("connect server success-------------");
                    LogUtil.i("-----------------------connect----------ok---------");
                    try {
                        // Clearing the flag before login lets later disconnects retry again.
                        SyroraInfo.loginOutNor = false;
                        UserService userService = ServiceApi.getInstance().getService(UserService.class);
                        // The persistent install UUID is the default device id. A non-empty IMEI
                        // replaces it, and any exception, such as a missing permission or a null
                        // IMEI, is swallowed and keeps the UUID.
                        String phoneId = SyroraApplication.getPhoneUUID();
                        try {
                            TelephonyManager tm = (TelephonyManager)SyroraApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                            String imei = tm.getDeviceId();
                            if (!imei.isEmpty())
                                phoneId = imei;
                        } catch (Exception e){
                        }
                        userService.login(SyroraInfo.userNa, SyroraInfo.userPsd, 0, 3, 2, phoneId);
                        LogUtil.i("happy",phoneId);
                    } catch (Exception e) {
                        System.out.println("Exception e :" + e.toString());
                        e.printStackTrace();
                    }
                    break;
                case 20:
                    //当tcp连接达到3次退出继续连接
                    HeatBeatService heatBeatService = ServiceApi.getInstance().getService(HeatBeatService.class);
                    LogUtil.i("connect server err and repeatCount>=3 exit-------------");
                    LogUtil.i("-----------------------connect-----repeat---over-----------");
                    // repeatCount is left at 3 or more here, so further disconnects keep landing
                    // in this case until a connect broadcast resets it.
                    heatBeatService.stopHeatBeat();
                    NetService netService = ServiceApi.getInstance().getService(NetService.class);
                    netService.stopTcp();
                    break;
                case 30:
                    //tcp超时时，停止心跳继续重连
                    try {
                        HeatBeatService heatBeatServicex = ServiceApi.getInstance().getService(HeatBeatService.class);
                        heatBeatServicex.stopHeatBeat();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Unlike the disconnect path, this retry does not touch repeatCount, so
                    // timeout retries are not limited by the three-attempt cap.
                    handler.postDelayed(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.i("connect server err and connect again-------------");
                            try {
                                NetService netService = ServiceApi.getInstance().getService(NetService.class);
                                synchronized (netService) {
                                    LogUtil.i("-------------------------net online repeat= " + netService.isAlive());
                                    if (!netService.isAlive())
                                        netService.refleshTcp();
                                }
                            } catch (SyroraException e) {
                                LogUtil.i("connect server err and connect again-------SyroraException------" + e.toString());
                            }
                        }
                    }), 3000);
                    break;

                case 31: // http连接超时
                    // 网络连接超时 return
                    if (SyroraInfo.alertFlag)
                        ToastUtil.show(SyroraApplication.getInstance(), SyroraApplication.getStringResources(R.string.net_timeout));
                    return;
            }
        }
    };

}
