/*
 * Shows an infrared remote-control screen for one stored device inside a LinearLayoutActivity, and
 * either sends the pressed key to the device or, when controlTag is false, returns the chosen key
 * to the caller as a scene action. The constructor parses the device's extend JSON to pick
 * key-file mode (m_keyfile present, tag 0) or remote mode (tag 1). onStart registers a DataLook
 * observer for forward, key-query, delete and plug-device replies, then requests the key list and
 * the plug's devices; onStop removes that observer. Key replies fill keyAll, allKey and
 * keyInfoArray, and subclasses draw keys through empty hook methods. Clicks go through onClick to
 * the edit dialog, delete requests, learning screens or onEvent.
 */
package com.valvito.threeinone.widget.linearlayout.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.ForwardService;
import com.syrora.service.IrplugService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralDevCache;
import com.valvito.threeinone.Tool.GeneralIirTypeInThree;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.Tool.VibrateTool;
import com.valvito.threeinone.Tool.dialog.DialogLoading;
import com.valvito.threeinone.Tool.dialog.NavigationDialog;
import com.valvito.threeinone.activity.control.LinearLayoutActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.GeneralFragment;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.IirDevLearnTheKeyModel;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.ReqSceneInfoModel;
import com.valvito.threeinone.widget.linearlayout.ChangeCard;
import com.valvito.threeinone.widget.linearlayout.DevIirEditorWithIirRNLinearLayout;
import com.valvito.threeinone.widget.linearlayout.ILinearLayout;
import com.valvito.threeinone.widget.linearlayout.IirLearnKeyToAclLinearlayout;
import com.valvito.threeinone.widget.linearlayout.IirLearnKeyToAirLinearlayout;
import com.valvito.threeinone.widget.linearlayout.IirLearnKeyToAudLinearlayout;
import com.valvito.threeinone.widget.linearlayout.IirLearnKeyToDIYLinearlayout;
import com.valvito.threeinone.widget.linearlayout.IirLearnKeyToDvdLinearlayout;
import com.valvito.threeinone.widget.linearlayout.IirLearnKeyToIptvLinearlayout;
import com.valvito.threeinone.widget.linearlayout.IirLearnKeyToJidingheLinearlayout;
import com.valvito.threeinone.widget.linearlayout.IirLearnKeyToTvLinearlayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 红外设备遥控界面
 */
public class IirDoLinearlayout extends ILinearLayout implements View.OnClickListener {
    /**
     * Distinct key ids this device can send; in remote mode a press is only sent or chosen if its
     * translated key is in here. Define-file and query replies only add to it, while onResult
     * clears and refills it.
     */
    protected ArrayList<Integer> keyAll = new ArrayList<Integer>();
    protected LinearLayoutActivity hostActivity;
    /**
     * Learned keys with optional names, one entry per key id; rebuilt on every key-query reply and
     * used for DIY re-learning and for naming scene actions.
     */
    protected ArrayList<IirDevLearnTheKeyModel> keyInfoArray = new ArrayList<>();
    protected DeviceInfoModel devInfo;
    private DataLook iLook;
    /**
     * Stays 0 until the define-file reply arrives; with 0, a press on an unknown key is dropped
     * without any toast.
     */
    protected int isDefineDev; // 1:按键列表为空，按已学按键处理；2:按键来自自定义按键文件
    /**
     * Key ids in reply order, possibly with repeats, unlike keyAll; null until a key list arrives
     * and used for the delete order and the re-learn lists.
     */
    protected int[] allKey;
    private String keyFile;
    private int remote_id;
    /**
     * A parse failure in initData leaves this at its default 0, which is treated as key-file mode.
     */
    private int tag; // 有m_keyfile为0,否则为1
    private int device_id, generalTag;
    protected boolean controlTag = true; // true:直接控制设备，false:仅选择按键用于场景
    protected boolean lauch = true; // 是否可以获取红外设备按键
    private DialogLoading dialogLoading;
    private NavigationDialog dialog;
    protected ImageView learn_key_info;
    /**
     * Devices on the same IR plug whose m_keyfile equals keyFile; refilled by each plug-device
     * reply and checked before the key-file delete order is sent.
     */
    private ArrayList<DeviceInfoModel> keyFileData = new ArrayList<>();
    private OkHttpClient okHttpClient;
    /**
     * Built in onEvent only when controlTag is false, then handed back to the calling activity.
     */
    private ReqSceneInfoModel.SceneAction reqSceneAction;
    private ReqSceneInfoModel.SceneAction.ActionContent reqActionContent;

