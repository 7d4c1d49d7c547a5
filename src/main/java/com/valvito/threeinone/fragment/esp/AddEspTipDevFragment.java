/*
 * Provisions ESP Wi-Fi devices and adds them to the user's home from one screen. onCreate
 * registers a DataLook reply listener, then linkNet starts an EsptouchTask on an io thread, a
 * loading dialog and a one-second countdown timer. Each device found, by EsptouchTask or by a UDP
 * packet with cmd 5571, is queued in dataToAdd and restarts a second timer that resends
 * IrplugService add requests for unconfirmed entries. The listener marks entries confirmed from
 * the replies and copies them into the shown list data, which is refreshed when the add timer runs
 * out. If the countdown expires first, a retry activity opens and its result can restart linkNet.
 */
package com.valvito.threeinone.fragment.esp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.TouchNetUtil;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.IrplugService;
import com.syrora.udp.UdpServer;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.WifiTools;
import com.valvito.threeinone.Tool.dialog.DialogLoading;
import com.valvito.threeinone.activity.AddIirTipDevActivity;
import com.valvito.threeinone.activity.AddIirTipDevAgainActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.AddEspFragment;
import com.valvito.threeinone.fragment.BaseFragment;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.OrderModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ESP设备配网并添加设备的Fragment
 */
@SuppressLint("ValidFragment")
public class AddEspTipDevFragment extends BaseFragment {
    /**
     * Set in onAttach; supplies the Wi-Fi name and password, rId, the device type irType and the
     * initial device list.
     */
    private AddIirTipDevActivity hostActivity;

    private LinearLayout info_ll, layout_return_ll;
    private TextView use, user_pd, layout_title;
    private ListView r_d_editor_page_lv;
    /**
     * Reply listener built in addLook and kept registered with the DataLooked singleton until
     * onDestroy.
     */
    private DataLook iLook;
    private IrplugService irplugService;

    private CommonAdapter<DeviceInfoModel> adapter;
    /**
     * The running provisioning task and its subscription; stopEspTask interrupts the task and
     * disposes the subscription before any restart.
     */
    private EsptouchTask esptouchTask;
    private Disposable espDisposable;
    private Handler handler;
    private WifiTools iWifiTool;
    private DialogLoading dialogLoading;
    private UdpServer udpServer = null;
    /**
     * timer drives the one-second countdown of addTheTimer; addDevTimer drives the repeated add
     * requests of addDevT.
     */
    private Timer timer;
    private Timer addDevTimer;
    /**
     * data is the list the adapter shows and only gains devices the reply listener has confirmed;
     * dataToAdd holds every device discovered this session, confirmed or not, with one entry per
     * serial.
     */
    private ArrayList<DeviceInfoModel> data, dataToAdd;
    /**
     * deviceCount caps how many results EsptouchTask waits for; iTime counts countdown ticks from
     * 1; addTag counts add-timer ticks and goes back to 0 when that timer stops.
     */
    private int deviceCount = 5, iTime = 1, addTag;

