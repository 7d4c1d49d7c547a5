/*
 * Lists one room's devices and lets the user toggle each into a per-user, per-home set of general
 * devices kept in aCache under "general". A query goes out from onCreate when the page is already
 * visible, or later from setUserVisibleHint. Replies reach the DataLook handler, which stores each
 * page in devData by offset and requests the next page until count is reached. It then joins the
 * pages into data, tags members of the stored set and refreshes the list. A row tap rereads the
 * cache through init, changes the set and writes every user's entries back.
 */
package com.valvito.threeinone.fragment;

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
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.GeneralWidgetModel;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.RoomInfoModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWidgetGeneralTheFragment extends BaseFragment implements View.OnClickListener {
    private ListView r_d_editor_page_lv;
    /**
     * Reply handler; it stays null until onCreate runs addLook, and setUserVisibleHint checks it
     * before querying.
     */
    private DataLook iLook;
    private CommonAdapter<DeviceInfoModel> adapter;
    private LinearLayout nodev_ll;
    /**
     * Pages of the current load keyed by offset; the TreeMap's ascending keys set the row order
     * when the pages are joined into data.
     */
    private TreeMap<Integer,ArrayList<DeviceInfoModel>> devData=new TreeMap<>();
    /**
     * Rows the adapter shows, rebuilt only once the last page of a load arrives.
     */
    private ArrayList<DeviceInfoModel> data;
    private RoomInfoModel rInfo;
    /**
     * Stored entry for the current SyroraInfo user and home; each toggle writes it back.
     */
    private GeneralWidgetModel general;
    /**
     * Every cached entry, for all users and homes, written back whole on each change.
     */
    private ArrayList<GeneralWidgetModel> generalData;
    /**
     * Devices in this user and home's general set; rows are matched to them by getiId.
     */
    private ArrayList<DeviceInfoModel> devGeneralData;
    private DeviceInfoModel devInfo;
    public HomeWidgetGeneralTheFragment(){}
    /**
     * Room whose devices are listed; getDevData and the reply handler both read it. A page the
     * system restores through the no-arg constructor takes it from its arguments.
     */
    public HomeWidgetGeneralTheFragment(RoomInfoModel rInfo){
        this.rInfo=rInfo;
    }

    @Override
    protected void initLayout() {
        layoutId= R.layout.r_d_editor;
    }

    /**
     * Loads the cached entries and picks the one whose user and home ids match SyroraInfo; if
     * several match, the last one wins. With no cache a new empty list is used. With no match,
     * general keeps its current object, or gets a new one on the first call. devGeneralData then
     * comes from general, or is a new empty list when general has none.
     */
    @Override
    protected void init() {
        generalData= (ArrayList<GeneralWidgetModel>) aCache.getAsObject("general");
        if(generalData==null){
            generalData=new ArrayList<>();
        }else{
            for(GeneralWidgetModel i:generalData){
                if(i.getUserId()==SyroraInfo.userId&&i.getHomeId()==SyroraInfo.homeId){
                    general=i;
                }
            }
        }
        if(general==null){
            general=new GeneralWidgetModel();
        }
        devGeneralData = general.getDeviceInfoModel();
        if(devGeneralData==null){
            devGeneralData=new ArrayList<>();
        }
    }
    /**
     * Sets tag 0 on each shown device whose iId is in the stored set; other devices keep the tag
     * parsed from the reply. It runs after data is rebuilt and before the adapter refreshes.
     */
    private void initGeneralDev(){
        for(DeviceInfoModel i:data){
            for(DeviceInfoModel j:devGeneralData){
                if(i.getiId()==j.getiId()){
                    i.setGenearlTag(0);
                    break;
                }
            }
        }

    }
    @Override
    protected void initView() {
        r_d_editor_page_lv=getView(R.id.r_d_editor_page_lv);
        nodev_ll=getView(R.id.nodev_ll);
        data=new ArrayList<DeviceInfoModel>();
        // The no-device panel shows until a full load arrives with at least one device.
        havaDev(0);
        adapter=new CommonAdapter<DeviceInfoModel>(context, data, R.layout.general_lv_widget) {
            @Override
            public void convert(ViewHolder viewHolder, final DeviceInfoModel item, int position) {
                ImageView rd_type=viewHolder.getView(R.id.r_d_editor_lv_devtpye);
                TextView rd_name=viewHolder.getView(R.id.r_d_editor_lv_devna);
                LinearLayout general_dev_ll=viewHolder.getView(R.id.general_dev_ll);
                final ImageView devAdd=viewHolder.getView(R.id.general_dev_add);
                // The icon resource name uses the type in lowercase hex, e.g. type 26 gives
                // iir_dev_1a.
                rd_type.setBackgroundResource(SyroraApplication.getDrawIdResources("iir_dev_" + Integer.toHexString(item.getiType()).toLowerCase()));
                rd_name.setText(item.getiName());
                // Tag 1 means not in the general set and 0 means in it; a tap flips between them.
                if(item.getGenearlTag()==1){
                    devAdd.setBackgroundResource(R.mipmap.general_dev_no);
                }else if(item.getGenearlTag()==0){
                    devAdd.setBackgroundResource(R.mipmap.general_dev_ok);
                }
                general_dev_ll.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The other rooms' pages may have changed the stored set since this page
                        // read it, so it is read again before it changes.
                        init();
                        if(item.getGenearlTag()==0){
                            devAdd.setBackgroundResource(R.mipmap.general_dev_no);
                            // Every stored entry with the same iId is dropped, so duplicates go
                            // too.
                            Iterator<DeviceInfoModel> it = devGeneralData.iterator();
                            while (it.hasNext()) {
                                DeviceInfoModel x = it.next();
                                if (x.getiId() == item.getiId()) {
                                    it.remove();
                                }
                            }
                            item.setGenearlTag(1);
                        }
                        else if(item.getGenearlTag()==1){
                            // A set holds at most 20 devices: with 20 stored, the add is refused
                            // and nothing is retagged or written.
                            if(devGeneralData.size()>=20){
                                ToastUtil.show(context,SyroraApplication.getStringResources(R.string.general_lit));
                                return;
                            }
                            devAdd.setBackgroundResource(R.mipmap.general_dev_ok);
                            devGeneralData.add(item);
                            item.setGenearlTag(0);

                        }
                        general.setDeviceInfoModel(devGeneralData);
                        // Each cached entry for this user and home is dropped before general is
                        // appended, so the stored list holds one entry for them; entries of other
                        // users and homes are kept.
                        Iterator<GeneralWidgetModel> it=generalData.iterator();
                        while (it.hasNext()){
                            GeneralWidgetModel i=it.next();
                            if(i.getHomeId()==SyroraInfo.homeId&&i.getUserId()==SyroraInfo.userId){
                                it.remove();
                            }
                        }
                        general.setHomeId(SyroraInfo.homeId);
                        general.setUserId(SyroraInfo.userId);
                        generalData.add(general);
                        // The whole list for all users and homes is stored under the key init
                        // reads.
                        aCache.put("general", generalData);
                    }
                });
            }
        };

        r_d_editor_page_lv.setAdapter(adapter);

    }

    @Override
    protected void initEvent() {
        r_d_editor_page_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (rInfo == null) {
            rInfo = (RoomInfoModel) getArguments().getSerializable("r_info");
        }
        addLook();
        // The pager marks its first page visible before creating it; the request waits for the observer.
        if(getUserVisibleHint()){
            getDevData(0,10);
        }
    }
    /**
     * Shows the no-device panel for a count of 0 and the list for any other count.
     */
    private void havaDev(int devCount){
        if(devCount==0){
            r_d_editor_page_lv.setVisibility(View.GONE);
            nodev_ll.setVisibility(View.VISIBLE);
        }
        else{
            r_d_editor_page_lv.setVisibility(View.VISIBLE);
            nodev_ll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the whole room is queried again from offset 0;
        // before onCreate there is no handler, so no query is sent.
        if(isVisibleToUser&&iLook!=null){
            getDevData(0,10);
        }
    }

    /**
     * Only sends the request; the result comes back through the handler from addLook. A failing
     * call is printed, and the page keeps what it already shows.
     */
    private void getDevData(int offset,int pageSize){
        IrplugService irplugService= ServiceApi.getInstance().getService(IrplugService.class);
        try {
            irplugService.queryDeviceByRoomId(SyroraInfo.userId,rInfo.getRoomId(),offset,pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Registered in onCreate and removed in onDestroy. Both commands share this handler.
     */
    private void addLook(){
        iLook=new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                try {
                    JSONObject jsonObject=new JSONObject(message.data);
                    if(OrderTool.getResult(jsonObject)==0)
                    {
                       // Each room's page receives every 0x15C0 reply; the room id check keeps
                       // only this room's replies.
                       if(jsonObject.getInt("cmd")==0x15C0){
                            if(rInfo!=null&&jsonObject.getInt("roomId")==rInfo.getRoomId()){
                                int count=jsonObject.getInt("count");
                                int pageSize=jsonObject.getInt("pageSize");
                                int offset=jsonObject.getInt("offset");
                                JSONArray jsonArray=new JSONArray(jsonObject.getString("deviceList"));
                                Gson gson=new Gson();
                                ArrayList<DeviceInfoModel> getData=new ArrayList<>();
                                for(int i=0;i<jsonArray.length();i++){
                                    getData.add(gson.fromJson(jsonArray.get(i).toString(),DeviceInfoModel.class));
                                }

                                devData.put(offset,getData);
                                // Trace with count 25: replies at offsets 0, 10 and 20 each store
                                // a page. 0+10 and 10+10 are below 25, so each requests the next
                                // page of 10; 20+10 reaches 25 and ends the load.
                                int getOffset=offset+pageSize;
                                if(getOffset<count){
                                    getDevData(getOffset,10);
                                }else{
                                    data.clear();
                                    // Drops pages at offsets at or above count left over from an
                                    // earlier, longer load, e.g. a page at 30 from a load of 35
                                    // when count is now 25. Lower offsets were overwritten by this
                                    // load.
                                    devData.tailMap(count).clear();
                                    Iterator it=devData.keySet().iterator();
                                    while(it.hasNext()){
                                        Integer key= (Integer) it.next();
                                        ArrayList<DeviceInfoModel> devices=  devData.get(key);
                                        for(DeviceInfoModel device:devices){
                                            data.add(device);
                                        }
                                    }
                                    havaDev(data.size());
                                    initGeneralDev();
                                    adapter.setmData(data);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                       }else if(jsonObject.getInt("cmd")==0x15BF){
                           // Removes the named device from the shown rows only; devData and the
                           // stored general set are left unchanged.
                           int irDeviceId=jsonObject.getInt("irDeviceId");
                           Iterator<DeviceInfoModel> it=data.iterator();
                            while(it.hasNext()){
                                DeviceInfoModel x=it.next();
                                if(x.getiId()==irDeviceId){
                                    it.remove();
                                }
                            }
                           adapter.setmData(data);
                           adapter.notifyDataSetChanged();
                       }
                    }
                    else
                    {
                        // Any nonzero result, for either command, shows the failure toast.
                        ToastUtil.show(context,SyroraApplication.getStringResources(context, R.string.to_do_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        iLook.addOrder(new OrderModel(0x15C0,OrderTool.ID_IRPLUG));
        iLook.addOrder(new OrderModel(0x15BF,OrderTool.ID_IRPLUG));
        DataLooked.getDataLooked().addObserver(iLook);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so replies no longer reach this destroyed page.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }
}
