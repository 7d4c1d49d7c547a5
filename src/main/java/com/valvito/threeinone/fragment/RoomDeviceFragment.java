/*
 * Lists the devices of one room so the user can pick them as actions of a scene or linkage being
 * edited in AddActionActivity. On resume it asks IrplugService for the room's devices ten at a
 * time. An observer registered on DataLooked receives each page, stores it under its offset and
 * requests the next page until the reported count is reached, then flattens the pages into the
 * list. Rows whose device id appears in the host's deviceDataList are marked added and take that
 * action's content. Tapping a row checks the action limits, then opens the device's control screen
 * for result 1003.
 */
package com.valvito.threeinone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.IrplugService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.DialogUtil;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.Tool.NetUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.SceneLinearLayoutActivity;
import com.valvito.threeinone.activity.scene.AddActionActivity;
import com.valvito.threeinone.activity.scene.AirDeviceActionActivity;
import com.valvito.threeinone.activity.scene.EditSceneActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.ReqSceneInfoModel;
import com.valvito.threeinone.model.SceneActionInfoModel;
import com.valvito.threeinone.model.SceneRoomInfoModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房间内可添加为场景动作的设备列表
 */

public class RoomDeviceFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Rows backing the adapter, rebuilt from the stored pages once the last page of a load has
     * arrived.
     */
    private List<SceneActionInfoModel.SceneAction> listData = new ArrayList<>();
    private ListView listView;
    /**
     * Room read from the "ROOM_MODEL" argument; its id is what getDevData sends in each query.
     */
    private SceneRoomInfoModel.RoomData roomData;
    private CommonAdapter<SceneActionInfoModel.SceneAction> adapter;
    /**
     * Host activity whose deviceDataList, actionData, action and linkage_flag fields are read, and
     * whose deviceDataList is edited, by the row listeners and the limit checks.
     */
    private AddActionActivity activity;
    private SceneActionInfoModel model;
    private DataLook iLook;
    /**
     * Pages of the current load keyed by start offset; TreeMap keeps the keys ascending, so
     * merging yields rows in server order whatever order pages arrive in.
     */
    private TreeMap<Integer, List<SceneActionInfoModel.SceneAction>> actionData = new TreeMap<Integer, List<SceneActionInfoModel.SceneAction>>();
    private Gson gson;
    /**
     * Room a response must match to be accepted; when no room is passed to the constructor,
     * initEvent falls back to roomData.
     */
    private SceneRoomInfoModel.RoomData rInfo;

    /**
     * Builds and registers the response observer at construction, so it already exists when
     * onCreate and onDestroy add and remove it.
     */
    public RoomDeviceFragment(SceneRoomInfoModel.RoomData rInfo) {
        addLook();
        this.rInfo = rInfo;
    }

    public RoomDeviceFragment() {
        addLook();
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.fragment_room_device;
    }

    /**
     * Builds the row adapter over listData; relies on listView already being bound by initView.
     */
    private void setAdapter() {
        adapter = new CommonAdapter<SceneActionInfoModel.SceneAction>(getContext(), listData, R.layout.list_room_device_item) {
            @Override
            public void convert(ViewHolder holder, final SceneActionInfoModel.SceneAction item, final int i) {
                final ImageView imgScene = holder.getView(R.id.img_scene);
                final TextView tvDeviceName = holder.getView(R.id.tv_device_name);
                final TextView tvDelayed = holder.getView(R.id.tv_delayed);
                final TextView tvDeviceStatus = holder.getView(R.id.tv_device_status);
                final TextView tv_delayed_status = holder.getView(R.id.tv_delayed_status);
                final View llRight = holder.getView(R.id.ll_right);
                final ImageView imgRight = holder.getView(R.id.img_right);
                tvDeviceName.setText(item.getiName());
                LogUtil.i("happy", "=代码执行1=>" + item.getIsAdd());
                // Only the string "true" counts as added; null or any other value takes the
                // unselected branch.
                if (item.getIsAdd() != null && item.getIsAdd().equals("true")) {
                    LogUtil.i("happy", "=代码执行2=>" + item.getIsAdd());
                    tvDelayed.setVisibility(View.VISIBLE);
                    tv_delayed_status.setVisibility(View.VISIBLE);
                    tvDeviceStatus.setVisibility(View.VISIBLE);
                    int delayTime = item.getDelay();
                    // Delay is held in seconds and shown as HH:MM:SS, e.g. 3725 gives 3725/3600 =
                    // 1, (3725%3600)/60 = 2 and 3725%60 = 5, shown as 01:02:05.
                    tv_delayed_status.setText(String.format("%02d", (delayTime / 3600)) + ":" +
                            String.format("%02d", (delayTime % 3600) / 60) + ":" + String.format("%02d", (delayTime % 60)));
                    if (item.getiType() == NWDevType.IirAirTelecontroller.getTypeValue()) {
                        int keyId = item.getKeyId();
                        try {
                            JSONObject json = new JSONObject(item.getiExtend());
                            // An air remote whose extend JSON has "remote_id" shows a learned key
                            // name by keyId, with a bounds check on the array; otherwise it shows
                            // mode and temperature.
                            if (json.has("remote_id")) {
                                if (keyId >= 0 && keyId < SyroraApplication.getArrayResources(R.array.dev_iir_copy_key_learn).length) {
                                    tvDeviceStatus.setText(SyroraApplication.getArrayResources(R.array.dev_iir_copy_key_learn)[keyId]);
                                }
                            } else {
                                int cmode = item.getCmode();
                                int conoff = item.getConoff();
                                // Modes 3 and 4 are swapped before indexing the iir_air_mode
                                // array; other mode values index it unchanged.
                                if (cmode == 3) {
                                    cmode = 4;
                                } else if (cmode == 4) {
                                    cmode = 3;
                                }
                                if (conoff == 0) {    //开机状态
                                    // The stored temperature is an offset from 16, so ctemp 10 is
                                    // shown as 26℃.
                                    tvDeviceStatus.setText(SyroraApplication.getArrayResources(R.array.iir_air_mode)[cmode] + " " + (item.getCtemp() + 16) + "℃");
                                } else if (conoff == 1) {   //关机状态
                                    tvDeviceStatus.setText(SyroraApplication.getStringResources(R.string.off));
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (item.getiType() == NWDevType.IirTvTelecontroller.getTypeValue() ||
                            item.getiType() == NWDevType.IirJidingheTelecontroller.getTypeValue() ||
                            item.getiType() == NWDevType.IirIptvTelecontroller.getTypeValue() ||
                            item.getiType() == NWDevType.IirAudTelecontroller.getTypeValue() ||
                            item.getiType() == NWDevType.IirAclTelecontroller.getTypeValue() ||
                            item.getiType() == NWDevType.IirDvdTelecontroller.getTypeValue()) {
                        LogUtil.i("happy", "Key id " + item.getKeyId());
                        // Only the upper bound is checked here, so a negative keyId would throw
                        // when indexing the array.
                        if (item.getKeyId() < SyroraApplication.getArrayResources(R.array.dev_iir_copy_key_learn).length) {
                            tvDeviceStatus.setText(SyroraApplication.getArrayResources(R.array.dev_iir_copy_key_learn)[item.getKeyId()]);
                        }
                    } else if (item.getiType() == NWDevType.IirDIYTelecontroller.getTypeValue()) {
                        tvDeviceStatus.setText(item.getKeyName());
                    }
                    imgScene.setBackgroundResource(R.mipmap.img_device_check_press);
                    imgRight.setBackgroundResource(R.mipmap.img_show_wheel);
                } else {
                    tvDelayed.setVisibility(View.GONE);
                    tv_delayed_status.setVisibility(View.GONE);
                    tvDeviceStatus.setVisibility(View.GONE);
                    imgScene.setBackgroundResource(R.mipmap.img_device_check_normal);
                    imgRight.setBackgroundResource(R.mipmap.img_right_action);
                }
                // Runs after the added/unadded block for every row and decides delay and right
                // panel visibility again: these two types never show a delay or the right panel,
                // and all other types show the delay views and panel whichever branch ran above.
                if (item.getiType() == NWDevType.ThreeEspOn.getTypeValue() || item.getiType() == NWDevType.ThreeACL.getTypeValue()) {
                    tvDelayed.setVisibility(View.GONE);
                    tv_delayed_status.setVisibility(View.GONE);
                    LogUtil.i("happy", "add action ret:ckey " + String.valueOf(item.getCkey()));
                    if (item.getiType() == NWDevType.ThreeEspOn.getTypeValue()) {
                        // For ThreeEspOn, conoff 0 is shown as on; for ThreeACL with ckey 0 below,
                        // conoff 1 is shown as on.
                        tvDeviceStatus.setText(item.getConoff() == 0 ? SyroraApplication.getStringResources(R.string.text_on) : SyroraApplication.getStringResources(R.string.text_off));
                    } else {
                        // ckey selects which ThreeACL setting the action holds: 0 power, 1 mode,
                        // anything else wind speed.
                        if (item.getCkey() == 0) {
                            tvDeviceStatus.setText(item.getConoff() == 1 ? SyroraApplication.getStringResources(R.string.text_on) : SyroraApplication.getStringResources(R.string.text_off));
                        } else if (item.getCkey() == 1) {
                            if (item.getCmode() == 0) {
                                tvDeviceStatus.setText(SyroraApplication.getStringResources(R.string.manual_mode));
                            } else if (item.getCmode() == 1) {
                                tvDeviceStatus.setText(SyroraApplication.getStringResources(R.string.saving_mode));
                            } else {
                                tvDeviceStatus.setText(SyroraApplication.getStringResources(R.string.auto_mode));
                            }
                        } else {
                            // Wind value 10 is shown as "SS"; other values are shown one higher,
                            // so cwind 2 reads as speed 3.
                            if (item.getCwind() == 10) {
                                tvDeviceStatus.setText(SyroraApplication.getStringResources(R.string.tv_wind_speed) + " SS");
                            } else {
                                tvDeviceStatus.setText(SyroraApplication.getStringResources(R.string.tv_wind_speed) + " " + String.valueOf(item.getCwind() + 1));
                            }
                        }
                    }
                    llRight.setVisibility(View.GONE);
                } else {
                    tvDelayed.setVisibility(View.VISIBLE);
                    tv_delayed_status.setVisibility(View.VISIBLE);
                    llRight.setVisibility(View.VISIBLE);
                }
                // The check icon only removes an action; adding happens through the row click and
                // the control screen, so tapping an unadded row's icon just shows a prompt.
                imgScene.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getIsAdd() != null && item.getIsAdd().equals("true")) {
                            item.setIsAdd("false");
                            // Removes every host action with this device id, not just the first,
                            // so all its entries leave the pending list together.
                            for (Iterator<ReqSceneInfoModel.SceneAction> iterator = activity.deviceDataList.iterator(); iterator.hasNext(); ) {
                                ReqSceneInfoModel.SceneAction deviceInfo = iterator.next();
                                if (deviceInfo.getDeviceId() == item.getiId()) {
                                    iterator.remove();
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.p_set_state));
                        }
                    }
                });
                llRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.getIsAdd() != null && item.getIsAdd().equals("true")) {
                            // The delay dialog is only offered for added rows; its callback keeps
                            // the row and the host's pending action in step.
                            DialogUtil.setDelayedTimeDialog(getContext(), null, tv_delayed_status, item.getiId(), new EditSceneActivity.DelayedTListen() {
                                @Override
                                public void setDelayed(String h, String m, String s) {
                                    // Converts the picked fields to seconds, e.g. "00", "01", "30"
                                    // gives 0*3600 + 1*60 + 30 = 90.
                                    item.setDelay(Integer.parseInt(h) * 3600 + Integer.parseInt(m) * 60 + Integer.parseInt(s));
                                    // Updates every host action with this device id; the context
                                    // is cast to AddActionActivity, like the activity field.
                                    for (ReqSceneInfoModel.SceneAction RefAction : ((AddActionActivity) context).deviceDataList) {
                                        if (item.getiId() == RefAction.getDeviceId()) {
                                            RefAction.getActionContent().setDelay(Integer.parseInt(h) * 3600 + Integer.parseInt(m) * 60 + Integer.parseInt(s));
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initView() {
        listView = getView(R.id.list_item);
    }

    @Override
    protected void initEvent() {
        gson = new Gson();
        activity = (AddActionActivity) getActivity();
        // The fragment needs a Serializable "ROOM_MODEL" argument and an AddActionActivity host;
        // without them the casts or lookups here fail.
        roomData = (SceneRoomInfoModel.RoomData) getArguments().getSerializable("ROOM_MODEL");
        if (rInfo == null) {
            rInfo = roomData;
        }
        // A fresh list is made before setAdapter so the adapter and later merges share this one
        // instance.
        listData = new ArrayList<>();
        setAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from offset 0 on every resume, including return from a control screen, so row
        // states are rebuilt from the host's current deviceDataList.
        getDevData(0, 10);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                // Refresh restarts paging at offset 0, which also drops stored pages when its
                // first page arrives.
                getDevData(0, 10);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        LogUtil.i("happy", "=根据类型跳转相应的设备控制器=>");
        int limitActionCount = 0;  //限制场景编辑的最多动作数
        final SceneActionInfoModel.SceneAction action = listData.get(position);
        // Rows already added skip every limit check and go straight to their control screen to be
        // edited.
        if (action.getIsAdd() != null && action.getIsAdd().equals("true")) {

        } else {
            if (activity.linkage_flag) {
                //联动
                limitActionCount = EditSceneActivity.actionLit;
                // The host's action count is taken off the cap, e.g. cap 10 with action 3 allows 7
                // pending entries; at 7 the add is refused.
                if (activity.deviceDataList.size() >= limitActionCount - activity.action) {  //动作数量已达上限，不允许添加
                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.action_lit));
                    return;
                }
            } else {
                //场景
                limitActionCount = EditSceneActivity.actionLitPlay;
                String sn = action.getiSn();
                int count = 0;
                // 同一设备已有的动作数量
                for (ReqSceneInfoModel.SceneAction deviceAction : activity.deviceDataList) {
                    // Counts actions for the same serial number across both the pending
                    // deviceDataList and the host's existing actionData, so one device is capped
                    // in total.
                    if (deviceAction.getSn().equals(sn)) {
                        count++;
                    }
                }
                for (ReqSceneInfoModel.SceneAction actionIn : activity.actionData) {
                    if (actionIn.getSn().equals(sn)) {
                        count++;
                    }
                }
                if (count >= EditSceneActivity.actionLitPlayWithIr) {
                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.action_lit_ir));
                    return;
                }
                if (activity.deviceDataList.size() >= limitActionCount - activity.action) {  //动作数量已达上限，不允许添加
                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.action_lit_play));
                    return;
                }

            }
        }
        Intent intent = new Intent(context, SceneLinearLayoutActivity.class);
        SceneActionInfoModel.SceneAction sceneAction = listData.get(position);
        LogUtil.i("happy", "=action==>" + gson.toJson(action));
        // Air remotes go to their own screen with the row under both "device_msg" and "dev_info";
        // the result is delivered to the host activity, not this fragment.
        if (sceneAction.getiType() == NWDevType.IirAirTelecontroller.getTypeValue()) {
            Intent intent1 = new Intent(getContext(), AirDeviceActionActivity.class);
            intent1.putExtra("device_msg", listData.get(position));
            intent1.putExtra("dev_info", listData.get(position));
            getActivity().startActivityForResult(intent1, 1003);
            return;
        } else if (sceneAction.getiType() == NWDevType.IirTvTelecontroller.getTypeValue()) {
            intent.putExtra("dev_info", sceneAction);
        } else if (sceneAction.getiType() == NWDevType.IirAclTelecontroller.getTypeValue()) {
            intent.putExtra("dev_info", sceneAction);
        } else if (sceneAction.getiType() == NWDevType.IirJidingheTelecontroller.getTypeValue()) {
            intent.putExtra("dev_info", sceneAction);
        } else if (sceneAction.getiType() == NWDevType.IirIptvTelecontroller.getTypeValue()) {
            intent.putExtra("dev_info", sceneAction);
        } else if (sceneAction.getiType() == NWDevType.IirAudTelecontroller.getTypeValue()) {
            intent.putExtra("dev_info", sceneAction);
        } else if (sceneAction.getiType() == NWDevType.IirDvdTelecontroller.getTypeValue()) {
            intent.putExtra("dev_info", sceneAction);
        } else if (sceneAction.getiType() == NWDevType.IirDIYTelecontroller.getTypeValue()) {
            intent.putExtra("dev_info", sceneAction);
        } else if (sceneAction.getiType() == NWDevType.ThreeEspOn.getTypeValue()) {
            intent.putExtra("dev_info", sceneAction);
        } else if (sceneAction.getiType() == NWDevType.ThreeACL.getTypeValue()) {
            intent.putExtra("dev_info", sceneAction);
        } else {
            return;
        }
        getActivity().startActivityForResult(intent, 1003);
    }

    /**
     * 分页查询房间内的设备
     */
    private void getDevData(int offset, int limit) {
        // The call's return is not used; respondAndUpdata receives each page and calls back here
        // for the next one.
        IrplugService irService = ServiceApi.getInstance().getService(IrplugService.class);
        try {
            // Uses roomData, not rInfo, so it needs initEvent to have run; a null room is caught
            // below and only printed.
            LogUtil.i("chb4=>", "=====getRoomId======>" + roomData.getRoomId());
            if (NetUtil.isNetWorkConnected(getActivity())) {
                irService.queryDeviceByRoomId(SyroraInfo.userId, roomData.getRoomId(), offset, limit);
            } else {
                // Without a network no query is sent and the fragment shows status 2.
                setUnusualStatus(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addLook() {
        // Handles each room device response passed to the observer; it reads gson and activity, so
        // it depends on initEvent having run.
        iLook = new DataLook() {

            @Override
            protected void respondAndUpdata(XhcMessage message) {
                try {
                    JSONObject dataJ = new JSONObject(message.data);
                    LogUtil.i("happy", "Room device dataJ=>" + dataJ.toString());
                    int result = OrderTool.getResult(dataJ);
                    if (result == 0) {
                        // A successful response for any other room id is ignored.
                        if (dataJ.getInt("roomId") == rInfo.getRoomId()) {
                            String devlist = dataJ.getString("deviceList");
                            LogUtil.i("happy", "=deviceList=>" + devlist);
                            model = gson.fromJson("{deviceList:" + devlist + "}", SceneActionInfoModel.class);
                            int count = dataJ.getInt("count");
                            // pageSize gives the step to the next offset.
                            int offset = dataJ.getInt("pageSize");
                            int currentOffset = dataJ.getInt("offset");
                            JSONArray eachDataArray = new JSONArray(dataJ.getString("deviceList"));
                            // Each array element is parsed on its own into a row.
                            Gson gson = new Gson();
                            List<SceneActionInfoModel.SceneAction> eachListData = new ArrayList<SceneActionInfoModel.SceneAction>();
                            for (int i = 0; i < eachDataArray.length(); i++) {
                                SceneActionInfoModel.SceneAction action = gson.fromJson(eachDataArray.get(i).toString(), SceneActionInfoModel.SceneAction.class);
                                eachListData.add(action);
                            }
                            // Each page is stored under its start offset. A reload starting at
                            // offset 0 drops the pages kept from the previous load.
                            if (currentOffset == 0) {
                                actionData.clear();
                            }
                            actionData.put(currentOffset, eachListData);
                            int nextOffset = (currentOffset + offset);
                            // For count 23 and page size 10, pages come in at offsets 0, 10 and
                            // 20; after 20, 30 is not below 23, so the pages are merged.
                            if (nextOffset < count) {
                                getDevData(nextOffset, 10);
                            } else {
                                listData.clear();
                                // Keys iterate ascending, so pages join in offset order.
                                for (Integer k : actionData.keySet()) {
                                    for (SceneActionInfoModel.SceneAction action : actionData.get(k)) {
                                        listData.add(action);
                                    }
                                }
                                if (listData.size() == 0) {
                                    // With no devices, status 1 is shown and the adapter is told
                                    // the list is now empty.
                                    setUnusualStatus(1);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    if (activity.deviceDataList != null) {
                                        // Copies each pending action's content and delay onto the
                                        // row with the same device id and marks it added, so
                                        // checked rows survive a reload.
                                        for (ReqSceneInfoModel.SceneAction ref : activity.deviceDataList) {
                                            for (SceneActionInfoModel.SceneAction j : listData) {
                                                if (j.getiId() == ref.getDeviceId()) {
                                                    LogUtil.i("happy", "action=" + gson.toJson(ref));
                                                    j.setCtemp(ref.getActionContent().getCtemp());
                                                    j.setConoff(ref.getActionContent().getConoff());
                                                    j.setCmode(ref.getActionContent().getCmode());
                                                    j.setCwind(ref.getActionContent().getCwind());
                                                    j.setCwindaddr(ref.getActionContent().getCwindaddr());
                                                    j.setCkey(ref.getActionContent().getCkey());
                                                    j.setKeyName(ref.getActionContent().getKeyName());
                                                    j.setIsAdd("true");
                                                    j.setKeyId(ref.getActionContent().getKeyId());
                                                    j.setDelay(ref.getActionContent().getDelay());
                                                    LogUtil.i("happy", "=温度数==>" + j.getCtemp());
                                                }

                                            }
                                        }
                                        // Filtering runs only when the host list is not null and
                                        // after the empty check above.
                                        devFilter();
                                    }
                                    adapter.setmData(listData);
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        }
                    } else {
                        // A non-zero result shows status 2 and a failure toast; the stored pages
                        // are kept.
                        setUnusualStatus(2);
                        ToastUtil.show(getContext(), SyroraApplication.getStringResources(getContext(), R.string.to_do_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        };
        // Tags the observer with an OrderModel built from the room device query's order and source
        // ids.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_IR_DEV_WITH_R_ID, OrderTool.ID_IRPLUG));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    /**
     * 过滤掉红外主机类设备
     */
    private void devFilter() {
        // Uses the iterator's remove so rows can be dropped while walking the list.
        for (Iterator<SceneActionInfoModel.SceneAction> iter = listData.iterator(); iter.hasNext(); ) {
            SceneActionInfoModel.SceneAction obj = iter.next();
            int type = obj.getiType();
            if (type == NWDevType.Iir.getTypeValue() || type == NWDevType.IirPower.getTypeValue() || type == NWDevType.IirPowerLite.getTypeValue() || type == NWDevType.IirNoEnvir.getTypeValue()) {
                iter.remove();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /** The pager adds a page anew after onDestroy has let its observer go. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataLooked.getDataLooked().addObserver(iLook);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer so responses stop reaching the destroyed fragment.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

}