    /**
     * This constructor does not assign iCallback in this class.
     */
    public AddEspTipDevFragment() {
        irplugService = ServiceApi.getInstance().getService(IrplugService.class);
        // Handler() binds to the looper of the constructing thread; the timer tasks post UI work
        // through it.
        handler = new Handler();
        dataToAdd = new ArrayList<>();
        addTag = 0;
    }
    /**
     * Stores the callback initEvent uses to open AddEspFragment; everything else matches the
     * no-argument constructor.
     */
    public AddEspTipDevFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
        irplugService = ServiceApi.getInstance().getService(IrplugService.class);
        handler = new Handler();
        dataToAdd = new ArrayList<>();
        addTag = 0;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        iWifiTool = new WifiTools(context);
        // The host must be an AddIirTipDevActivity, otherwise this cast throws ClassCastException.
        hostActivity = (AddIirTipDevActivity) context;
        data = hostActivity.getDataDev();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is in place before linkNet starts, so it exists before any add request goes
        // out.
        addLook();
        // Provisioning starts before the views are looked up; isEnterNet ignores the call while
        // info_ll is null, and initView later picks the panel itself.
        linkNet();
    }

    private void initData() {
        // The start text "90" matches the first countdown value addTheTimer writes, 91 - 1.
        dialogLoading = new DialogLoading(context, 90000);
        dialogLoading.setInitTv("90");
        dialogLoading.showDialog();
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.add_iir_tip_dev;
    }

    @Override
    protected void initView() {
        layout_return_ll = getView(R.id.layout_return_ll, this);
        layout_title = getView(R.id.layout_title);
        layout_title.setText(SyroraApplication.getStringResources(R.string.addiir_dev_title));
        r_d_editor_page_lv = getView(R.id.r_d_editor_page_lv);
        r_d_editor_page_lv.setVisibility(View.VISIBLE);
        info_ll = getView(R.id.info_ll);
        use = getView(R.id.use);
        user_pd = getView(R.id.user_pd);
        use.setText(hostActivity.wifiNa);
        user_pd.setText(hostActivity.wifiPsd);
        // An empty device list shows the info panel, a non-empty one shows the list.
        if (data.size() == 0) {
            isEnterNet(0);
        } else {
            isEnterNet(1);
        }
        adapter = new CommonAdapter<DeviceInfoModel>(context, data, R.layout.r_d_editor_page_lv_widget) {
            @Override
            public void convert(ViewHolder helper, DeviceInfoModel item, int position) {
                ImageView imageIcon = helper.getView(R.id.r_d_editor_lv_devtpye);
                TextView textView = helper.getView(R.id.r_d_editor_lv_devna);
                TextView textView1 = helper.getView(R.id.r_d_editor_page_lv_adr);
                LinearLayout dev_iir_add_with_tp_ll = helper.getView(R.id.dev_iir_add_with_tp_ll);
                LogUtil.i("happy", "AddEspDev:" + item.getiName() + " " + Integer.toHexString(item.getiType()) + " " + item.getiSn());
                // The icon is found by resource name built from the hex type, e.g. type 26 gives
                // "iir_dev_1a".
                imageIcon.setBackgroundResource(SyroraApplication.getDrawIdResources("iir_dev_" + Integer.toHexString(item.getiType()).toLowerCase()));
                textView.setText(item.getiName());
                textView1.setText(item.getiSn());
                textView1.setVisibility(View.VISIBLE);
                // INVISIBLE hides the row's add controls but keeps their space.
                dev_iir_add_with_tp_ll.setVisibility(View.INVISIBLE);
            }
        };
        r_d_editor_page_lv.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        r_d_editor_page_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //设备列表事件 跳入配置页面
                Bundle bundle = new Bundle();
                // The cast requires DeviceInfoModel to be Serializable; the tapped device reaches
                // AddEspFragment under the key "dev_info".
                bundle.putSerializable("dev_info", (Serializable) data.get(position));
                try {
                    // Any exception here, including a NullPointerException from an unset
                    // iCallback, is only printed.
                    iCallback.addFragmentChange(AddEspTipDevFragment.this, AddEspFragment.class, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Also run by onActivityResult for a retry; setWifiIir and addTheTimer stop the previous task
     * and countdown first, so a retry does not leave two running.
     */
    private void linkNet() {
        setWifiIir(hostActivity.wifiNa, hostActivity.wifiPsd);
        initData();
        addTheTimer();
        isEnterNet(0);
    }

    protected void setWifiIir(final String wifiName, final String wifiPassword) {
        stopEspTask();
        // Observable.create routes any exception thrown inside subscribe, for example while
        // building the task, to the error consumer below.
        espDisposable = Observable.create(new ObservableOnSubscribe<IEsptouchResult>() {
            @Override
            public void subscribe(final ObservableEmitter<IEsptouchResult> emitter) throws Exception {
                byte[] ssid = ByteUtil.getBytesByString(wifiName);
                // The BSSID is read from the network the phone is connected to now, not derived
                // from wifiName.
                byte[] bssid = TouchNetUtil.parseBssid2bytes(getWifiInfo().getBSSID());
                byte[] password = ByteUtil.getBytesByString(wifiPassword);
                esptouchTask = new EsptouchTask(ssid, bssid, password, context);
                LogUtil.i("happy", "esp1:start search device");
                esptouchTask.setEsptouchListener(new IEsptouchListener() {
                    @Override
                    public void onEsptouchResultAdded(final IEsptouchResult result) {
                        LogUtil.i("happy", result.toString());
                        // Each device is emitted to the main-thread consumer as soon as it
                        // answers, not after the whole task ends.
                        emitter.onNext(result);
                    }
                });
                try {
                    // Blocks this io thread until deviceCount (5) devices have answered, the task
                    // finishes or it is interrupted.
                    esptouchTask.executeForResults(deviceCount);
                } catch (Exception e) {
                    // stopEspTask's dispose interrupts this thread; an error after that has no
                    // subscriber and would reach RxJava's global handler.
                    emitter.tryOnError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<IEsptouchResult>() {
                    @Override
                    public void accept(IEsptouchResult iEsptouchResult) throws Exception {
                        // The device's BSSID string is used as its serial; addDevT then restarts
                        // the add window for the new entry.
                        updateDevUi(iEsptouchResult.getBssid());
                        addDevT();
                        LogUtil.i("happy", "长地址：" + iEsptouchResult.getBssid() + "\n" + "短地址" + iEsptouchResult.getInetAddress().getHostAddress());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged; the countdown timer still ends the attempt on
                        // its own.
                        LogUtil.i("happy", "esp1:" + throwable.toString());
                    }
                });
    }

    /**
     * Sends one add request with the current user, the home, the host's rId and the given serial
     * and name; the result arrives asynchronously through the addLook listener.
     */
    private void enterNetAndToAdd(String iSn, String iName) {
        try {
            irplugService.addEspDev(SyroraInfo.userId, iSn, SyroraInfo.homeId, hostActivity.rId, iName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call cancels the previous add timer and resets addTag, so every new discovery starts a
     * fresh window. Ticks run at 2, 5, 8, 11, 14 and 17 s; on the sixth, addTag is 6 > 5, so
     * linking stops and the list refresh is posted.
     */
    private void addDevT() {
        stopAddDevTheT();
        addDevTimer = new Timer();
        addDevTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                addTag++;
                if (addTag > 5) {
                    // Cancelling a Timer from inside its own task is allowed; the current run
                    // still completes.
                    stopAddDevTheT();
                    stopLinkNet();
                    // updateUiData touches the adapter, so it goes through the handler instead of
                    // running on the timer thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateUiData();
                        }
                    });
                }
                // Requests are resent on every tick until the reply listener sets isAdded to 1 for
                // that entry.
                for(int i = 0; i<dataToAdd.size(); i ++){
                    DeviceInfoModel  model=dataToAdd.get(i);
                    if(model.getIsAdded() == 0){//当前状态是未添加的，才去添加
                        enterNetAndToAdd(model.getiSn(), model.getiName());
                    }
                }
            }
        }, 2000, 3000);
    }

    /**
     * Does nothing when no add timer exists; otherwise cancels it and zeroes addTag for the next
     * window.
     */
    private void stopAddDevTheT() {
        if (addDevTimer != null) {
            addDevTimer.cancel();
            addDevTimer = null;
            addTag = 0;
        }
    }

    private void addLook() {//监听返回响应
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                try {
                    JSONObject jsonObject = new JSONObject(message.data);
                    int result = OrderTool.getResult(jsonObject);
                    // Only replies with result 0 change the lists.
                    if (result == 0) {
                        int order = jsonObject.getInt("cmd");
                        // The same cmd value that addTheTimer accepts from UDP packets.
                        if (5571 == order) {
                            String iSn = jsonObject.getString("iSn");
                            int iId = jsonObject.getInt("iId");
                            int iType = jsonObject.getInt("iType");
                            LogUtil.i("happy", "AddEspDev0:" + iSn + " " + String.valueOf(iId) + " " + String.valueOf(iType));
                            for(int index = 0; index < dataToAdd.size(); index++){
                                LogUtil.i("happy", "CurrentType:" + dataToAdd.get(index).getiType());
                                //不只是SN相等，Type也要相等
                                if(dataToAdd.get(index).getiSn().equals(iSn) && iType == dataToAdd.get(index).getiType()) {
                                    // isAdded 1 stops addDevT from resending this entry; iId
                                    // stores the id given in the reply.
                                    dataToAdd.get(index).setIsAdded(1);
                                    dataToAdd.get(index).setiId(iId);

                                    // The confirmed device is appended to data only if no shown
                                    // device has the same serial; the view is not refreshed here
                                    // but when addDevT finishes.
                                    boolean isAdd = true;
                                    //清楚重复的
                                    for (DeviceInfoModel model: data) {
                                        if(model.getiSn().equals(iSn)) {
                                            isAdd=false;
                                            break;
                                        }
                                    }
                                    if (isAdd) {
                                        data.add(dataToAdd.get(index));
                                    }
                                }
                            }

                        }
                    } else {
                        int order = jsonObject.getInt("cmd");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Registers interest in ORDER_ADD_ESP replies under ID_IRPLUG before the observer joins
        // DataLooked.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_ADD_ESP, OrderTool.ID_IRPLUG));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    /**
     * Runs at once and then every second on the timer thread, driving the countdown text, UDP
     * polling and the give-up check.
     */
    private void addTheTimer() {
        stopT();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable reads iTime when it runs on the handler's thread, so the
                        // text may already include the increment made below.
                        if (dialogLoading != null) {
                            dialogLoading.setLoadingTv(SyroraApplication.getStringResources(R.string.loading_alert_one) + String.valueOf(91 - iTime) + SyroraApplication.getStringResources(R.string.loading_alert_two));
                        }
                    }
                });
                iTime++;
                // A UDP packet with cmd 5571 feeds its iSn into the same path as an EsptouchTask
                // result.
                if (udpServer != null) {
                    String udpData = udpServer.GetRevPack();
                    if (!udpData.isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(udpData);
                            if (jsonObject.has("cmd")) {
                                int order = jsonObject.getInt("cmd");
                                if (5571 == order) {
                                    updateDevUi(jsonObject.getString("iSn"));
                                    addDevT();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // iTime starts at 1 and rises once per tick, so this fires on the 89th tick, about
                // 88 s after start; linking stops, the retry screen opens and the add timer is
                // cancelled.
                if (iTime >= 90) {
                    stopLinkNet();
                    addIirFailWithTryAgain();
                    stopAddDevTheT();
                }
            }
        }, 0, 1000);
    }

    private void addIirFailWithTryAgain() {
        // Request code 1 is the value onActivityResult checks before retrying.
        Intent intent = new Intent(context, AddIirTipDevAgainActivity.class);
        startActivityForResult(intent, 1);
        getActivity().overridePendingTransition(R.anim.translate_dialog_in, R.anim.translate_dialog_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Only result code 1 with a non-null Intent restarts provisioning; any other
                // result leaves the stopped page showing the list.
                if (resultCode == 1 && data != null) {
                    linkNet();
                }
                break;
        }
    }

    /**
     * Ends the countdown, dialog and UDP receiving and shows the list; the EsptouchTask and the
     * add timer keep running unless the caller stops them too.
     */
    private void stopLinkNet() {
        stopDialog();
        stopT();
        isEnterNet(1);
        if (udpServer != null) {
            udpServer.stopRev();
        }
    }

    private void stopDialog() {
        if (dialogLoading != null) {
            dialogLoading.stopDialog();
        }
    }

    /**
     * Resetting iTime to 1 makes the next countdown start at 90; timer is not nulled, but
     * addTheTimer always creates a new one.
     */
    private void stopT() {
        if (timer != null) {
            timer.cancel();
            iTime = 1;
        }
    }

    /**
     * Queues a discovered device without touching the view: serial, the host's irType, isAdded 0
     * and a name chosen by type; any other type leaves the name unset.
     */
    private void updateDevUi(String iSn) {
        DeviceInfoModel model = new DeviceInfoModel();
        model.setiSn(iSn);
        LogUtil.i("happy", "AddEspTipDevFragment iType " + String.valueOf(hostActivity.irType));
        model.setiType(hostActivity.irType);
        model.setIsAdded(0);
        if (hostActivity.irType == NWDevType.ThreeEspOn.getTypeValue()) {
            model.setiName(SyroraApplication.getStringResources(R.string.esp));
        } else if (hostActivity.irType == NWDevType.ThreeACL.getTypeValue()) {
            model.setiName(SyroraApplication.getStringResources(R.string.acl));
        }

        //清楚重复的
        boolean isAdd = true;
        // A device reported more than once, or by both EsptouchTask and UDP, has the same serial
        // and is queued only once.
        for (DeviceInfoModel oldModel:dataToAdd) {
            if(oldModel.getiSn().equals(model.getiSn())) {
                isAdd = false;
                break;
            }
        }
        if (isAdd) {
            dataToAdd.add(model);
        }
    }

    /**
     * Has to run on the main thread; addDevT posts it through handler.
     */
    private void updateUiData() {
        adapter.setmData(data);
        adapter.notifyDataSetChanged();
    }

    private WifiInfo getWifiInfo() {
        return iWifiTool.getCurrentWifiInfo();
    }

    /**
     * Interrupting the task and disposing the subscription together end the blocking search;
     * esptouchTask is not cleared and is replaced on the next start.
     */
    private void stopEspTask() {
        if (esptouchTask != null) {
            esptouchTask.interrupt();
        }
        if (espDisposable != null) {
            espDisposable.dispose();
            espDisposable = null;
        }
    }
    @Override
    public void onClick(View v) {
        // Only the back row is handled, and it closes the whole host activity.
        int id = v.getId();
        switch (id) {
            case R.id.layout_return_ll:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed first so later replies no longer change the lists, then the ESP
        // task, countdown and add timer are stopped.
        DataLooked.getDataLooked().deleteObserver(iLook);
        stopEspTask();
        stopLinkNet();
        stopAddDevTheT();
    }

    private void isEnterNet(final int looking) {//动态作更新，所以放入Handler里
        // Returns before initView has found the views; looking 0 shows the info panel, 1 shows the
        // list, any other value changes nothing.
        if (info_ll == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (looking == 0) {
                    info_ll.setVisibility(View.VISIBLE);
                    r_d_editor_page_lv.setVisibility(View.GONE);
                } else if (looking == 1) {
                    info_ll.setVisibility(View.GONE);
                    r_d_editor_page_lv.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
