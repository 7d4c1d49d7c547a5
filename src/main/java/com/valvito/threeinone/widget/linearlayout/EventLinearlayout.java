package com.valvito.threeinone.widget.linearlayout;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.ForwardService;
import com.syrora.service.ThreeTelService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralIirTypeInThree;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.Tool.VibrateTool;
import com.valvito.threeinone.Tool.dialog.DialogLoading;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.EventModel;
import com.valvito.threeinone.model.OrderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLinearlayout extends ILinearLayout {

    private RecyclerView rv;
    private BaseQuickAdapter<EventModel, BaseViewHolder> adapter;
    /**
     * Backing list of the adapter. The same list instance is cleared and refilled on each reply,
     * and taps read it by position.
     */
    private ArrayList<EventModel> data;
    private TextView event_the_tv;
    private DataLook iLook;
    private Gson g = new Gson();
    /**
     * Area whose events onStart queries, taken from intentData under area_id.
     */
    private String areaId;
    private int device_id;
    private int remote_id;
    private Handler handler = new Handler();
    private DeviceInfoModel devInfo;
    private DialogLoading dialogLoading;
    // digit -> key number (0..9 -> 20..29)
    private HashMap<Integer, Integer> nuToKey = new HashMap<Integer, Integer>() {
        {
            int count = 0;
            while (count < 10) {
                put(count, count + 20);
                count++;
            }
        }
    };

    /**
     * Order matters: the layout must be inflated before initView looks up its views, and
     * intentData must be set before initData reads it.
     */
    public EventLinearlayout(Context context, ChangeCard iChange, HashMap<String, Object> intentData) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.event_linearlayout, this, true);
        this.iChange = iChange;
        this.intentData = intentData;
        initView();
        initEvent();
        initData();
    }


    private void initView(){
        rv = getView(R.id.event_rv);
        event_the_tv = getView(R.id.event_the_tv);

        data = new ArrayList<>();
        adapter = new BaseQuickAdapter<EventModel, BaseViewHolder>(R.layout.event_rv_widget, data) {
            @Override
            protected void convert(BaseViewHolder helper, EventModel item) {
                helper.setText(R.id.event_id, item.getChNo());
                helper.setText(R.id.event_na, item.getChName());
            }
        };

        rv.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(context, R.color.event_divide));
        rv.addItemDecoration(decoration);
        rv.setAdapter(adapter);
        // Starts in the empty state, so the list stays hidden until a reply with at least one
        // channel arrives.
        showUi(0);
    }

    private void initEvent(){
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                eventToDo(position);
            }
        });
    }

    private void eventToDo(int position){
        dialogLoading = new DialogLoading(context,1000);
        dialogLoading.showDialog();
        // Read on the click's thread, so the background thread holds only this immutable string
        // and never indexes the shared data list.
        final String chNo = data.get(position).getChNo();
        // SendThread runs on its own thread, so the 200 ms pauses between digits do not hold the
        // thread that created this view. For example, "123" takes about 600 ms in the background.
        new SendThread(chNo).start();
    }
    // Sends the channel number digit by digit as key presses
    private class SendThread extends Thread{
        private String eventValue;
        public SendThread(String value){
            eventValue = value;
        }
        @Override
        public void run() {
            try {
                // A null channel number sends nothing; every character is expected to be a decimal
                // digit.
                if(eventValue!=null){
                    for (int i = 0, len = eventValue.length(); i < len; i ++) {
                        // Example: for the character '7', parseInt gives 7, nuToKey maps it to 27,
                        // and the key value sent is the table entry for 27.
                        int value = nuToKey.get(Integer.parseInt(String.valueOf(eventValue.charAt(i))));
                        Log.i("eee","---------------------------value = "+String.valueOf(GeneralIirTypeInThree.iirJingdingheKeyValueLink.get(value)));
                        toDoOrder(0,0,0,0,0, GeneralIirTypeInThree.iirJingdingheKeyValueLink.get(value), 1, TogetherIirData.IIR_TP_OTHER);
                        sleep(200);
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }



    /**
     * Only isCode 1 builds an order string through TogetherIirData.IirDevControl; any other value
     * forwards an empty order. The context must be an Activity for the vibration cast, and any
     * exception, including one from an unset devInfo, is printed rather than thrown.
     */
    protected void toDoOrder(int data1, int data2, int data3, int data4, int data5, int data6, int isCode, int keyType) {
        VibrateTool.Vibrate((Activity) context, 100);

        try {
            String order = "";
            if(isCode==1){
                order = TogetherIirData.IirDevControl(device_id, data1, data2, data3, data4, data5, data6, isCode, "", remote_id, keyType);
            }
            ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);
            // The IR device id travels beside the order as a small JSON object, for example
            // {"irDeviceId":5}.
            JSONObject irDevService = new JSONObject();
            irDevService.put("irDeviceId", devInfo.getiId());
            forwardService.forwardData(SyroraInfo.userNa, 3, SyroraInfo.userId, SyroraInfo.homeId, devInfo.getiSn(),
                    devInfo.getIrType(), irDevService.toString(), order);


        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * devInfo's extend string must be JSON with integer device_id and remote_id. Both fields are
     * assigned only after both reads succeed, so if remote_id is missing, neither changes from 0.
     */
    private void initData(){
        areaId = (String) intentData.get("area_id");
        devInfo = (DeviceInfoModel) intentData.get("dev_info");
        try {
            JSONObject jsonObject = new JSONObject(devInfo.getiExtend());
            int device_id = jsonObject.getInt("device_id");
            int remote_id = jsonObject.getInt("remote_id");
            this.device_id = device_id;
            this.remote_id = remote_id;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void initTitle(HashMap<String, View> check) {
        ((TextView) check.get("layout_title")).setText(SyroraApplication.getStringResources(R.string.event_info));
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new observer is made on every onStart and onStop removes the one stored here, so
        // starts and stops must alternate.
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage xm) {
                try {
                    // Cleared before parsing, so each reply replaces the list instead of adding to
                    // it.
                    data.clear();
                    JSONObject jsonObject = new JSONObject(xm.data);
                    // chNames holds a JSON string that Gson turns into EventModel objects, whose
                    // chNo and chName fill each row.
                    List<EventModel> tempData = g.fromJson(jsonObject.getString("chNames"), new TypeToken<List<EventModel>>() {}.getType());
                    data.addAll(tempData);
                    showUi(data.size());
                    adapter.setNewData(data);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        // Subscribes the observer to the event-query order under the three-tel id.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_TEL_QUERY_THE_EVENT, OrderTool.ID_THREE_TEL));
        DataLooked.getDataLooked().addObserver(iLook);
        try {
            ThreeTelService service = ServiceApi.getInstance().getService(ThreeTelService.class);
            // Sent once the observer is registered, so the reply cannot arrive unobserved.
            service.queryEventInfo(areaId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero shows event_the_tv and hides the list; any other size does the reverse.
     */
    private void showUi(int size){
        if(size==0){
            rv.setVisibility(GONE);
            event_the_tv.setVisibility(VISIBLE);
        }else{
            rv.setVisibility(VISIBLE);
            event_the_tv.setVisibility(GONE);
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        DataLooked.getDataLooked().deleteObserver(iLook);
    }
}
