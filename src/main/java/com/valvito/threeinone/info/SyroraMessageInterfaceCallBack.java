/*
 * Receives callbacks from the network client's handler interface and turns them into app-wide
 * events. Each incoming XhcMessage is logged and handed to the DataLooked singleton on a new
 * thread, so observers such as DataLook subclasses run off the calling thread. connect and
 * disconnect become broadcasts with TCP_CONNECT_ACTION and TCP_DISCONNECT_ACTION. Two kinds of
 * timeout become a TCP_EXCEPTION_ACTION broadcast tagged in the "e" extra, and all broadcasts are
 * sent through the SyroraApplication instance.
 */
package com.valvito.threeinone.info;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.syrora.itf.ISyroraHandlerCallBack;
import com.syrora.message.XhcMessage;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.config.SyroraApplication;

import io.netty.channel.ConnectTimeoutException;
import io.reactivex.Observable;

import java.net.SocketTimeoutException;

public class SyroraMessageInterfaceCallBack
        implements ISyroraHandlerCallBack {

    private Handler handler = new Handler();

    private Context context;

    private Observable<Integer> observable;

    public SyroraMessageInterfaceCallBack() {
    }

    public SyroraMessageInterfaceCallBack(Context context) {
        this.context = context;
    }

    @Override
    public void handlerMessage(final XhcMessage xhcMessageTp) {
        LogUtil.i("----------------------------------------------data = " + xhcMessageTp.data + "-------id = " + xhcMessageTp.modeID);
        // A new thread per message keeps the caller free while DataLooked notifies every observer
        // synchronously. setData is synchronized, so messages are delivered one at a time, but
        // their order across threads is not fixed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("MessageInterfaceCallBack", "=XhcMessage=>" + xhcMessageTp.data);
                DataLooked.getDataLooked().setData(xhcMessageTp);
            }
        }).start();
    }

    @Override
    public void disconnect() {
        System.out.println("---------------------disconnect------------------------");
        // 发送连接广播,更新UI
        Intent mIntent = new Intent();
        // 设置 Action
        mIntent.setAction("TCP_DISCONNECT_ACTION");
        SyroraApplication.getInstance().sendBroadcast(mIntent);

    }

    @Override
    public void connect() {
        System.out.println("-------------------connect------------------------");
        // 发送连接广播,更新UI
        Intent mIntent = new Intent();
        // 设置 Action
        mIntent.setAction("TCP_CONNECT_ACTION");
        SyroraApplication.getInstance().sendBroadcast(mIntent);

    }

    @Override
    public void exceptionCaught(Throwable cause) {
        // A netty connect timeout is reported as "timeout_tcp" and a java.net
        // SocketTimeoutException as "timeout_http". Any other Throwable sends no broadcast and is
        // not logged.
        if (cause instanceof ConnectTimeoutException) {
            Intent mIntent = new Intent();
            // 设置 Action
            mIntent.setAction("TCP_EXCEPTION_ACTION");
            // 设置 EXTRA
            mIntent.putExtra("e", "timeout_tcp");
            SyroraApplication.getInstance().sendBroadcast(mIntent);
            LogUtil.i("--------------cause--------------------" + cause.toString());
        } else if (cause instanceof SocketTimeoutException) {
            Intent mIntent = new Intent();
            // 设置 Action
            mIntent.setAction("TCP_EXCEPTION_ACTION");
            // 设置 EXTRA
            mIntent.putExtra("e", "timeout_http");
            SyroraApplication.getInstance().sendBroadcast(mIntent);
            LogUtil.i("----------------cause-----------http------------" + cause.toString());
        }
    }
}
