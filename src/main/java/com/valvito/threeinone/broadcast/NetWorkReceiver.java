/*
 * Restarts or stops the TCP link when device connectivity changes. A network state of 0 or 1
 * reconnects to SyroraInfo.ip and port, but only once a user id is set. A state of -1 marks the
 * logout as intended and stops TCP, and other states are ignored. Because loginOutNor is set
 * before stopTcp, ConnectBroadCast sees the resulting disconnect as intentional and does not
 * retry.
 */
package com.valvito.threeinone.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.netservice.NetService;
import com.syrora.util.SyroraException;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;

public class NetWorkReceiver extends BroadcastReceiver {

    public NetWorkReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == ConnectivityManager.CONNECTIVITY_ACTION) {
            int w = GeneralTool.getNetWorkState(context);
            switch (w) {
                case 0:
                case 1:
                    try {
                        LogUtil.i("u id = " + SyroraInfo.userId);
                        // A userId of 0 means no user has logged in, so there is no session to
                        // restore.
                        if (SyroraInfo.userId == 0)
                            return;
                        LogUtil.i("-----------------------------net work on to connect-------------------");
                        NetService netService = ServiceApi.getInstance().getService(NetService.class);
                        // The address is reapplied from SyroraInfo before each reconnect, so the
                        // current values are used.
                        netService.setConnect(SyroraInfo.ip, SyroraInfo.port);
                        // Both branches reconnect. The else branch also marks the application as
                        // running the first time.
                        if (SyroraApplication.getInstance().getIsRun())
                            netService.refleshTcp();
                        else {
                            SyroraApplication.getInstance().setRun(true);
                            netService.refleshTcp();
                        }
                    } catch (SyroraException e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    LogUtil.i("--------------------------------net work off to over net---------------------------------------");
                    // This must be set before stopTcp so that the disconnect broadcast stopTcp may
                    // trigger finds it already true.
                    SyroraInfo.loginOutNor = true;
                    NetService netService = ServiceApi.getInstance().getService(NetService.class);
                    netService.stopTcp();
                    break;
                default:
                    break;
            }
        }

    }
}
