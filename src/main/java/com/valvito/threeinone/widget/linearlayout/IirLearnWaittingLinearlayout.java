/*
 * Waiting page shown after a brand is picked: it asks the device to start its match-code link and
 * waits for the result. The request goes out through ForwardService when the page is built. A
 * DataLook observer, registered in onStart and removed in onStop, listens for forward replies. A
 * success reply's code array becomes a match string, which is resolved with the stored mode array
 * and device id into ids for the next page; an error, timeout or failure shows a toast and leaves
 * the page. Returning with link_again set to 1 sends the request again.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.ForwardService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.AutoLinkIirDataTool;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.activity.control.LinearLayoutActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.OrderModel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xhc.phone.Rf;

/*
 * 学习界面上方的等待自己长对码的链接等待页
 */
public class IirLearnWaittingLinearlayout extends ILinearLayout {

    /**
     * Mode array stored under mode by the brand list click. It is used with device_id to resolve
     * the matched code.
     */
    private String[] modeArray;
    private int device_id;

    private DataLook iLook;
    /**
     * Taken from the host activity, so the context must be a LinearLayoutActivity or the
     * constructor's cast throws. Its sn and ir type address every forward request.
     */
    private DeviceInfoModel devInfo;

    private ImageView iir_link_iir;
    private TextView iir_link_waitting_tv;

    public IirLearnWaittingLinearlayout(Context context, ChangeCard iChange, HashMap<String, Object> intentData) {
        super(context);
        this.context = context;
        this.iChange = iChange;
        this.intentData = intentData;
        LayoutInflater.from(context).inflate(R.layout.iir_link_waitting_linearlayout,this,true);
        devInfo = ((LinearLayoutActivity)context).getDevInfo();
        initView();
        initEvent();
        initData();
    }

    @Override
    public void initTitle(HashMap<String, View>titleMap) {
        ((TextView)titleMap.get("layout_title")).setText(SyroraApplication.getStringResources(R.string.link_dev_title));
    }

    /**
     * Picks the image and text by device type: Iir and IirNoEnvir share one pair, and IirPower and
     * IirPowerLite share another. Any other type keeps the layout's defaults.
     */
    private void initView(){
        iir_link_iir = getView(R.id.iir_link_iir);
        iir_link_waitting_tv = getView(R.id.iir_link_waitting_tv);
        if (devInfo.getiType() == NWDevType.Iir.getTypeValue()|| devInfo.getiType() == NWDevType.IirNoEnvir.getTypeValue()){
            iir_link_iir.setBackgroundResource(R.mipmap.iir_link_waitting_with_ig_7);
            iir_link_waitting_tv.setText(SyroraApplication.getStringResources(R.string.iir_waitting_link));
        } else if (devInfo.getiType() == NWDevType.IirPower.getTypeValue()||devInfo.getiType() ==  NWDevType.IirPowerLite.getTypeValue()){
            iir_link_iir.setBackgroundResource(R.mipmap.iir_link_waitting_with_ig_6);
            iir_link_waitting_tv.setText(SyroraApplication.getStringResources(R.string.iir_power_waitting_with_link));
        }
    }

    private void initEvent(){

    }

