/*
 * Builds the control card for an infrared plug device. It shows the plug's temperature and
 * humidity, lists its paired remote controllers in rows of three, and opens link, learn and search
 * pages from its buttons. The constructor inflates and binds the views, then starts a firmware
 * version check over HTTP that may open an upgrade dialog. Each onStart registers a DataLook
 * observer before sending the environment and device-list queries, so replies arriving through
 * respondAndUpdata can refresh the fields and views; onStop unregisters it. The devOnLine flag is
 * set from forward-command result codes and decides whether the three action buttons open their
 * pages.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.ForwardService;
import com.syrora.service.IrplugService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.Tool.dialog.NavigationDialog;
import com.valvito.threeinone.activity.BaseActivity;
import com.valvito.threeinone.activity.control.IirControlActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.DeviceIirTelecontrollerInfoModel;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.GeneralWidgetModel;
import com.valvito.threeinone.model.OrderModel;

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
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IirControlLinearLayout extends ILinearLayout implements View.OnClickListener {

    /**
     * The hosting activity, taken by casting the constructor's context, so this card can only be
     * built inside an IirControlActivity. The current device model is read from it throughout.
     */
    protected IirControlActivity a;
    protected Context context;
    private TextView iir_tp_tv, iir_hy_tv, iir_dev;
    private LinearLayout iir_telecontroller, iir_telecontroller_ll;
    /**
     * hy and tp hold the last reported humidity and whole-degree temperature, and survive across
     * stop and start. telecontrollerLight is a 0/1 toggle for whether the controller list is
     * expanded.
     */
    private int hy, tp, telecontrollerLight = 0;
    private DataLook iLook;
    private ArrayList<DeviceInfoModel> devData = new ArrayList<>();
    private ImageView search, link, learn;
    /**
     * Starts true, so the action buttons work before any forward reply arrives. Result code 66
     * sets it false and result 0 sets it back to true.
     */
    protected boolean devOnLine = true;
    private Gson gson = new Gson();
    private OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Created on the thread that builds the view, normally the main thread, so the delayed
     * upgrade-finish runnable updates the dialog views there.
     */
    private Handler handler = new Handler();
    private ImageView dialog_return, dialog_load;
    private LinearLayout dialog_ll;
    private TextView dialog_word1, dialog_word2, dialog_word3, dialog_ok;
    private NavigationDialog dialog;
    private ArrayList<GeneralWidgetModel> generalData;
    private GeneralWidgetModel general;
    private ArrayList<DeviceInfoModel> devGeneralData;
    private ArrayList<DeviceIirTelecontrollerInfoModel> dataTelecontroller;

    public IirControlLinearLayout(Context context, ChangeCard iChange) {
        super(context);
        a = (IirControlActivity) context;
        this.context = context;
        super.iChange = iChange;
        // The layout must be inflated before initView looks up its children. The version check
        // starts at construction, not on each onStart.
        initLayoutView();
        initView();
        updateIir();
    }

    @Override
    public void initTitle(HashMap<String, View> titleBody) {
        // The back button and the edit button both route through this class's onClick, which
        // switches on their ids.
        titleBody.get("layout_left_ll").setOnClickListener(this);
        ((TextView) titleBody.get("layout_title")).setText(a.getDevInfo().getiName());

        LinearLayout right = (LinearLayout) titleBody.get("layout_right_ll");
        ImageView iv = (ImageView) titleBody.get("layout_right_add");
        iv.setVisibility(View.VISIBLE);
        iv.setBackgroundResource(R.mipmap.dev_editor);
        right.setOnClickListener(this);

        // With general tag 1 the edit icon is hidden, and the click listener set just above is
        // replaced by one that does nothing, so the right area stops reacting.
        if (a.getGeneralTag() == 1) {
            iv.setVisibility(View.INVISIBLE);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

    /**
     * Protected so a subclass can inflate a different card layout that keeps the same view ids.
     */
    protected void initLayoutView() {
        LayoutInflater.from(context).inflate(R.layout.card_iir_control, this, true);
    }

    private void initView() {
        iir_tp_tv = getView(R.id.iir_tp_tv);
        iir_hy_tv = getView(R.id.iir_hy_tv);
        iir_dev = getView(R.id.iir_dev);
        // The two-argument getView also registers this class as the click listener, which is how
        // these views reach onClick.
        iir_telecontroller = getView(R.id.iir_telecontroller, this);
        iir_telecontroller_ll = getView(R.id.iir_telecontroller_ll, this);

        search = getView(R.id.iir_search, this);
        link = getView(R.id.iir_link, this);
        learn = getView(R.id.iir_learn, this);
    }

    protected void initData() {
        // Sends the environment-data request through the forward service for this plug's serial
        // and IR type. The reply comes back asynchronously as an ORDER_FORWORD message handled in
        // addLook.
        ForwardService f = ServiceApi.getInstance().getService(ForwardService.class);
        try {
            f.forwardData(SyroraInfo.userNa, 3, SyroraInfo.userId, SyroraInfo.homeId, a.getDevInfo().getiSn(), a.getDevInfo().getIrType(), TogetherIirData.iirEnvorData());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //查询遥控器列表
        IrplugService deviceService = ServiceApi.getInstance().getService(IrplugService.class);
        try {
            // Asks for the controllers bound to this plug by its id. The reply arrives as
            // ORDER_IIR_QUERY_THE_DEV and rebuilds the controller list.
            deviceService.queryDeviceByIrPlugId(SyroraInfo.userId, a.getDevInfo().getiId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observer must be registered before initData sends its queries, so that replies to
        // those requests have a listener.
        addLook();
        initData();
        // Restores the last known readings after a restart. While both values are still 0, the
        // text views keep their layout defaults.
        if (hy != 0 || tp != 0) {
            iir_tp_tv.setText(tp + "");
            iir_hy_tv.setText(hy + "");
        }
    }

    private void addLook() {
        // A new observer is built on every onStart. The earlier one was removed in onStop, so only
        // one stays registered at a time.
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                JSONObject result;
                DeviceInfoModel model;
                try {
                    final JSONObject jsonObject = new JSONObject(message.data);
                    // Forward replies come in two shapes. One has a top-level result code that
                    // reports command status; the other carries a data string holding the device's
                    // own report.
                    if (jsonObject.getInt("cmd") == OrderTool.ORDER_FORWORD) {
                        if (jsonObject.has("result")) {
                            if (OrderTool.getResult(jsonObject) != 0) {
                                // 66 marks the device offline, and 67 means it was deleted. For 67
                                // the device is first dropped from the cached widget list, then
                                // the activity closes. Any other non-zero code only shows a
                                // generic failure toast.
                                if (OrderTool.getResult(jsonObject) == 66) {
                                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.dev_offline));
                                    devOnLine = false;
                                } else if (OrderTool.getResult(jsonObject) == 67) {
                                    generalDevCache(a.getDevInfo());
                                    ((BaseActivity) context).finish();
                                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.dev_del));
                                } else {
                                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.to_do_fail));
                                }
                            } else {
                                devOnLine = true;
                            }
                        } else {
                            // The data field is itself a JSON string and needs a second parse.
                            // Only successful device_control replies of type query or report
                            // update the readings.
                            result = new JSONObject(jsonObject.getString("data"));
                            if (result.getString("result").equals("success")) {
                                if (TogetherIirData.judgeDataTag(result, "device_control", "query") || TogetherIirData.judgeDataTag(result, "device_control", "report")) {
                                    JSONObject jsonObject1 = new JSONObject(result.getString("dev_state"));
                                    String temp = (String) jsonObject1.get("temperature");
                                    hy = (int) jsonObject1.get("humidity");
                                    // The temperature arrives as a string and is floored. For
                                    // example, "23.7" gives 23 and "-3.2" gives -4. Humidity is
                                    // read as an integer value.
                                    tp = (int) Math.floor(Float.valueOf(temp));
                                    iir_tp_tv.setText(tp + "");
                                    iir_hy_tv.setText(hy + "");
                                }
                            }
                        }
                    } else if (jsonObject.getInt("cmd") == OrderTool.ORDER_IIR_QUERY_THE_DEV) {
                        model = a.getDevInfo();
                        // The room id and name are written into the activity's shared device
                        // model, so other pages reading that model see the update.
                        model.setRoomId(jsonObject.getInt("roomId"));
                        model.setRoomName(jsonObject.getString("roomName"));
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("devices"));
                        // The list is cleared and refilled with each reply, so repeated queries
                        // replace the controllers instead of adding duplicates.
                        devData.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            DeviceInfoModel deviceInfoModel = new DeviceInfoModel();
                            deviceInfoModel.setiId(jsonObject1.getInt("irDeviceId"));
                            deviceInfoModel.setiName(jsonObject1.getString("irDeviceName"));
                            deviceInfoModel.setiType(jsonObject1.getInt("irDeviceType"));
                            deviceInfoModel.setiExtend(jsonObject1.getString("irDeviceExtend"));
                            deviceInfoModel.setiSn(jsonObject1.getString("iSn"));
                            devData.add(deviceInfoModel);
                        }
                        int size = devData.size();
                        addTelecontrollerLinearLayout(size);
                        iir_dev.setText(size + "");
                    } else if (jsonObject.getInt("cmd") == OrderTool.ORDER_QUERY_DETAIL) {
                        JSONObject deviceInfo = new JSONObject(jsonObject.getString("deviceInfo"));
                        // Gson maps the deviceInfo object onto a DeviceInfoModel, which is then
                        // handed to the getDevDetail hook.
                        DeviceInfoModel deviceInfoModel = gson.fromJson(deviceInfo.toString(), DeviceInfoModel.class);
                        getDevDetail(deviceInfoModel);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Each OrderModel pairs a command with a channel id. The observer reacts only to these
        // three commands: forward replies, the plug's device list, and device detail.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_FORWORD, OrderTool.ID_FORWORD));
        iLook.addOrder(new OrderModel(OrderTool.ORDER_IIR_QUERY_THE_DEV, OrderTool.ID_IRPLUG));
        iLook.addOrder(new OrderModel(OrderTool.ORDER_QUERY_DETAIL, OrderTool.ID_FORWORD));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the observer on stop keeps replies from reaching a card that is no longer
        // shown. It is added again in the next onStart.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    private void addTelecontrollerLinearLayout(int size) {
        // Clears the earlier rows first, so each device-list reply redraws from scratch. With size
        // 0 the area is left empty.
        iir_telecontroller_ll.removeAllViews();
        LinearLayout linearLayout;
        TextView tv;
        // heng is the row count, rounded up. For example, with 7 controllers heng is 3: two full
        // rows hold indices 0 to 5, and a third row holds index 6.
        int heng = size % 3 == 0 ? size / 3 : (size / 3 + 1);
        for (int i = 0; i < (size / 3); i++) {
            linearLayout = getTelecontrollerTvLl(i);
            for (int j = 0; j < 3; j++) {
                tv = getTelecontrollerTv(j);
                tv.setText(devData.get(i * 3 + j).getiName());
                tv.setMaxLines(1);
                tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                linearLayout.addView(tv);
            }
            iir_telecontroller_ll.addView(linearLayout);
        }
        // The remainder row takes index heng - 1 so it gets the same top margin as the rows above
        // it. Its names start at (size / 3) * 3.
        if (size % 3 != 0) {
            linearLayout = getTelecontrollerTvLl(heng - 1);
            for (int i = 0; i < (size % 3); i++) {
                tv = getTelecontrollerTv(i);
                tv.setText(devData.get((size / 3) * 3 + i).getiName());
                tv.setMaxLines(1);
                tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                linearLayout.addView(tv);
            }
            iir_telecontroller_ll.addView(linearLayout);
        }
    }

    private LinearLayout getTelecontrollerTvLl(int j) {
        LinearLayout linearLayout_ll = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams_ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only rows after the first get a top margin, so the first row sits flush with the list's
        // top.
        if (j != 0) {
            layoutParams_ll.setMargins(0, (int) getResources().getDimension(R.dimen.y25), 0, 0);
        }
        linearLayout_ll.setLayoutParams(layoutParams_ll);
        linearLayout_ll.setPadding((int) getResources().getDimension(R.dimen.x50), 0, (int) getResources().getDimension(R.dimen.x30), 0);
        return linearLayout_ll;
    }

    private TextView getTelecontrollerTv(int j) {
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams layoutParams_tv = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.x190), (int) getResources().getDimension(R.dimen.y75));
        // Only the second and third cells in a row get a left gap. The placeholder text set below
        // is always replaced by the caller with a controller name.
        if (j != 0) {
            layoutParams_tv.setMargins((int) getResources().getDimension(R.dimen.x10), 0, 0, 0);
        }
        tv.setLayoutParams(layoutParams_tv);
        tv.setText("^_^");
        // The dimension is in pixels, but setTextSize expects sp by default, so it is converted
        // first.
        tv.setTextSize(GeneralTool.px2sp(context, getResources().getDimension(R.dimen.ft_word)));
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(R.drawable.iir_telecontroller_draw);
        return tv;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_left_ll:
                a.finish();
                break;
            case R.id.layout_right_ll:
                DevIirEditorLinearlayout re = new DevIirEditorLinearlayout(context, iChange);
                iChange.changeInLayout(re);
                break;
            // Each click flips the toggle, swapping the button background between its lit and
            // plain drawables and showing or hiding the controller rows.
            case R.id.iir_telecontroller:
                if (telecontrollerLight == 0) {
                    telecontrollerLight = 1;
                    iir_telecontroller.setBackgroundResource(R.drawable.iir_control_telecontroller_with_tv_light);
                    iir_telecontroller_ll.setVisibility(View.VISIBLE);
                } else {
                    telecontrollerLight = 0;
                    iir_telecontroller.setBackgroundResource(R.drawable.iir_control_telecontroller_with_tv);
                    iir_telecontroller_ll.setVisibility(View.GONE);
                }
                break;
            // The learn, link and search buttons open the same wait page and differ only by
            // view_tag: 2 for learn, 1 for link, 3 for search. While the device is marked offline
            // they only show a toast.
            case R.id.iir_learn:
                if (!devOnLine) {
                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.dev_offline));
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("view_tag", 2);
                    IirLinkWaitLinearlayout pageMsg = new IirLinkWaitLinearlayout(context, iChange, map);
                    iChange.changeInLayout(pageMsg);
                }
                break;
            case R.id.iir_link:
                if (!devOnLine) {
                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.dev_offline));
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("view_tag", 1);
                    IirLinkWaitLinearlayout pageMsg = new IirLinkWaitLinearlayout(context, iChange, map);
                    iChange.changeInLayout(pageMsg);
                }
                break;
            case R.id.iir_search:
                if (!devOnLine) {
                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.dev_offline));
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("view_tag", 3);
                    IirLinkWaitLinearlayout pageMsg = new IirLinkWaitLinearlayout(context, iChange, map);
                    iChange.changeInLayout(pageMsg);
                }
                break;
        }
    }

    @Override
    public void rightListern() {
        DevIirEditorLinearlayout re = new DevIirEditorLinearlayout(context, iChange);
        re.setTag("DevIirEditorLinearlayout");
        iChange.changeInLayout(re);
    }

    private void generalDevCache(DeviceInfoModel model) {
        // Loads the cached widget list for all users and homes. If no list is cached, it starts an
        // empty one.
        generalData = (ArrayList<GeneralWidgetModel>) aCache.getAsObject("general");
        if (generalData == null) {
            generalData = new ArrayList<>();
        } else {
            // Picks the entry for the current user and home. If several match, the last one wins.
            for (GeneralWidgetModel m : generalData) {
                if (m.getUserId() == SyroraInfo.userId && m.getHomeId() == SyroraInfo.homeId) {
                    general = m;
                }
            }
        }
        if (general == null) {
            general = new GeneralWidgetModel();
        }
        devGeneralData = general.getDeviceInfoModel();
        if (devGeneralData == null) {
            devGeneralData = new ArrayList<>();
        }
        // Iir and IirPower devices are matched by serial number, and other types by device id.
        // Every matching entry is removed. Each branch calls it.next() exactly once per pass, so
        // each element is visited once.
        for (Iterator<DeviceInfoModel> it = devGeneralData.iterator(); it.hasNext(); ) {
            if (model.getiType() == NWDevType.Iir.getTypeValue() || model.getiType() == NWDevType.IirPower.getTypeValue()) {
                DeviceInfoModel d = it.next();
                if (d.getiSn().equals(model.getiSn())) {
                    it.remove();
                }
            } else {
                DeviceInfoModel d = it.next();
                if (d.getiId() == model.getiId()) {
                    it.remove();
                }
            }
        }
        general.setDeviceInfoModel(devGeneralData);
        // Drops every stored entry for this user and home, then adds back the one updated entry.
        // This leaves at most one entry per user and home before the list is written back to the
        // cache.
        for (Iterator<GeneralWidgetModel> it = generalData.iterator(); it.hasNext(); ) {
            GeneralWidgetModel m = it.next();
            if (m.getHomeId() == SyroraInfo.homeId && m.getUserId() == SyroraInfo.userId) {
                it.remove();
            }
        }
        general.setHomeId(SyroraInfo.homeId);
        general.setUserId(SyroraInfo.userId);
        generalData.add(general);
        aCache.put("general", generalData);
    }

    /**
     * The base card does nothing with device detail replies; a subclass can override this to act
     * on them.
     */
    protected void getDevDetail(DeviceInfoModel model) {

    }

    private void updateIir() {
        String urlValTp = "";
        // Picks the URL segment by device type: Lite and no-environment plugs use "irplugLite",
        // and full plugs use "irplug". Any other type leaves it empty.
        if (a.getDevInfo().getiType() == NWDevType.IirPowerLite.getTypeValue() || a.getDevInfo().getiType() == NWDevType.IirNoEnvir.getTypeValue()) {
            urlValTp = "irplugLite";
        } else if (a.getDevInfo().getiType() == NWDevType.IirPower.getTypeValue() || a.getDevInfo().getiType() == NWDevType.Iir.getTypeValue()) {
            urlValTp = "irplug";
        }
        final String urlVal = urlValTp;
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<String> emitter) throws Exception {
                Request request = new Request.Builder().url(DevIirEditorLinearlayout.iirVerUrl + urlVal + DevIirEditorLinearlayout.iirVerUrl1).build();
                // OkHttp runs the request on its own thread. The result is passed into the
                // emitter, and the subscriber receives it on the main thread through observeOn.
                okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        emitter.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String s = response.body() != null ? response.body().string() : null;
                        emitter.onNext(s);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // If the response has no body, nothing happens and no dialog is shown.
                if (s == null) {
                    return;
                }
                LogUtil.i("-------------------------------v return= " + s);
                JSONObject jsonObject = new JSONObject(s);
                JSONObject jsonObject1 = new JSONObject(jsonObject.getString("product"));
                String downUrl = jsonObject1.getString("path");
                String currentApi = jsonObject1.getString("version");
                String currentDev = a.getDevInfo().getiVersion();
                // Versions are compared as integers after the dots are removed. For example,
                // device "1.0.5" becomes 105 and server "1.0.6" becomes 106, so 105 < 106 opens
                // the upgrade dialog.
                int api = Integer.parseInt(currentApi.replace(".", ""));
                int dev = Integer.parseInt(currentDev.replace(".", ""));
                if (dev < api) {
                    showUpdateDialog(currentApi, downUrl);
                }
            }
        }, new Consumer<Throwable>() {
            // Network failures reach this empty handler, so a failed check shows nothing to the
            // user.
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    private void showUpdateDialog(final String httpVer, final String path) {
        new NavigationDialog(context, R.layout.dev_iir_upgrade_with_dialog) {
            @Override
            protected void initView(final NavigationDialog dialog) {
                dialog_ll = dialog.findViewById(R.id.dev_iir_upgrade_with_dialog_ll);
                dialog_return = dialog.findViewById(R.id.dev_iir_editor_with_return);
                dialog_word1 = dialog.findViewById(R.id.iir_dev_updata_with_dialog_word1);
                dialog_word2 = dialog.findViewById(R.id.iir_dev_updata_with_dialog_word2);
                dialog_word3 = dialog.findViewById(R.id.iir_dev_updata_with_dialog_word3);
                dialog_load = dialog.findViewById(R.id.dev_iir_upgrade_with_load);
                dialog_ok = dialog.findViewById(R.id.dev_iir_editor_with_dialog_ok);

                // The third line shows the newer version from the server, wrapped between two
                // string resources. The first two lines show the device serial and its current
                // version.
                dialog_word3.setVisibility(View.VISIBLE);

                dialog_word1.setTextSize(GeneralTool.px2sp(context, getResources().getDimension(R.dimen.ft_word_0)));
                dialog_word2.setTextSize(GeneralTool.px2sp(context, getResources().getDimension(R.dimen.ft_word_0)));
                dialog_word3.setTextSize(GeneralTool.px2sp(context, getResources().getDimension(R.dimen.ft_word_0)));
                dialog_ok.setText(SyroraApplication.getStringResources(R.string.dev_editor_upgrade));
                dialog_word1.setText(SyroraApplication.getStringResources(R.string.dev_editor_word1) + a.getDevInfo().getiSn());
                dialog_word2.setText(SyroraApplication.getStringResources(R.string.dev_editor_word2) + a.getDevInfo().getiVersion());
                dialog_word3.setText(SyroraApplication.getStringResources(R.string.dev_editor_word11) + httpVer + SyroraApplication.getStringResources(R.string.dev_editor_word12));

                dialog_return.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                dialog_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Pressing upgrade hides the text block and shows a spinning loader. The
                        // 20-second spin matches the delay below, after which the page closes.
                        dialog_ll.setVisibility(View.GONE);
                        dialog_load.setVisibility(View.VISIBLE);
                        dialog_load.setBackgroundResource(R.mipmap.dev_iir_updata_with_loading);
                        RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.login_evaluate_rotate);
                        rotateAnimation.setDuration(20000);
                        dialog_load.startAnimation(rotateAnimation);
                        dialog_ok.setBackgroundResource(R.color.white);
                        dialog_ok.setTextSize(GeneralTool.px2sp(context, getResources().getDimension(R.dimen.ft_word_0)));
                        ForwardService f = ServiceApi.getInstance().getService(ForwardService.class);
                        try {
                            // The upgrade command carries the firmware location, built from the
                            // loader base URL plus the path from the version reply. It goes
                            // through the same forward channel as the environment query.
                            f.forwardData(SyroraInfo.userNa, 3, SyroraInfo.userId, SyroraInfo.homeId, a.getDevInfo().getiSn(), a.getDevInfo().getIrType(), TogetherIirData.iirUpgrade(DevIirEditorLinearlayout.iirLoadUrl + path));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog_ok.setText(SyroraApplication.getStringResources(R.string.dev_upgrade_ing));
                        // Success is shown after a fixed 20 seconds, not on a device reply, and
                        // then the card leaves through changeOutLayout.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog_load.setBackgroundResource(R.mipmap.dev_iir_updata_with_ok);
                                dialog_ok.setText(SyroraApplication.getStringResources(R.string.dev_upgrade_ok));
                                iChange.changeOutLayout();
                            }
                        }, 20000);
                    }
                });
            }
        }.show();
    }
}
