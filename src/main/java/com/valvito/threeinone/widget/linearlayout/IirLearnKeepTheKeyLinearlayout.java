/*
 * Grid of a device's learned IR keys in which one key can be picked by long-press and deleted. The
 * list is the host LinearLayoutActivity's learnKeydata, shared by reference, and remote_id and
 * device_id come from the intent map. The title's keep button is relabelled as delete, and
 * rightListern forwards a learn-delete for the picked key after threeKeyId maps it by device type.
 * A successful study_delete forward reply triggers deleteDeviceKey, and a successful
 * ORDER_IIR_DELETE_THE_KEY reply removes the picked item and refreshes the grid. onStart and
 * onStop add and remove the observer.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.ForwardService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralIirTypeInThree;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.activity.control.LinearLayoutActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.IirDevLearnTheKeyModel;
import com.valvito.threeinone.model.OrderModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IirLearnKeepTheKeyLinearlayout extends ILinearLayout {

    private ArrayList<IirDevLearnTheKeyModel> data;

    private GridView gv;

    private CommonAdapter<IirDevLearnTheKeyModel> adapter;

    private DataLook iLook;

    private int remote_id;

    /**
     * Index of the long-pressed key. The value 10000 means nothing is picked and blocks both the
     * delete request and the removal.
     */
    private int iPosition = 10000;

    private LinearLayoutActivity activity;

    /**
     * Icon view that currently carries the delete highlight, kept so the next long-press can clear
     * it.
     */
    private View iView;

    //用来判断需要调用哪种开关
    private int device_id;

    public IirLearnKeepTheKeyLinearlayout(final Context context, final ChangeCard iChange, ArrayList<IirDevLearnTheKeyModel> iData) {
        this(context,iChange,new HashMap<String, Object>());
    }

    /**
     * The context must be a LinearLayoutActivity. initIntentData runs before initView because the
     * adapter is built on the list it fetches.
     */
    public IirLearnKeepTheKeyLinearlayout(Context context, ChangeCard iChange, final HashMap<String,Object> intentData) {
        super(context);
        activity = (LinearLayoutActivity) context;
        this.context = context;
        this.iChange = iChange;
        this.intentData = intentData;
        LayoutInflater.from(context).inflate(R.layout.iir_learn_keep_the_key_linearlayout, this, true);
        initIntentData();
        initView();
        initEvent();
        initData();
    }

    private void initIntentData(){
        // data and activity.learnKeydata are one list object, so removals through either are seen
        // by the adapter.
        data = activity.learnKeydata;
        // Both entries must be present as Integer values, which these casts unbox.
        remote_id = (int) intentData.get("remote_id");
        device_id = (int) intentData.get("device_id");
    }

    private void initView(){
        gv = getView(R.id.iir_learn_keep_the_key_gv);
        adapter = new CommonAdapter<IirDevLearnTheKeyModel>(context,data,R.layout.iir_dev_learn_the_key_widget) {
            @Override
            public void convert(ViewHolder holder, final IirDevLearnTheKeyModel item, int position) {
                ImageView ig = holder.getView(R.id.learn_key_ig);
                TextView tv = holder.getView(R.id.learn_key_tv);

                // The label is the dev_iir_copy_key_learn array entry at keyId, and the icon is
                // the drawable named from keyId, for example dev_iir_copy_key_learn_12_0 for key
                // 12.
                tv.setText(SyroraApplication.getArrayResources(IirLearnKeepTheKeyLinearlayout.this.context,R.array.dev_iir_copy_key_learn)[item.getKeyId()]);
                ig.setImageResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_"+item.getKeyId()+"_0"));
                // Reset on each bind, so a refresh drops the delete highlight.
                ig.setBackgroundResource(R.color.transparency);
                // Keys 45 to 59 get the dev_iir_learn1 text before their label; keys 60 to 74 get
                // dev_iir_learn2.
                if (item.getKeyId() >= 45 && item.getKeyId() < 60){
                    int p = item.getKeyId();
                    tv.setText(SyroraApplication.getStringResources(R.string.dev_iir_learn1)+SyroraApplication.getArrayResources(IirLearnKeepTheKeyLinearlayout.this.context,R.array.dev_iir_copy_key_learn)[p]);
                }else if(item.getKeyId() >= 60 && item.getKeyId() < 75){
                    // Example: key 62 shows the dev_iir_learn2 text plus array entry 62, with the
                    // icon dev_iir_copy_key_learn_47_0.
                    int p = item.getKeyId();
                    tv.setText(SyroraApplication.getStringResources(R.string.dev_iir_learn2)+SyroraApplication.getArrayResources(IirLearnKeepTheKeyLinearlayout.this.context,R.array.dev_iir_copy_key_learn)[p]);
                    // reuses the icon of the key 15 places earlier
                    ig.setImageResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_"+(item.getKeyId()-15)+"_0"));
                }
            }
        };
        gv.setAdapter(adapter);
    }

    private void initEvent(){
        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A later long-press moves the pick: the old icon goes back to transparent and the
                // new one gets the delete background. Returning true consumes the long press, so
                // no item click follows.
                iPosition = position;
                if(iView!=null){
                    iView.setBackgroundResource(R.color.transparency);
                }
                view.findViewById(R.id.learn_key_ig).setBackgroundResource(R.drawable.dev_ir_learn_with_del_draw);
                iView = view.findViewById(R.id.learn_key_ig);
                return true;
            }
        });
    }

    private void initData(){

    }

    @Override
    public void onStart() {
        super.onStart();
        addLook();
    }

    private void addLook() {
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage xm) {
                try {
                    JSONObject json = new JSONObject(xm.data);
                    if (json.getInt("cmd") == OrderTool.ORDER_FORWORD) {
                        // A top-level result marks the reply to a forwarded request, and a
                        // non-zero result shows the failure toast.
                        if (json.has("result")) {
                            int result = OrderTool.getResult(json);
                            if (result != 0) {
                                ToastUtil.show(IirLearnKeepTheKeyLinearlayout.this.context, SyroraApplication.getStringResources(R.string.to_do_fail));
                            } else {
                                JSONObject jsonObject = new JSONObject(json.getString("data"));
                                // When the reply data is tagged irdata_manager and study_delete,
                                // its keys_id array is passed to deleteDeviceKey together with
                                // this remote_id.
                                if (TogetherIirData.judgeDataTag(jsonObject, "irdata_manager", "study_delete")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("keys_id");

                                    ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);
                                    forwardService.deleteDeviceKey(remote_id, activity.getDevInfo().getiSn(), jsonArray.toString(), 0);
                                }

                            }
                        } else {
                            // Replies without a top-level result carry their outcome as a result
                            // string inside data.
                            JSONObject jsonObject = new JSONObject(json.getString("data"));
                            if (jsonObject.getString("result").equals("success")) {
                                TogetherIirData.judgeDataTag(jsonObject, "irdata_manager", "study_delete");
                            }

                        }
                    } else if (json.getInt("cmd") == OrderTool.ORDER_IIR_DELETE_THE_KEY) {
                        // The item is removed and the pick cleared only on success with a pick in
                        // place; the grid is refreshed either way.
                        if (OrderTool.getResult(json) == 0 && iPosition != 10000) {
                            activity.learnKeydata.remove(iPosition);
                            iPosition = 10000;
                        }
                        adapter.setmData(activity.learnKeydata);
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception d) {
                    d.printStackTrace();
                }
            }
        };
        iLook.addOrder(new OrderModel(OrderTool.ORDER_FORWORD, OrderTool.ID_FORWORD));
        iLook.addOrder(new OrderModel(OrderTool.ORDER_IIR_DELETE_THE_KEY, OrderTool.ID_FORWORD));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    @Override
    public void onStop() {
        super.onStop();
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    @Override
    public void initTitle(HashMap<String, View> check) {
        // Hides the add button and turns the keep button into the delete button.
        check.get("layout_right_add").setVisibility(View.GONE);
        TextView keep = (TextView) check.get("layout_keep");
        keep.setText(SyroraApplication.getStringResources(R.string.del));
        keep.setVisibility(View.VISIBLE);
    }

    @Override
    public void rightListern() {
        if (iPosition != 10000) {
            ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);

            // The picked key's id is converted for this device type and sent as a one-element
            // list.
            int[] idList = {threeKeyId(activity.learnKeydata.get(iPosition).getKeyId())};
            try {
                forwardService.forwardData(SyroraInfo.userNa, 3, SyroraInfo.userId,
                        SyroraInfo.homeId, activity.getDevInfo().getiSn(), activity.getDevInfo().getIrType(),
                        TogetherIirData.iirLearnDelTheKey(remote_id, idList));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按设备类型把按键编号换算成三合一网关的按键值
     **/
    private int threeKeyId(int copyKeyId) {
        // device_id 1 passes the key id unchanged; 2, 3, 4, 6, 7 and 9 use their
        // GeneralIirTypeInThree tables; any other value, such as 5, returns 0.
        int keyId = 0;

        switch (device_id) {
            case 1:
                keyId = copyKeyId;
                break;
            case 2:
                keyId = GeneralIirTypeInThree.irTvKeyValueLink.get(copyKeyId);
                break;
            case 3:
                keyId = GeneralIirTypeInThree.iirJingdingheKeyValueLink.get(copyKeyId);
                break;
            case 6:
                keyId = GeneralIirTypeInThree.iirAclKeyValueLink.get(copyKeyId);
                break;
            case 7:
                keyId = GeneralIirTypeInThree.iirIptvKeyValueLink.get(copyKeyId);
                break;
            case 9:
                keyId = GeneralIirTypeInThree.iirAudKeyValueLink.get(copyKeyId);
                break;
            case 4:
                keyId = GeneralIirTypeInThree.iirDvdKeyValueLink.get(copyKeyId);
                break;
        }
        return keyId;
    }

}