    /**
     * Runs at the end of initTitle; the null check lets layouts that lack learn_key_info use this
     * class.
     */
    private void initView() {
        learn_key_info = getView(R.id.learn_key_info);
        if (learn_key_info != null) {
            learn_key_info.setVisibility(View.INVISIBLE);
        }
    }

    private void initData() {
        try {
            JSONObject jobj = new JSONObject(devInfo.getiExtend());
            // Only the presence of m_keyfile decides the mode; remote mode then requires
            // remote_id, or getInt throws and the catch below swallows it.
            tag = jobj.has("m_keyfile") ? 0 : 1;
            if (tag == 0) {
                keyFile = jobj.getString("m_keyfile");
                device_id = jobj.getInt("device_id");
            } else if (tag == 1) {
                remote_id = jobj.getInt("remote_id");
                device_id = jobj.getInt("device_id");
            }
            generalTag = hostActivity.getGeneralTag();
            okHttpClient = new OkHttpClient();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches this remote's custom key list over HTTP. The request is enqueued, so the response
     * arrives on a client thread; the emitter forwards it and the Consumer runs on the main
     * thread, where toasts and the view hooks are allowed. A network failure or a null body shows
     * the fail toast. Because RxJava routes an exception thrown in the onNext Consumer to the
     * error Consumer, a malformed reply or key also ends in the fail toast.
     */
    private void getDevKeyWithDefine() {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<String> emitter) throws Exception {
                // URL is the shared define-file prefix with remote_id appended, so remote_id must
                // already be set by initData.
                Request request = new Request.Builder().url(SyroraInfo.getDefineFileWithAllKey + remote_id).build();
                okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body() != null ? response.body().string() : null;
                        emitter.onNext(result);
                    }
                });
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String value) throws Exception {
                        if (value == null) {
                            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.to_do_fail));
                            return;
                        }
                        LogUtil.i("-----------------------define k----------------------" + value);
                        JSONObject jobj = new JSONObject(value);
                        String keys = jobj.getString("keys");
                        // An empty keys value means no custom list: mark the device as
                        // learned-keys based and fall back to asking for the learned keys, whose
                        // answer comes back through the observer.
                        if ("".equals(keys)) {
                            isDefineDev = 1;
                            getDevKey();
                        } else {
                            // Example: keys "3,5,3" gives allKey [3,5,3] while keyAll gains only 3
                            // and 5.
                            isDefineDev = 2;
                            String[] dev_keys = keys.split(",");
                            allKey = new int[dev_keys.length];
                            int keyInt;
                            for (int j = 0; j < dev_keys.length; j++) {
                                keyInt = Integer.parseInt(dev_keys[j]);
                                if (!keyAll.contains(keyInt)) {
                                    keyAll.add(keyInt);
                                }
                                allKey[j] = keyInt;
                            }
                            // Subclasses get the deduplicated ids first and then the raw ordered
                            // array.
                            getAllKey(keyAll);
                            initUnLearnTheKey(allKey);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        ToastUtil.show(context, SyroraApplication.getStringResources(R.string.to_do_fail));
                    }
                });
    }

    /**
     * Sends the key query through the forward service using remote_id re-read from the extend JSON
     * and the device serial; nothing is returned here, and the reply-handling code for a key list
     * is the ORDER_IIR_QUERY_THE_ALL_KEY branch in addLook.
     */
    private void getDevKey() {
        try {
            JSONObject jobj = new JSONObject(devInfo.getiExtend());
            ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);
            forwardService.queryDeviceKey(jobj.getInt("remote_id"), devInfo.getiSn());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context must be a LinearLayoutActivity, or the cast throws; devInfo is taken from it
     * before initData because initData parses devInfo's extend string.
     */
    public IirDoLinearlayout(Context context, ChangeCard iChange, Boolean lauch) {
        super(context);
        this.hostActivity = (LinearLayoutActivity) context;
        this.iChange = iChange;
        this.context = context;
        this.lauch = lauch;
        devInfo = hostActivity.getDevInfo();
        initData();
    }

    /**
     * The left area closes the screen through onClick. The right edit button is shown and
     * clickable only in control mode, and when generalTag is 1 it is hidden again and its listener
     * is replaced with a no-op, which overrides the control-mode setup above.
     */
    @Override
    public void initTitle(HashMap<String, View> map) {
        map.get("layout_left_ll").setOnClickListener(this);
        ((TextView) map.get("layout_title")).setText(devInfo.getiName());

        LinearLayout right_ll = (LinearLayout) map.get("layout_right_ll");
        ImageView layout_right_add = (ImageView) map.get("layout_right_add");
        if (controlTag) {
            layout_right_add.setVisibility(View.VISIBLE);
            right_ll.setOnClickListener(this);
        } else
            layout_right_add.setVisibility(View.INVISIBLE);

        // The icon is set whatever the visibility chosen above.
        layout_right_add.setBackgroundResource(R.mipmap.dev_editor);
        if (generalTag == 1) {
            layout_right_add.setVisibility(View.INVISIBLE);
            right_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        // Done here rather than in the constructor so the view lookup happens once the title is
        // being set up.
        initView();
    }

    /**
     * Replaces keyAll and allKey with the ids from "all_key_info"; example: models with ids 4, 7,
     * 9 give allKey [4,7,9] and keyAll [4,7,9]. keyInfoArray is left as is and no subclass hook is
     * called, so the drawn keys are not refreshed here.
     */
    @Override
    public void onResult(HashMap<String, Object> map) {
        if (map == null)
            return;
        ArrayList<IirDevLearnTheKeyModel> data = (ArrayList<IirDevLearnTheKeyModel>) map.get("all_key_info");
        int keyLen = data.size();
        keyAll.clear(); // 清空，重新赋值
        allKey = new int[keyLen];
        for (int i = 0; i < keyLen; i++) {
            allKey[i] = data.get(i).getKeyId();
            keyAll.add(data.get(i).getKeyId());
        }
    }

    /**
     * Empty hook for subclasses, called with keyAll after each define-file or key-query reply.
     */
    protected void getAllKey(ArrayList<Integer> key) {
    }

    /**
     * Empty hook, called only after a key-query reply with the raw array of key objects.
     */
    protected void getKeyData(JSONArray key_arr) {
    }

    /**
     * Empty hook, called with allKey right after getAllKey.
     */
    protected void initUnLearnTheKey(int[] allKey) {
    }

    /**
     * Empty hook, called when the iir_learn_nu view is clicked.
     */
    protected void onTurnViewPager() {

    }

    /**
     * Vibrates for 100 ms, shows a loading dialog and forwards one IR command. The dialog interval
     * is 500 except for two key ranges: device_id 3 with key 15 to 24, or device_id 2 with key 16
     * to 25, use 1; example: key 20 on device_id 2 gives 1, key 15 on device_id 2 gives 500. Any
     * reply reaches the ORDER_FORWORD branch of addLook.
     */
    protected void toDoOrder(int tp, int tmpHumVal, int dst, int sw, int mute, int key, int m_flag, int rg) {
        VibrateTool.Vibrate((Activity) context, 100L);
        int interval = 500;
        if (device_id == 3) {
            if (key >= 15 && key < 25) {
                interval = 1;
            }
        } else if (device_id == 2) {
            if (key > 15 && key <= 25) {
                interval = 1;
            }
        }
        dialogLoading = new DialogLoading(context, interval);
        dialogLoading.showDialog();
        try {
            String cmdData = "";
            // m_flag 0 builds the command from keyFile with remote id 0, m_flag 1 from remote_id
            // with no file; any other m_flag leaves cmdData empty but still forwards it.
            if (m_flag == 0) { // 非定制
                cmdData = TogetherIirData.IirDevControl(device_id, tp, tmpHumVal, dst, sw, mute, key, m_flag, keyFile, 0, rg);
            } else if (m_flag == 1) { // 定制
                cmdData = TogetherIirData.IirDevControl(device_id, tp, tmpHumVal, dst, sw, mute, key, m_flag, "", remote_id, rg);
            }
            ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);
            JSONObject jsonObject = new JSONObject();
            // The IR device id goes along as a JSON side field next to the command.
            jsonObject.put("irDeviceId", devInfo.getiId());
            forwardService.forwardData(SyroraInfo.userNa, 3, SyroraInfo.userId,
                    SyroraInfo.homeId, devInfo.getiSn(), devInfo.getIrType(), jsonObject.toString(), cmdData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The observer is registered before the requests below so that their replies have a listener.
     * The HTTP key fetch runs only when lauch is set and the device is in remote mode, and the
     * plug-device query only in control mode.
     */
    @Override
    public void onStart() {
        super.onStart();
        addLook();
        if (lauch && tag == 1) {
            getDevKeyWithDefine();
        }
        if (controlTag) {
            getIrTelecontroller();
        }
    }

    /**
     * The reply lands in the ORDER_IIR_QUERY_THE_DEV branch of addLook, which refills keyFileData.
     */
    private void getIrTelecontroller() {
        IrplugService irplugService;
        irplugService = ServiceApi.getInstance().getService(IrplugService.class);
        try {
            irplugService.queryDeviceByIrPlugId(SyroraInfo.userId,
                    hostActivity.getDevInfo().getIrPlugId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh observer on each onStart and adds it to the shared DataLooked; onStop removes
     * the same instance. Every handler runs inside one try, so any JSON error just skips the rest
     * of that message.
     */
    private void addLook() {
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                try {
                    JSONObject jobj = new JSONObject(message.data);
                    if (jobj.getInt("cmd") == OrderTool.ORDER_FORWORD) {
                        // A reply with a top-level result is only checked for failure: 66 shows
                        // the offline toast and other non-zero codes are silent.
                        if (jobj.has("result")) {
                            if (OrderTool.getResult(jobj) != 0) {
                                if (OrderTool.getResult(jobj) == 66) {
                                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.dev_offline));
                                }
                            }
                        } else {
                            // Otherwise the real answer sits in a nested data JSON string; only
                            // device_control/control answers are checked, with no_mcode getting
                            // its own toast and any other non-success the generic failure toast.
                            JSONObject object = new JSONObject(jobj.getString("data"));
                            LogUtil.i("------------------------- return= " + object.getString("result"));
                            if (TogetherIirData.judgeDataTag(object, "device_control", "control")) {
                                if (!object.getString("result").equals("success")) {
                                    if (object.getString("result").equals("no_mcode")) {
                                        ToastUtil.show(context, SyroraApplication.getStringResources(R.string.no_key_file));
                                    } else {
                                        ToastUtil.show(context, SyroraApplication.getStringResources(R.string.dev_to_do_fail));
                                    }
                                }
                            }
                        }
                    } else if (OrderTool.getResult(jobj) == 0) {
                        // Key-list reply: keyAll gains new ids without being cleared, while
                        // keyInfoArray is rebuilt keeping the first entry per id. Example:
                        // [{key_id:5,keyName:"A"},{key_id:5}] gives one keyInfoArray entry 5 named
                        // "A" marked learned, and allKey [5,5].
                        if (jobj.getInt("cmd") == OrderTool.ORDER_IIR_QUERY_THE_ALL_KEY) {
                            JSONArray jarray = new JSONArray(jobj.getString("keys"));
                            keyInfoArray.clear();
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject jobj1 = jarray.getJSONObject(i);
                                int key = jobj1.getInt("key_id");
                                if (!keyAll.contains(key))
                                    keyAll.add(key);

                                IirDevLearnTheKeyModel keyModel = new IirDevLearnTheKeyModel();
                                boolean is = true;
                                for (IirDevLearnTheKeyModel itea : keyInfoArray) {
                                    if (itea.getKeyId() == key) {
                                        is = false;
                                        break;
                                    }
                                }
                                if (is) {
                                    keyModel.setKeyId(key);
                                    if (jobj1.has("keyName"))
                                        keyModel.setKeyName(jobj1.getString("keyName"));
                                    keyModel.setHaveLearn(true);
                                    keyInfoArray.add(keyModel);
                                }
                            }

                            // The same keys string is parsed again so allKey keeps every entry in
                            // order, repeats included.
                            JSONArray jsons = new JSONArray(jobj.getString("keys"));
                            allKey = new int[jsons.length()];
                            for (int i = 0; i < jsons.length(); i++) {
                                JSONObject object = jsons.getJSONObject(i);
                                allKey[i] = object.getInt("key_id");
                            }

                            // Hook order is deduplicated ids, the raw id array, then the JSON
                            // objects.
                            getAllKey(keyAll);
                            initUnLearnTheKey(allKey);
                            getKeyData(jarray);
                        } else if (5567 == jobj
                                .getInt("cmd")) {
                            GeneralDevCache g = new GeneralDevCache(aCache);
                            g.generalDevCache(devInfo, 1);
                            Intent generalIntent = new Intent();
                            generalIntent.setAction(GeneralFragment.GENERAL_EDITOR);
                            context.sendBroadcast(generalIntent); // 更新界面

                            ForwardService forwardService;
                            forwardService = ServiceApi.getInstance().getService(ForwardService.class);
                            JSONObject jobjs = new JSONObject(devInfo.getiExtend());
                            String orderData = "";
                            // Read again from the JSON rather than the field, and shadows it
                            // inside this branch.
                            int device_id = jobjs.getInt("device_id");
                            if (jobjs.has("remote_id")) {
                                // In remote mode the learned keys in allKey are sent for removal;
                                // if allKey was never filled, orderData stays empty but is still
                                // forwarded.
                                if (allKey != null) {
                                    orderData = TogetherIirData.iirLearnDelTheKey(
                                            jobjs.getInt("remote_id"), allKey);
                                }
                            } else {
                                // When more than one matching device shares the key file, the
                                // screen closes without sending the key-file delete order.
                                if (keyFileData.size() > 1) {
                                    hostActivity.finish();
                                    return;
                                }
                                orderData = TogetherIirData.iirDevDelete(device_id,
                                        jobjs.getString("m_keyfile"));
                            }
                            forwardService.forwardData(SyroraInfo.userNa, 3,
                                    SyroraInfo.userId, SyroraInfo.homeId, devInfo
                                            .getiSn(), devInfo.getIrType(), orderData);
                            hostActivity.finish();
                        } else if (jobj.getInt("cmd") == OrderTool.ORDER_IIR_QUERY_THE_DEV) {
                            // Rebuilt from scratch on every reply so stale devices drop out; only
                            // devices whose extend m_keyfile equals this screen's keyFile are
                            // kept.
                            keyFileData.clear();
                            JSONArray arrray = new JSONArray(jobj.getString("devices"));
                            for (int i = 0; i < arrray.length(); i++) { // 统计共用同一按键文件的设备
                                JSONObject job = arrray.getJSONObject(i);
                                String extend = job.getString("irDeviceExtend");
                                JSONObject extendObj = new JSONObject(extend);
                                String keyfile = extendObj.getString("m_keyfile");
                                if (keyfile.equals(keyFile)) {
                                    DeviceInfoModel devModel = new DeviceInfoModel();
                                    devModel.setiId(job.getInt("irDeviceId"));
                                    devModel.setiName(job.getString("irDeviceName"));
                                    devModel.setiType(job.getInt("irDeviceType"));
                                    devModel.setiExtend(job.getString("irDeviceExtend"));
                                    devModel.setiSn(job.getString("iSn"));
                                    keyFileData.add(devModel);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The four order and source-id pairs are added to the observer before it joins DataLooked.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_IIR_QUERY_THE_ALL_KEY, OrderTool.ID_FORWORD));
        iLook.addOrder(new OrderModel(OrderTool.ORDER_IIR_DEV_DELETE, OrderTool.ID_IRPLUG));
        iLook.addOrder(new OrderModel(OrderTool.ORDER_FORWORD, OrderTool.ID_FORWORD));
        iLook.addOrder(new OrderModel(OrderTool.ORDER_IIR_QUERY_THE_DEV, OrderTool.ID_IRPLUG));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    /**
     * Removes the observer added in onStart, so after stop no reply updates this layout; onStart
     * and onStop must stay paired or observers pile up.
     */
    @Override
    public void onStop() {
        super.onStop();
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    /**
     * Dispatches on view id. The editor dialog's buttons reuse this listener, so the editor
     * branches depend on dialog having been created by the right-button click first.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_left_ll) {
            hostActivity.finish();
        } else if (v.getId() == R.id.layout_right_ll) { // 编辑
            dialog = new NavigationDialog(context, R.layout.iir_dev_editor) {
                @Override
                protected void initView(NavigationDialog dialog) {
                    TextView tv_editro_dev1 = dialog.findViewById(R.id.dev_iir_editor_with_editor_dev1);
                    TextView tv_editro_dev2 = dialog.findViewById(R.id.dev_iir_editor_with_editor_dev2);
                    TextView tv_del_dev = dialog.findViewById(R.id.dev_iir_editor_with_del_dev);
                    // The key re-learn option is hidden in key-file mode and for custom key lists.
                    if (tag == 0 || isDefineDev == 2) {
                        tv_editro_dev2.setVisibility(View.GONE);
                    }
                    tv_editro_dev1.setOnClickListener(IirDoLinearlayout.this);
                    tv_editro_dev2.setOnClickListener(IirDoLinearlayout.this);
                    tv_del_dev.setOnClickListener(IirDoLinearlayout.this);
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else if (v.getId() == R.id.dev_iir_editor_with_editor_dev1) {
            dialog.dismiss();
            HashMap<String, Object> map = new HashMap<String, Object>();
            // view_tag 3 is what the existing note calls the device edit function; the editor
            // layout then replaces this one in iChange.
            map.put("view_tag", 3); // 设备编辑-编辑功能
            DevIirEditorWithIirRNLinearLayout devIirLL = new DevIirEditorWithIirRNLinearLayout(context, iChange, map);
            iChange.changeInLayout(devIirLL);
        } else if (v.getId() == R.id.dev_iir_editor_with_editor_dev2) {
            // Only remote mode opens the re-learn screen; the dialog is dismissed unless reading
            // the JSON throws first.
            try {
                JSONObject jobj = new JSONObject(devInfo.getiExtend());
                if (jobj.has("remote_id"))
                    iirLearnPro(jobj.getInt("device_id"), jobj.getInt("remote_id"));
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.dev_iir_editor_with_del_dev) {
            dialog.dismiss();
            IrplugService irplugService;
            irplugService = ServiceApi.getInstance().getService(IrplugService.class);
            try {
                // An id of 0 sends no delete request.
                if (devInfo.getiId() == 0)
                    return;
                JSONObject jobj = new JSONObject(devInfo.getiExtend());
                jobj.getInt("device_id"); // 缺少device_id时不删除
                // Remote mode sends the serial and remote_id; key-file mode sends an empty serial
                // and 0.
                if (jobj.has("remote_id")) {
                    irplugService.irDeviceDelete(SyroraInfo.userId,
                            devInfo.getiId(), devInfo.getiType(), devInfo.getiSn(), jobj.getInt("remote_id"));
                } else {
                    irplugService.irDeviceDelete(SyroraInfo.userId, devInfo.getiId(), devInfo.getiType(),
                            "", 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.iir_learn_nu) {
            onTurnViewPager();
        } else
            onEvent(v);
    }

    /**
     * Opens the key-learning screen that matches device_id, passing remote_id, device_id and
     * again_learn_keyinfo. device_id 1 passes the raw allKey ids; 2, 3, 6, 7, 9 and 4 first
     * translate each allKey id through that type's ToThree map; 65535 copies keyInfoArray so
     * learned names survive. With allKey null the list is empty, and any other device_id opens
     * nothing.
     */
    private void iirLearnPro(int device_id, int remote_id) {
        // 点击编辑进入按键编辑
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("remote_id", remote_id);
        map.put("device_id", device_id);
        ArrayList<IirDevLearnTheKeyModel> all_key = new ArrayList<IirDevLearnTheKeyModel>();
        if (device_id == 1) {
            if (allKey != null) {
                for (int i = 0; i < allKey.length; i++) {
                    IirDevLearnTheKeyModel datas = new IirDevLearnTheKeyModel();
                    datas.setKeyId(allKey[i]);
                    all_key.add(datas);
                }
            }
            map.put("again_learn_keyinfo", all_key);
            IirLearnKeyToAirLinearlayout airLL = new IirLearnKeyToAirLinearlayout(context, iChange, map);
            iChange.changeInLayout(airLL);
        } else if (device_id == 2) {
            if (allKey != null) {
                for (int i = 0; i < allKey.length; i++) {
                    IirDevLearnTheKeyModel datas = new IirDevLearnTheKeyModel();
                    datas.setKeyId(GeneralIirTypeInThree.irTvKeyValueLinkToThree.get(allKey[i]));
                    all_key.add(datas);
                }
            }
            map.put("again_learn_keyinfo", all_key);
            IirLearnKeyToTvLinearlayout tvLL = new IirLearnKeyToTvLinearlayout(context, iChange, map);
            iChange.changeInLayout(tvLL);
        } else if (device_id == 3) {
            if (allKey != null) {
                for (int i = 0; i < allKey.length; i++) {
                    IirDevLearnTheKeyModel datas = new IirDevLearnTheKeyModel();
                    datas.setKeyId(GeneralIirTypeInThree.iirJingdingheKeyValueLinkToThree.get(allKey[i]));
                    all_key.add(datas);
                }
            }
            map.put("again_learn_keyinfo", all_key);
            IirLearnKeyToJidingheLinearlayout jdhLL = new IirLearnKeyToJidingheLinearlayout(context, iChange, map);
            iChange.changeInLayout(jdhLL);
        } else if (device_id == 6) {
            if (allKey != null) {
                for (int i = 0; i < allKey.length; i++) {
                    IirDevLearnTheKeyModel datas = new IirDevLearnTheKeyModel();
                    datas.setKeyId(GeneralIirTypeInThree.iirAclKeyValueLinkToThree.get(allKey[i]));
                    all_key.add(datas);
                }
            }
            map.put("again_learn_keyinfo", all_key);
            IirLearnKeyToAclLinearlayout asxLL = new IirLearnKeyToAclLinearlayout(context, iChange, map);
            iChange.changeInLayout(asxLL);
        } else if (device_id == 7) {
            if (allKey != null) {
                for (int i = 0; i < allKey.length; i++) {
                    IirDevLearnTheKeyModel datas = new IirDevLearnTheKeyModel();
                    datas.setKeyId(GeneralIirTypeInThree.iirIptvKeyValueLinkToThree.get(allKey[i]));
                    all_key.add(datas);
                }
            }
            map.put("again_learn_keyinfo", all_key);
            IirLearnKeyToIptvLinearlayout iptvLL = new IirLearnKeyToIptvLinearlayout(context, iChange, map);
            iChange.changeInLayout(iptvLL);
        } else if (device_id == 9) {
            if (allKey != null) {
                for (int i = 0; i < allKey.length; i++) {
                    IirDevLearnTheKeyModel datas = new IirDevLearnTheKeyModel();
                    datas.setKeyId(GeneralIirTypeInThree.iirAudKeyValueLinkToThree.get(allKey[i]));
                    all_key.add(datas);
                }
            }
            map.put("again_learn_keyinfo", all_key);
            IirLearnKeyToAudLinearlayout audLL = new IirLearnKeyToAudLinearlayout(context, iChange, map);
            iChange.changeInLayout(audLL);
        } else if (device_id == 4) {
            if (allKey != null) {
                for (int i = 0; i < allKey.length; i++) {
                    IirDevLearnTheKeyModel datas = new IirDevLearnTheKeyModel();
                    datas.setKeyId(GeneralIirTypeInThree.iirDvdKeyValueLinkToThree.get(allKey[i]));
                    all_key.add(datas);
                }
            }
            map.put("again_learn_keyinfo", all_key);
            IirLearnKeyToDvdLinearlayout dvdLL = new IirLearnKeyToDvdLinearlayout(context, iChange, map);
            iChange.changeInLayout(dvdLL);
        } else if (device_id == 65535) {
            all_key.addAll(keyInfoArray);
            map.put("again_learn_keyinfo", all_key);
            IirLearnKeyToDIYLinearlayout diyLL = new IirLearnKeyToDIYLinearlayout(context, iChange, map);
            iChange.changeInLayout(diyLL);
        }
    }

    /**
     * 电视、空调、白色物品控制事件抽取
     */
    protected void onEvent(View v) {
        try {
            int mKeyFileTag = 0;
            if (devInfo.getiExtend() == null)
                return;
            JSONObject jobj = new JSONObject(devInfo.getiExtend());
            // The mode is recomputed from the JSON here instead of reading tag.
            if (jobj.has("m_keyfile")) {
                mKeyFileTag = 0;
            } else {
                mKeyFileTag = 1;
            }
            // The view tag is this screen's key id; device_id 2, 3, 6, 7, 9 and 4 translate it
            // through their own link map, 65535 uses it unchanged and every other type, 1
            // included, gets key 0.
            int viewKey = (Integer) v.getTag();
            int key;
            if (device_id == 2) {
                key = GeneralIirTypeInThree.irTvKeyValueLink.get(viewKey);
            } else if (device_id == 3) {
                key = GeneralIirTypeInThree.iirJingdingheKeyValueLink.get(viewKey);
            } else if (device_id == 6) {
                key = GeneralIirTypeInThree.iirAclKeyValueLink.get(viewKey);
            } else if (device_id == 7) {
                key = GeneralIirTypeInThree.iirIptvKeyValueLink.get(viewKey);
            } else if (device_id == 9) {
                key = GeneralIirTypeInThree.iirAudKeyValueLink.get(viewKey);
            } else if (device_id == 4) {
                key = GeneralIirTypeInThree.iirDvdKeyValueLink.get(viewKey);
            } else if (device_id == 65535) {
                key = viewKey;
            } else {
                key = 0;
            }
            LogUtil.i("happy", "controlTag:" + controlTag);
            // Scene mode: builds a SceneAction with the device fields and an ActionContent keyed
            // either by device_id and m_keyfile, or in remote mode by remote_id and device_id when
            // the key has been learned.
            if (controlTag == false) { //不直接控制，只选择控制按钮，用于场景的遥控器界面
                LogUtil.i("happy", "device name:" + devInfo.getiName());
                reqSceneAction = new ReqSceneInfoModel.SceneAction();
                reqSceneAction.setiName(devInfo.getiName());
                reqSceneAction.setDeviceId(devInfo.getiId());
                reqSceneAction.setRemoteType(devInfo.getiType());
                reqSceneAction.setSn(devInfo.getiSn());
                reqSceneAction.setDeviceType(devInfo.getIrType());
                reqSceneAction.setiExtend(devInfo.getiExtend());
                reqActionContent = new ReqSceneInfoModel.SceneAction.ActionContent();
                if (mKeyFileTag == 0) {
                    reqActionContent.setDevice_id(jobj.getInt("device_id"));
                    reqActionContent.setM_keyfile(jobj.getString("m_keyfile"));
                } else {
                    if (keyAll.contains(new Integer(key))) {
                        reqActionContent.setRemote_id(jobj.getInt("remote_id"));
                        reqActionContent.setDevice_id(jobj.getInt("device_id"));
                    } else {
                        // In remote mode an unknown key shows the unlearned or the
                        // unused-custom-key toast and nothing is returned; with isDefineDev 0 no
                        // toast appears.
                        if (isDefineDev == 1) {
                            ToastUtil.show(context, SyroraApplication.getStringResources(context, R.string.iir_key_unlearn));
                        } else if (isDefineDev == 2) {
                            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.iir_define_key_with_unuser));
                        }
                        return;
                    }
                }
                // ckey holds the translated key and keyId the raw view tag.
                reqActionContent.setCkey(key);
                reqActionContent.setKeyId(viewKey);
                // The name comes from the last keyInfoArray entry whose id matches the raw view
                // tag, not the translated key.
                for (IirDevLearnTheKeyModel model : keyInfoArray) {
                    if (model.getKeyId() == viewKey && model.getKeyName() != null) {
                        reqActionContent.setKeyName(model.getKeyName());
                    }
                }
                reqSceneAction.setActionContent(reqActionContent);
                Intent mintent = new Intent();
                mintent.putExtra("remote_control_result", reqSceneAction);
                // Returns the action with result code 1003 and closes the screen.
                hostActivity.setResult(1003, mintent);
                ((LinearLayoutActivity) context).finish();
            } else {
                if (mKeyFileTag == 0) {
                    toDoOrder(0, 0, 0, 0, 0, key, mKeyFileTag, TogetherIirData.IIR_TP_OTHER);
                } else {
                    if (keyAll.contains(new Integer(key))) {
                        toDoOrder(0, 0, 0, 0, 0, key, mKeyFileTag, TogetherIirData.IIR_TP_OTHER);
                    } else {
                        if (isDefineDev == 1) {
                            ToastUtil.show(context, SyroraApplication.getStringResources(context, R.string.iir_key_unlearn));
                        } else if (isDefineDev == 2) {
                            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.iir_define_key_with_unuser));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
