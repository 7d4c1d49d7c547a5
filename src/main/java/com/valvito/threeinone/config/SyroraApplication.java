/*
 * Boots the app's shared services once per process. onCreate stores the static instance first,
 * then initializes ServiceApi, the assets database and the device UUID. It then registers the
 * TCP-status receiver, subscribes to heartbeat replies to record server time, registers the
 * connectivity receiver and loads the native library. The instance also carries the isrun flag
 * that NetWorkReceiver reads and sets.
 */
package com.valvito.threeinone.config;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;

import com.mediatek.demo.smartconnection.JniLoader;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.base.BaseValue.ServerConfig;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.broadcast.ConnectBroadCast;
import com.valvito.threeinone.broadcast.NetWorkReceiver;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.info.SyroraMessageInterfaceCallBack;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.sqlite.AssetsDatabaseManager;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SyroraApplication extends Application {
    private DataLook iLook;
    private static String phoneUUID;

    @Override
    public void onCreate() {
        super.onCreate();
        // The static helpers below and the receivers rely on getInstance, so the instance is
        // assigned before any other setup.
        instance = this;
        init();
        register();
        addLook();
        initReceiver();
        initAlian();
    }

    /**
     * Starts false. NetWorkReceiver sets it to true on its first reconnect.
     */
    private boolean isrun = false;

    public boolean getIsRun() {
        return isrun;
    }

    public void setRun(boolean run) {
        this.isrun = run;
    }

    private void register() {
        ConnectBroadCast connectBroadCast = new ConnectBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TCP_CONNECT_ACTION");
        intentFilter.addAction("TCP_DISCONNECT_ACTION");
        intentFilter.addAction("TCP_EXCEPTION_ACTION");
        registerReceiver(connectBroadCast, intentFilter);
    }

    /*
    初始化各服务
     */
    private void init() {

        ServiceApi.getInstance().init(new SyroraMessageInterfaceCallBack(getApplicationContext()));
        // phoneVersion is a static field initialized at class load, so it already holds SDK_INT
        // here.
        ServiceApi.setPhoneVersion(phoneVersion);
        // The URL string is copied once. Later reassignment of SyroraInfo.httpIp does not reach
        // ServerConfig.
        ServerConfig.baseUrl = SyroraInfo.httpIp;

        AssetsDatabaseManager.initManager(getApplicationContext());
        // The UUID is created on first launch and committed synchronously, so the same id survives
        // restarts. ConnectBroadCast uses it as the login device id when no IMEI is available.
        SharedPreferences sp = getApplicationContext().getSharedPreferences("SI", Context.MODE_PRIVATE);
        phoneUUID = sp.getString("UUID", "");
        if (phoneUUID.isEmpty()) {
            phoneUUID = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("UUID", phoneUUID);
            editor.commit();
        }
    }

    private void addLook() {

        // message.data is JSON whose "time" field is itself a JSON string holding year, month,
        // day, hour, minute and second. These are joined without zero padding, so a month of 3 and
        // a minute of 5 give "-3-" and ":5:". A parse error leaves timeInternet unchanged.
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                try {
                    JSONObject jsonObject = new JSONObject(message.data);
                    JSONObject time = new JSONObject((String) jsonObject.get("time"));
                    SyroraInfo.timeInternet = time.getInt("year") + "-" + time.getInt("month") + "-" + time.getInt("day")
                            + " " + time.getInt("hour") + ":" + time.getInt("minute") + ":" + time.getInt("second");
                    LogUtil.i("------------------------------------------------------inter T = " + SyroraInfo.timeInternet);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };
        // The observer is registered only for the heartbeat order, so only heartbeat replies
        // update the server time.
        OrderModel or7 = new OrderModel(OrderTool.ORDER_HEART, OrderTool.ID_HEART);
        iLook.addOrder(or7);
        DataLooked.getDataLooked().addObserver(iLook);
    }

    /**
     * 注册网络状态监听广播
     */
    private void initReceiver() {
        NetWorkReceiver netWorkReceiver = new NetWorkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkReceiver, intentFilter);
    }

    private void initAlian() {
        JniLoader.LoadLib();
    }


    private static SyroraApplication instance;

    public static SyroraApplication getInstance() {
        return instance;
    }

    public static String getStringResources(Context context, int id) {
        return context.getResources().getString(id);
    }

    /**
     * The overloads without a Context use the stored instance, so they work only after onCreate
     * has run.
     */
    public static String getStringResources(int id) {
        return instance.getResources().getString(id);
    }

    public static String[] getArrayResources(Context context, int id) {
        return context.getResources().getStringArray(id);
    }

    public static String[] getArrayResources(int id) {
        return instance.getResources().getStringArray(id);
    }

    public static int getDrawIdResources(String drawName) {
        // Looks the name up among mipmap resources of this package. getIdentifier returns 0 when
        // no resource has that name.
        return instance.getApplicationContext().getResources().getIdentifier(drawName, "mipmap", instance.getApplicationContext().getPackageName());
    }

    public static int getDimen(int id) {
        // getDimension returns pixels as a float, and the cast truncates the fraction, so 12.75
        // becomes 12.
        return (int) instance.getApplicationContext().getResources().getDimension(id);
    }

    public static int phoneVersion = Build.VERSION.SDK_INT;

    public static String getPhoneUUID() {
        return phoneUUID;
    }

}