    /**
     * Runs from the constructor, before onStart registers the observer. device_id must be in the
     * intent map, or the unboxing cast throws.
     */
    private void initData(){
        device_id = (int)intentData.get("device_id");
        modeArray = (String[])intentData.get("mode");
        ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);
        try {
            // Asks the device to start waiting for a link. A failure is printed and shows
            // to_do_fail, and the page stays open.
            forwardService.forwardData(SyroraInfo.userNa,3,SyroraInfo.userId,SyroraInfo.homeId,devInfo.getiSn(),devInfo.getIrType(),TogetherIirData.iirLinkWaitting());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.to_do_fail));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        addLook();
    }

    private void  addLook(){
        // Only forward-command messages are handled. Other commands are ignored, and data that is
        // not valid JSON is printed.
        iLook = new DataLook(){

            @Override
            protected void respondAndUpdata(final XhcMessage message) {
                try {
                    JSONObject statusObject = new JSONObject(message.data);
                    if (statusObject.getInt("cmd")==OrderTool.ORDER_FORWORD) {//收到对码结果
                        // A message with result is a command status. A non-zero status closes the
                        // page, with 0x42 shown as device offline and any other code as link
                        // failure. Zero is only an acknowledgment, so the page keeps waiting for
                        // the message that carries data.
                        if (statusObject.has("result")) {
                            if (OrderTool.getResult(statusObject) != 0) {
                                if (OrderTool.getResult(statusObject) == 0x42){
                                    ToastUtil.show(context,SyroraApplication.getStringResources(R.string.dev_offline));
                                } else {
                                    ToastUtil.show(context,SyroraApplication.getStringResources(R.string.iir_link_fail));
                                }
                                iChange.changeOutLayout();
                            }
                            return;
                        }
                        AutoLinkIirDataTool all = new AutoLinkIirDataTool();
                        // Otherwise the payload is a JSON string in data with its own result
                        // field: success, timeout, or anything else.
                        JSONObject obj = new JSONObject(statusObject.getString("data"));
                        if (obj.getString("result").equals("success")){
                            String maths = obj.getString("maths");
                            JSONArray array = new JSONArray(maths);
                            // Each maths entry must be an Integer for the cast; for example,
                            // [1,2,3] becomes int[]{1,2,3} before Rf.newMatching turns it into the
                            // match string.
                            int[] m = new int[array.length()];
                            for (int i = 0; i < array.length(); i++) {
                                m[i] = (int)array.get(i);
                            }

                            // getID turns the mode array, device id and match string into the ids
                            // handed to the next page. The match is built again on the next line
                            // only for the log.
                            int[] status = all.getID(modeArray,device_id,Rf.newMatching(m));
                            String match = Rf.newMatching(m);
                            Log.i("happy","------------------------------ir link = "+ match);

                            try {
                                // A failure while opening the next page is printed, and this page
                                // stays open and keeps listening.
                                turnWithTelecontroller(status);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else if (obj.getString("result").equals("timeout")){
                            ToastUtil.show(context,SyroraApplication.getStringResources(R.string.link_timeout));
                            iChange.changeOutLayout();
                        }else {
                            ToastUtil.show(context,SyroraApplication.getStringResources(R.string.iir_link_fail));
                            iChange.changeOutLayout();
                        }
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        iLook.addOrder(new OrderModel(OrderTool.ORDER_FORWORD,OrderTool.ID_FORWORD));
        DataLooked.getDataLooked().addObserver(iLook);
    }


    /**
     * Builds a fresh map instead of passing the shared one, so the next page sees only
     * dev_id_array and dev_pro. The local name hides the field.
     */
    private void turnWithTelecontroller(int[] status) {
        HashMap<String,Object> intentData = new HashMap<>();
        intentData.put("dev_id_array",status);
        intentData.put("dev_pro",device_id);
        IirLinkWaittingWithLinkDevLinearlayout iirLinkWaitting = new IirLinkWaittingWithLinkDevLinearlayout(context,iChange,intentData);
        iChange.changeInLayout(iirLinkWaitting);
    }

    /**
     * Called when a child page returns. A non-null result must carry link_again as an Integer, or
     * the cast throws. A value of 1 resends the waiting request; a failure there is only printed,
     * unlike the toast in initData.
     */
    @Override
    public void onResult(HashMap<String, Object> data) {
        super.onResult(data);
        LogUtil.i("----------------------------return = " + (data == null));
        if (data == null) return;
        int learnAgain = (int) data.get("link_again");
        if (learnAgain == 1){
            ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);
            try {
                forwardService.forwardData(SyroraInfo.userNa,3,SyroraInfo.userId,SyroraInfo.homeId,devInfo.getiSn(),devInfo.getIrType(),TogetherIirData.iirLinkWaitting());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unregisters the observer so a hidden page no longer reacts to link results. onStart adds a
     * fresh one each time.
     */
    @Override
    public void onStop() {
        super.onStop();
        DataLooked.getDataLooked().deleteObserver(iLook);
    }
}
