/*
 * Provisions an infrared device onto Wi-Fi and then waits up to 90 seconds for it to show up in
 * the device list. onCreate first runs setWifiIir, which picks one of two JniLoader broadcast
 * paths by the activity's irType. Each path starts a one-second Timer that counts iTime up to 90
 * and opens the retry screen at 90. Meanwhile a DataLook observer parses server messages into the
 * shared data list, and any non-empty result calls stopT. stopT cancels the timer, closes the
 * loading dialog and swaps the info panel for the list. The retry result in onActivityResult
 * re-enters setWifiIir and initData.
 */
package com.valvito.threeinone.fragment.iir;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mediatek.demo.smartconnection.JniLoader;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.ForwardService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.Tool.dialog.DialogLoading;
import com.valvito.threeinone.Tool.dialog.DialogSure;
import com.valvito.threeinone.activity.AddIirTipDevActivity;
import com.valvito.threeinone.activity.AddIirTipDevAgainActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.AddDevFragment;
import com.valvito.threeinone.fragment.BaseFragment;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.OrderModel;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加设备
 */
public class AddIirTipDevFragment1 extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, cast in onAttach; it supplies the Wi-Fi name and password, irType, rId and
     * the initial device list.
     */
    private AddIirTipDevActivity activity;

    private LinearLayout layout_return_ll, info_ll;//头部返回控件
    private TextView layout_title, use, user_pd;//头部标题控件

    private ListView lv;

    /**
     * Same list object returned by getDataDev; the observer clears and appends to it in place, and
     * the adapter is built on it.
     */
    private ArrayList<DeviceInfoModel> data;

    private CommonAdapter<DeviceInfoModel> adapter;


    public AddIirTipDevFragment1() {

    }

    /**
     * The fragment system recreates fragments through the no-argument constructor, which leaves
     * iCallback unset, so item clicks then rely on BaseFragment's default for it.
     */
    @SuppressLint("ValidFragment")
    public AddIirTipDevFragment1(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AddIirTipDevActivity) context;
        // Must run before onCreate, because the observer and initView both use this list.
        data = activity.getDataDev();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initData, so stopT inside the provisioning methods finds no dialog yet on
        // the first pass; initData then creates it.
        setWifiIir(activity.wifiNa, activity.wifiPsd);
        addLook();
        initData();
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.add_iir_tip_dev;
    }

    @Override
    protected void initView() {

        layout_return_ll = getView(R.id.layout_return_ll, this);
        layout_title = getView(R.id.layout_title);

        layout_title.setText(SyroraApplication.getStringResources(context, R.string.addiir_dev_title));

        info_ll = getView(R.id.info_ll);


        use = getView(R.id.use);
        use.setText(activity.wifiNa);
        user_pd = getView(R.id.user_pd);
        user_pd.setText(activity.wifiPsd);


        // An empty or null list shows the Wi-Fi info panel, and a non-empty one shows the list;
        // isEnterNet does nothing if info_ll is still null.
        if (null == data || data.size() == 0) {
            isEnterNet(0);
        } else {
            isEnterNet(1);
        }

        lv = getView(R.id.r_d_editor_page_lv);


        // Each row shows name, serial and a type icon, plus a test button that forwards a
        // plug-test payload to that device.
        adapter = new CommonAdapter<DeviceInfoModel>(context, data, R
                .layout.r_d_editor_page_lv_widget) {
            @Override
            public void convert(ViewHolder holder, final DeviceInfoModel item, int
                    position) {

                ImageView iv = holder.getView(R.id.r_d_editor_lv_devtpye);
                TextView devnatv = holder.getView(R.id.r_d_editor_lv_devna);
                TextView devaddtv = holder.getView(R.id.r_d_editor_page_lv_adr);

                LinearLayout ll = holder.getView(R.id.dev_iir_add_with_tp_ll);
                TextView dev_look = holder.getView(R.id.dev_iir_add_with_tp);
                dev_look.setText(SyroraApplication.getStringResources(R.string.addir_look_for));
                devnatv.setText(item.getiName());
                devaddtv.setText(item.getiSn());
                devaddtv.setVisibility(View.VISIBLE);
                LogUtil.i("add dev = " + "iir_dev_" + Integer.toHexString(item.getiType()).toLowerCase());
                // Icon resource names use the type in lower-case hex, e.g. iType 26 gives
                // "iir_dev_1a".
                iv.setBackgroundResource(SyroraApplication.getDrawIdResources(("iir_dev_" + Integer.toHexString(item.getiType()).toLowerCase())));

                ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Forwards to the row's serial and type; failures are only printed, and
                        // the toast appears only when forwardData returns normally.
                        ForwardService service = ServiceApi.getInstance().getService(ForwardService.class);
                        try {
                            service.forwardData(SyroraInfo.userNa, 3, SyroraInfo.userId, SyroraInfo.homeId, item.getiSn(), item.getiType(), TogetherIirData.iirPlugTest());
                            ToastUtil.show(AddIirTipDevFragment1.this.context, SyroraApplication.getStringResources(R.string.add_iir_alert_with_tt));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        };
        lv.setAdapter(adapter);

    }

    @Override
    protected void initEvent() {

        // Opens AddDevFragment through the callback, passing the tapped model under "dev_info".
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Bundle mBundle = new Bundle();
                mBundle.putSerializable("dev_info", (Serializable) data.get(i));
                try {
                    iCallback.addFragmentChange(AddIirTipDevFragment1.this, AddDevFragment.class, mBundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    private DataLook iLook;


    /**
     * Builds the observer that turns server replies into rows, registers it for two order codes
     * and attaches it to the shared DataLooked subject; onDestroy detaches it.
     */
    private void addLook() {

        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage msg) {

                try {
                    JSONObject js = new JSONObject(msg.data);
                    int cmd = js.getInt("cmd");
                    // Messages with cmd 6561 that carry no result are handled only when
                    // message_type is "report" and the data has iIsOnline; every 6561 message
                    // returns here and never reaches the result branch.
                    if (cmd == 6561) {

                        if (!js.has("result")) {

                            if (js.has("message_type")) {

                                String type = js.getString("message_type");

                                if ("report".equals(type)) {


                                    JSONObject data_ode = new JSONObject(js.getString("data"));

                                    if (data_ode.has("iIsOnline")) {

                                        data_ode.getInt("iType");
                                        String sn = data_ode.getString("iSn");

                                        // A serial already in the list is ignored, so repeated
                                        // reports for one device add a single row.
                                        for (DeviceInfoModel model : data) {

                                            if (model.getiSn().equals(sn)) {
                                                return;
                                            }

                                        }

                                        DeviceInfoModel model = new DeviceInfoModel();
                                        model.setiId(data_ode.getInt("iId"));
                                        model.setiName(data_ode.getString("iName"));
                                        model.setiType(data_ode.getInt("iType"));
                                        model.setiSn(data_ode.getString("iSn"));
                                        model.setiVersion(data_ode.getString("iVersion"));
                                        model.setRoomId(data_ode.getInt("roomId"));

                                        data.add(model);

                                        // Always true after the add, so the first report ends the
                                        // countdown and shows the list.
                                        if (data.size() > 0) {
                                            stopT();
                                        }
                                        adapter.setmData(data);
                                        adapter.notifyDataSetChanged();
                                    }

                                }

                            }

                        }


                        return;
                    }


                    // Any other message with result 0 replaces the whole list with the IrPlugs
                    // entries; a non-zero result leaves it untouched.
                    int result = OrderTool.getResult(js);

                    if (result == 0) {
                        data.clear();
                        JSONArray array = new JSONArray(js.getString("IrPlugs"));
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            int iType = obj.getInt("iType");

                            // Keeps only devices whose type matches the one being added, so an
                            // empty filtered list keeps the countdown running.
                            if (iType == ((AddIirTipDevActivity) getActivity()).irType) {

                                DeviceInfoModel model = new DeviceInfoModel();
                                model.setiId(obj.getInt("iId"));
                                model.setiName(obj.getString("iName"));
                                model.setiType(obj.getInt("iType"));
                                model.setiSn(obj.getString("iSn"));
                                model.setiVersion(obj.getString("iVersion"));
                                model.setRoomId(obj.getInt("roomId"));

                                data.add(model);
                            }


                        }

                        if (data.size() > 0) {
                            stopT();
                        }

                        adapter.setmData(data);
                        adapter.notifyDataSetChanged();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };

        // Both orders use ID_FORWORD; each is wrapped in an OrderModel and added to the observer
        // with addOrder.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_QUERY_IR_THE_DEV, OrderTool.ID_FORWORD));
        iLook.addOrder(new OrderModel(OrderTool.ORDER_FORWORD, OrderTool.ID_FORWORD));

        DataLooked.getDataLooked().addObserver(iLook);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the timer and dialog with the view, and restores the alert flag that initData
        // cleared.
        stopT();
        SyroraInfo.alertFlag = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed here rather than in onDestroyView, so replies after the view is gone still
        // update data and the adapter.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    private void initData() {
        // Cleared for the countdown, and set back to true in onDestroyView.
        SyroraInfo.alertFlag = false;
        // 90000 and the initial "90" match the 90 one-second ticks the timers count before giving
        // up.
        dialogLoading = new DialogLoading(context, 90000);
        dialogLoading.setInitTv("90");
        dialogLoading.showDialog();
        isEnterNet(0);
    }

    /**
     * Shared end of the countdown: it cancels the timer, resets iTime, closes any dialog and shows
     * the list; it is also called before each new timer starts.
     */
    private void stopT() {
        stopTirEnter();
        if (null != dialogLoading)
            dialogLoading.stopDialog();
        isEnterNet(1);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.layout_return_ll) {
            getActivity().finish();
        }

    }


    /**
     * Request code 1 is checked in onActivityResult to restart provisioning.
     */
    private void addIirFailWithTryAgain() {

        Intent intent = new Intent(context, AddIirTipDevAgainActivity.class);

        startActivityForResult(intent, 1);

        getActivity().overridePendingTransition(R.anim.translate_dialog_in, R.anim.translate_dialog_out);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Restarts only when the retry screen returned a result intent; a null intent leaves the
        // fragment idle.
        if (requestCode == 1) {
            if (requestCode == 1) {
                if (data != null) {

                    setWifiIir(activity.wifiNa, activity.wifiPsd);
                    // For IirPower, setWifiIir has just raised enterNetTag; past 3 the
                    // confirmation dialog's handler calls initData instead.
                    if (enterNetTag <= 3) {
                        initData();
                    }
                }
            }
        }


    }

    private JniLoader loader;

    private DialogLoading dialogLoading;

    private DialogSure dialogSure;


    /**
     * Loads the native library, initialises the JniLoader and starts the broadcast path chosen by
     * irType; if LoadLib returns false, no timer starts and the dialog only closes on a device
     * reply.
     */
    private void setWifiIir(final String wifi_na, final String wifi_pd) {

        loader = new JniLoader();

        // A new JniLoader is made on every call, including retries.
        if (JniLoader.LoadLib()) {

            loader.InitSmartConnection("", null, 0, 0, 1);

            loader.SetSendInterval(0f, 0f);

            try {

                Log.i("happy", "----------------------------wifi na =" + wifi_na.getBytes().length + "-----" + TogetherIirData.addDevIir(SyroraInfo.userId, SyroraInfo.homeId, ((AddIirTipDevActivity) getActivity()).rId) + "-------------------------------wifi pd =***");

                // IirPower chooses between addIir and addIirUpdate; the three other listed types
                // always use addIirUpdate, and any other type starts nothing.
                if (activity.irType == NWDevType.IirPower.getTypeValue()) {

                    if (updateEnterNet) {
                        addIir(wifi_na, wifi_pd);
                        initData();
                    } else {
                        // Counts IirPower attempts: calls 1 to 3 use addIirUpdate, and the fourth
                        // (the third retry) shows the confirmation dialog.
                        enterNetTag++;

                        if (enterNetTag > 3) {

                            dialogSure = new DialogSure(context, new DialogSure.DialogSureListener() {
                                @Override
                                public void pushEvent(int enterId) {
                                    // OK switches to addIir and sets updateEnterNet, so every
                                    // later attempt skips the counter and the dialog.
                                    if (enterId == DialogSure.okTag) {

                                        try {
                                            addIir(wifi_na, wifi_pd);
                                            updateEnterNet = true;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else if (enterId == DialogSure.noTag) {

                                        // The other answer keeps the packet path; either choice
                                        // then restarts the dialog through initData.
                                        addIirUpdate(wifi_na, wifi_pd);
                                    }

                                    initData();

                                }
                            });

                            dialogSure.setWord(SyroraApplication.getStringResources(R.string.iir_enter_idea));


                            dialogSure.show();

                        } else {
                            addIirUpdate(wifi_na, wifi_pd);
                        }


                    }

                } else if (activity.irType == NWDevType.Iir.getTypeValue() || activity.irType == NWDevType.IirPowerLite.getTypeValue() || activity.irType == NWDevType.IirNoEnvir.getTypeValue()) {
                    // These types skip the attempt counter, so onActivityResult always calls
                    // initData for them.
                    addIirUpdate(wifi_na, wifi_pd);
                }

            } catch (Exception e) {
                Log.i("happy", "Exception e-------------------------" + e.toString());
                e.printStackTrace();
            }

        }
    }

    /**
     * Written from the Timer thread in addIirUpdate and read by later ticks.
     */
    int retValue = 0;
    String irValue = "1";

    private void addIir(String wifi_na, String wifi_pd) throws JSONException {

        // Payload built by TogetherIirData from user, home and room ids; it can throw
        // JSONException, which callers catch.
        irValue = TogetherIirData.addDevIir(SyroraInfo.userId, SyroraInfo.homeId, ((AddIirTipDevActivity) getActivity()).rId);

        retValue = loader.StartSmartConnection(wifi_na, wifi_pd, irValue);

        // Starts the broadcast once; a zero return schedules its stop 15 s later, and the timer
        // below only counts down without resending.
        if (retValue == 0) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    loader.StopSmartConnection();
                }
            }, 15 * 1000);
        }

        // Cancels any earlier timer and resets iTime to 0 so the countdown starts from 90.
        stopT();
        timerIrEnter = new Timer();
        timerIrEnter.schedule(new TimerTask() {
            @Override
            public void run() {


                handler.sendEmptyMessage(UPDATA_LOADING_UI);

                iTime++;
                if (iTime >= 90) {
                    stopT();


                    addIirFailWithTryAgain();

                }
            }
        }, 0, 1000);

    }

    /**
     * Packs the server address and ids into a 24-byte payload, then re-sends it every 20 seconds
     * during the 90-second countdown.
     */
    private void addIirUpdate(final String wifi_na, final String wifi_pd) {
        // SyroraInfo.ip must be a dotted quad. Fewer than four parts or a non-numeric part
        // throws, and the catch in setWifiIir only logs it, so no timer starts.
        String[] ips = SyroraInfo.ip.split("\\.");

        LogUtil.i(ByteOrder.nativeOrder().toString());
        // Layout: 0xAA, 0, four IP octets, irType, 0, then homeId, userId, port and rId as
        // little-endian ints, which exactly fills the 24 bytes.
        ByteBuffer buf = ByteBuffer.allocate(24);

        buf.put((byte) (0xAA & 0XFF));

        buf.put((byte) 0);

        buf.put((byte) Integer.parseInt(ips[0]));
        buf.put((byte) Integer.parseInt(ips[1]));
        buf.put((byte) Integer.parseInt(ips[2]));
        buf.put((byte) Integer.parseInt(ips[3]));

        // Only the low byte of irType is kept.
        buf.put((byte) activity.irType);

        ByteBuffer buf_1 = ByteBuffer.allocate(4);

        // Padding byte at offset 7, so the four ints start at offset 8.
        buf.put((byte) 0);

        // Each int goes through a fresh 4-byte little-endian buffer, because the outer buffer
        // keeps ByteBuffer's default big-endian order.
        buf_1.order(ByteOrder.LITTLE_ENDIAN);
        buf_1.putInt(SyroraInfo.homeId);
        buf.put(buf_1.array());

        buf_1 = ByteBuffer.allocate(4);
        buf_1.order(ByteOrder.LITTLE_ENDIAN);
        buf_1.putInt(SyroraInfo.userId);
        buf.put(buf_1.array());

        buf_1 = ByteBuffer.allocate(4);
        buf_1.order(ByteOrder.LITTLE_ENDIAN);
        buf_1.putInt(SyroraInfo.port);
        buf.put(buf_1.array());

        buf_1 = ByteBuffer.allocate(4);
        buf_1.order(ByteOrder.LITTLE_ENDIAN);
        buf_1.putInt(activity.rId);
        buf.put(buf_1.array());

        // Flags 0 is Base64.DEFAULT; the 24 bytes encode to 32 characters.
        irValue = Base64.encodeToString(buf.array(), 0);


        // Resets iTime and replaces the previous timer before the new schedule starts at tick 0.
        stopT();
        timerIrEnter = new Timer();
        timerIrEnter.schedule(new TimerTask() {
            @Override
            public void run() {

                handler.sendEmptyMessage(UPDATA_LOADING_UI);

                LogUtil.i("-----------------------t = " + iTime);

                // Fires on ticks 0, 20, 40, 60 and 80, five sends in all; a zero return stops each
                // send 10 s later.
                if (iTime % 20 == 0) {
                    LogUtil.i("-------------------------------------------------------alian go = " + iTime);
                    retValue = loader.StartSmartConnection(wifi_na, wifi_pd, irValue);

                    if (retValue == 0) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                loader.StopSmartConnection();
                                LogUtil.i("-------------------------------------------------------alian 1 = " + iTime);
                            }
                        }, 10 * 1000);
                    }
                }


                iTime++;
                // After 90 ticks, stopT cancels this timer from inside its own run, then the retry
                // screen opens.
                if (iTime >= 90) {
                    stopT();


                    addIirFailWithTryAgain();

                }
            }
        }, 0, 1000);


    }


    public static final int UPDATA_LOADING_UI = 100;
    /**
     * Built with the fragment, so it uses that thread's looper; the timer threads post here to
     * update the dialog text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPDATA_LOADING_UI:
                    LogUtil.i("----------------------------------i T = " + iTime);
                    // Shows the seconds left, e.g. iTime 30 displays 60 between the two string
                    // resources.
                    if (dialogLoading != null)
                        dialogLoading.setLoadingTv(SyroraApplication.getStringResources(R.string.loading_alert_one) + String.valueOf(90 - iTime) + SyroraApplication.getStringResources(R.string.loading_alert_two));
                    break;
            }


        }
    };

    /**
     * Only one countdown is kept; each start cancels the previous one through stopT.
     */
    private Timer timerIrEnter;


    private int reqPeriod = 7;

    private long reqPeriodT = 5 * 1000;

    /**
     * Counted on the Timer thread and reset to 0 only when a timer existed at stopTirEnter.
     */
    private int iTime = 0;


    /**
     * Resets iTime only when a timer exists, so the count is kept before any timer starts.
     */
    private void stopTirEnter() {
        if (timerIrEnter != null) {
            timerIrEnter.cancel();
            iTime = 0;
        }
    }

    /**
     * Set once the user accepts the dialog; IirPower attempts then always use addIir.
     */
    private boolean updateEnterNet;

    /**
     * Never reset, so after the fourth attempt every IirPower retry asks again until
     * updateEnterNet is set.
     */
    private int enterNetTag = 0;


    /**
     * 0 shows the info panel and hides the list, 1 does the reverse, and other values change
     * nothing; it is posted through the handler so the timer and observer can call it.
     */
    private void isEnterNet(final int looking) {

        // Before initView has set info_ll, e.g. from onCreate, the call does nothing.
        if (info_ll == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {

                if (looking == 0) {
                    info_ll.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);

                } else if (looking == 1) {
                    info_ll.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);

                }
            }
        });

    }

}
