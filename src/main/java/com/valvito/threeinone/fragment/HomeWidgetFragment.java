/*
 * Shows the devices of one room in a list and opens a control screen for the tapped device.
 * Devices load in pages of 10 through IrplugService.queryDeviceByRoomId whenever the page resumes,
 * or becomes visible while its view exists. A DataLook observer stores each reply page in devData
 * by offset and requests the next page while offset + pageSize < count. After the last page it
 * joins the pages in offset order into data and refreshes the adapter. Delete replies drop the
 * matching device from data. The observer is subscribed in onCreate and removed in onDestroy, and
 * viewOn tracks whether the view is alive.
 */
package com.valvito.threeinone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.IrplugService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.control.EspControlActivity;
import com.valvito.threeinone.activity.control.IirControlActivity;
import com.valvito.threeinone.activity.control.IirControlLiteActivity;
import com.valvito.threeinone.activity.control.IirDevDoWithActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.RoomInfoModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeWidgetFragment extends BaseFragment implements View.OnClickListener {
    private ListView r_d_editor_page_lv;    // 设备列表
    private LinearLayout nodev_ll;  // 无设备视图
    /**
     * Shows the shared data list; each row holds a type icon and a name.
     */
    private CommonAdapter<DeviceInfoModel> adapter;

    /**
     * The list the adapter shows. It is rebuilt from devData only after the last page arrives, and
     * delete replies prune it in place.
     */
    private ArrayList<DeviceInfoModel> data;

    /**
     * The room whose devices are listed. Replies carrying another roomId are ignored.
     */
    private RoomInfoModel rInfo;
    // 存储获取的设备数据
    private TreeMap<Integer, ArrayList<DeviceInfoModel>> devData = new TreeMap<>();
    private DataLook iLook;

    /**
     * Set in initView and cleared in onDestroyView, so setUserVisibleHint only sends a query while
     * the view exists.
     */
    private boolean viewOn; // 标签，到底此页面时候创建

    /**
     * Leaves rInfo null; onCreate then reads it from the arguments under "r_info".
     */
    public HomeWidgetFragment() {

    }

    /**
     * rInfo must be set; getDevData and the reply handler both read it. A page the system restores
     * through the no-arg constructor takes it from its arguments.
     */
    public HomeWidgetFragment(RoomInfoModel rInfo) {
        this.rInfo = rInfo;
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.r_d_editor;
    }

    @Override
    protected void initEvent() {
        r_d_editor_page_lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The type picks the screen. The remote-control types go to IirDevDoWithActivity,
                // IirPower and Iir go to IirControlActivity, and IirPowerLite and IirNoEnvir go to
                // IirControlLiteActivity; these three pass general_tag 0. ThreeEspOn and ThreeACL
                // go to EspControlActivity without general_tag. Any other type does nothing.
                int iType = data.get(position).getiType();

                // 遥控器类型设备
                if (iType == NWDevType.IirAirTelecontroller.getTypeValue()
                        || iType == NWDevType.IirTvTelecontroller.getTypeValue()
                        || iType == NWDevType.IirJidingheTelecontroller.getTypeValue()
                        || iType == NWDevType.IirIptvTelecontroller.getTypeValue()
                        || iType == NWDevType.IirAudTelecontroller.getTypeValue()
                        || iType == NWDevType.IirAclTelecontroller.getTypeValue()
                        || iType == NWDevType.IirDvdTelecontroller.getTypeValue()
                        || iType == NWDevType.IirDIYTelecontroller.getTypeValue()) {

                    context.startActivity(new Intent(context, IirDevDoWithActivity.class)
                            .putExtra("dev_info", (Serializable) data.get(position))
                            .putExtra("general_tag", 0));

                } else if (iType == NWDevType.IirPower.getTypeValue() || iType == NWDevType.Iir.getTypeValue()) {
                    context.startActivity(new Intent(context, IirControlActivity.class)
                            .putExtra("dev_info", data.get(position))
                            .putExtra("general_tag", 0));

                } else if (iType == NWDevType.IirPowerLite.getTypeValue() || iType == NWDevType.IirNoEnvir.getTypeValue()) {
                    context.startActivity(new Intent(context, IirControlLiteActivity.class)
                            .putExtra("dev_info", data.get(position))
                            .putExtra("general_tag", 0));
                } else if (iType == NWDevType.ThreeEspOn.getTypeValue()) {
                    context.startActivity(new Intent(context, EspControlActivity.class)
                            .putExtra("dev_info", data.get(position)));
                } else if (iType == NWDevType.ThreeACL.getTypeValue()) {
                    context.startActivity(new Intent(context, EspControlActivity.class)
                            .putExtra("dev_info", data.get(position)));
                }

            }
        });
    }

    @Override
    protected void initView() {
        viewOn = true;
        r_d_editor_page_lv = getView(R.id.r_d_editor_page_lv); // 设备列表
        nodev_ll = getView(R.id.nodev_ll);   // 无设备


        // The list starts empty and havaDev(0) shows the no-device view until the first full load.
        // It runs here because it needs both views found above.
        data = new ArrayList<>();
        havaDev(0);    // 有无设备
        adapter = new CommonAdapter<DeviceInfoModel>(context, data, R.layout.r_d_editor_page_lv_widget) {
            @Override
            public void convert(ViewHolder holder, DeviceInfoModel deviceInfoModel, int position) {
                ImageView r_d_editor_lv_devtpye = holder.getView(R.id.r_d_editor_lv_devtpye);    // 设备图标
                TextView r_d_editor_lv_devna = holder.getView(R.id.r_d_editor_lv_devna);    // 设备名称
                // The add marker in each row is hidden but still takes its space, since INVISIBLE
                // keeps the layout.
                holder.getView(R.id.dev_iir_add_with_tp).setVisibility(View.INVISIBLE);

                // The icon name is the type in lowercase hex after "iir_dev_"; for example, type
                // 26 gives "iir_dev_1a".
                r_d_editor_lv_devtpye.setBackgroundResource(SyroraApplication.getDrawIdResources("iir_dev_" + Integer.toHexString(deviceInfoModel.getiType()).toLowerCase()));
                r_d_editor_lv_devna.setText(deviceInfoModel.getiName());
            }
        };
        r_d_editor_page_lv.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A room given to the constructor takes priority; the arguments are read only when rInfo
        // is still null.
        if (rInfo == null) {
            rInfo = (RoomInfoModel) getArguments().getSerializable("r_info");
        }
        addLook();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Requests the first page only when the page becomes visible and its view already exists.
        if (isVisibleToUser && viewOn) {
            getDevData(0, 10);
        }
    }

    /**
     * A size of 0 shows the no-device layout and hides the list; any other size does the reverse.
     */
    private void havaDev(int dataSize) {
        if (dataSize == 0) {
            r_d_editor_page_lv.setVisibility(View.GONE);
            nodev_ll.setVisibility(View.VISIBLE);
        } else {
            r_d_editor_page_lv.setVisibility(View.VISIBLE);
            nodev_ll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restarts at offset 0, so the list reloads every time the page comes back.
        getDevData(0, 10);
    }

    /**
     * Sends the request without waiting; results come back through iLook, and a thrown exception
     * is only logged, with no toast.
     */
    private void getDevData(int offset, int count) {
        IrplugService irplugService = ServiceApi.getInstance().getService(IrplugService.class);
        try {
            irplugService.queryDeviceByRoomId(SyroraInfo.userId, rInfo.getRoomId(), offset, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addLook() {
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {

                try {
                    JSONObject jsonObject = new JSONObject(message.data);
                    int result = OrderTool.getResult(jsonObject);
                    if (result == 0) {
                        if (jsonObject.getInt("cmd") == OrderTool.ORDER_IR_DEV_WITH_R_ID) {
                            int roomId = jsonObject.getInt("roomId");
                            if (roomId == rInfo.getRoomId()) {
                                int count = jsonObject.getInt("count");
                                int pageSize = jsonObject.getInt("pageSize");
                                int offset = jsonObject.getInt("offset");
                                // deviceList is read as a string and parsed again as an array;
                                // each element becomes a DeviceInfoModel through Gson.
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("deviceList"));

                                Gson gson = new Gson();
                                ArrayList<DeviceInfoModel> onPageData = new ArrayList<>();   // 当前获取到的设备
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    DeviceInfoModel deviceInfoModel = gson.fromJson(jsonArray.get(i).toString(), DeviceInfoModel.class);
                                    onPageData.add(deviceInfoModel);
                                }
                                // 将获取到的数据放入集合；第一页开始新的一轮，丢掉上一轮的页
                                if (offset == 0) {
                                    devData.clear();
                                }
                                devData.put(offset, onPageData);

                                // 获取是否还有数据
                                int nexOffset = offset + pageSize;
                                // Example with count 23 and pageSize 10: offset 0 asks for 10,
                                // offset 10 asks for 20, and offset 20 gives 30, which is not
                                // below 23, so the list is built. The follow-up request always
                                // asks for 10, whatever pageSize the reply gave.
                                if (nexOffset < count) {
                                    getDevData(nexOffset, 10);
                                } else {
                                    // data is cleared only once every page has arrived, so the old
                                    // list stays on screen while paging.
                                    data.clear();   // 清空原数据
                                    // 所有数据都有了，生成列表
                                    Iterator<Integer> iterator = devData.keySet().iterator();
                                    // TreeMap keys iterate in ascending order, so pages join by
                                    // offset no matter which reply arrived first.
                                    while (iterator.hasNext()) {
                                        Integer integer = iterator.next();
                                        ArrayList<DeviceInfoModel> values = devData.get(integer);
                                        for (DeviceInfoModel eachDev : values) {
                                            HomeWidgetFragment.this.data.add(eachDev);
                                        }
                                    }

                                    havaDev(HomeWidgetFragment.this.data.size());

                                    adapter.setmData(HomeWidgetFragment.this.data);
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        } else if (jsonObject.getInt("cmd") == OrderTool.ORDER_IIR_DEV_DELETE) {   // 删除设备刷新
                            // Removes every entry with this id from data only. devData keeps it
                            // until the next load starting at offset 0 clears it.
                            int irDevId = jsonObject.getInt("irDeviceId");

                            Iterator<DeviceInfoModel> iterator = data.iterator();
                            while (iterator.hasNext()) {
                                DeviceInfoModel next = iterator.next();
                                if (next.getiId() == irDevId) {
                                    iterator.remove();
                                }
                            }

                            havaDev(data.size());
                            adapter.setmData(data);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Any nonzero result, for either order, shows to_do_fail and leaves the
                        // list unchanged.
                        ToastUtil.show(context, SyroraApplication.getStringResources(context, R.string.to_do_fail));
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing key lands here and is only logged; the user sees
                    // nothing.
                    LogUtil.e("------------------------------HomeWidgetFragment iLook err = " + e.toString());
                    e.printStackTrace();
                }
            }
        };

        // Listens for both the room device query and device deletion under ID_IRPLUG.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_IR_DEV_WITH_R_ID, OrderTool.ID_IRPLUG));
        iLook.addOrder(new OrderModel(OrderTool.ORDER_IIR_DEV_DELETE, OrderTool.ID_IRPLUG));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears viewOn so later visibility changes do not query. Listening stops in onDestroy,
        // matching the registration in onCreate.
        viewOn = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the addObserver in onCreate, so replies stop once the fragment is destroyed.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    @Override
    public void onClick(View v) {

    }
}
