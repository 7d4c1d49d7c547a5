/*
 * Lists the keys of a custom remote, where each row can open a learning screen or delete its key,
 * and a footer opens the name-entry layout for a new key. The rows are the activity's learnKeydata
 * itself, so keys added by other layouts show up once onStart refreshes the adapter. A delete tap
 * sends a forward request and drops the row locally at once. A DataLook observer, live between
 * onStart and onStop, handles the replies: a successful study_delete forward reply leads to
 * deleteDeviceKey, and a successful delete reply prunes the list again. The static delShow flag
 * decides for every row whether its delete control is visible.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.ForwardService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.IirDevLearnTheKeyModel;
import com.valvito.threeinone.model.OrderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class IirLearnKeyToDIYLinearlayout extends IirLearnLinearLayout {
    /**
     * The same list object as activity.learnKeydata, not a copy, so removing an entry here also
     * removes it from the activity.
     */
    private ArrayList<IirDevLearnTheKeyModel> data;
    private RecyclerView rv;
    private BaseQuickAdapter<IirDevLearnTheKeyModel, BaseViewHolder> adapter;
    private TextView iir_learn_diy_with_del_show_tv;
    private boolean editorNaTag;
    private LinearLayout key_info_ll,key_editor_ll;
    private DataLook iLook;
    public IirLearnKeyToDIYLinearlayout(Context context, ChangeCard iChange,HashMap<String, Object> intentData) {
        super(context, iChange,intentData);
        LayoutInflater.from(context).inflate(R.layout.iir_learn_key_to_diy_linearlayout, this, true);
        initView();
    }

    private void initView() {
        key_info_ll = getView(R.id.key_info_ll);
        key_editor_ll = getView(R.id.key_editor_ll);
        iir_learn_diy_with_del_show_tv = getView(R.id.iir_learn_diy_with_del_show_tv, this);
        rv = findViewById(R.id.iir_learn_diy_with_rv);
        rv.setLayoutManager(new LinearLayoutManager(context));
        // Sharing the reference keeps the adapter, the activity and the name-entry layout on one
        // list, so a key appended elsewhere appears here after notifyDataSetChanged.
        data = activity.learnKeydata;
        adapter = new BaseQuickAdapter<IirDevLearnTheKeyModel, BaseViewHolder>(R.layout.iir_learn_key_the_diy_rv_widget, data) {
            @Override
            protected void convert(BaseViewHolder helper, IirDevLearnTheKeyModel item) {
                LinearLayout ll = helper.getView(R.id.iir_learn_diy_with_del_ll);
                TextView iirDiyKey = helper.getView(R.id.iir_diy_key);
                ll.setTag(item);
                // Keys not yet learned get a suffix after their name, and only these keys react to
                // a tap further down.
                if(item.isHaveLearn()){
                    iirDiyKey.setText(item.getKeyName());
                } else {
                    iirDiyKey.setText(item.getKeyName()+" (未复制)");
                }
                iirDiyKey.setTag(item);
                // A delShow of 1 hides the delete area and 0 shows it. INVISIBLE keeps the area's
                // space in the row. Any other value leaves a recycled row with whatever visibility
                // it had before.
                if (IirDevLearnTheKeyModel.delShow == 1) {
                    ll.setVisibility(INVISIBLE);
                } else if(IirDevLearnTheKeyModel.delShow==0){
                    ll.setVisibility(VISIBLE);
                }
                iirDiyKey.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The model comes from the tag set in convert. A learned key returns at
                        // once. An unlearned key opens the waiting layout with its existing id and
                        // name, learn_editor true and return_tag 2.
                        IirDevLearnTheKeyModel tag = (IirDevLearnTheKeyModel) v.getTag();
                        if (tag.isHaveLearn()) {
                            return;
                        }
                        HashMap<String, Object> intenData = new HashMap<>();
                        intenData.put("view_tag", 2);
                        intenData.put("key_id", tag.getKeyId());
                        intenData.put("remote_id", remote_id);
                        intenData.put("device_id", device_id);
                        intenData.put("key_name", tag.getKeyName());
                        intenData.put("learn_editor", true);
                        intenData.put("return_tag", 2);
                        IirLinkWaittingLinearlayout iirLinkWaitting = new IirLinkWaittingLinearlayout(context, iChange, intenData);
                        iChange.changeInLayout(iirLinkWaitting);
                    }
                });
                ll.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IirDevLearnTheKeyModel tag = (IirDevLearnTheKeyModel) v.getTag();
                        // Kept so the ORDER_IIR_DELETE_THE_KEY reply knows which key to prune.
                        // Only the most recently tapped key is held.
                        delKeyInfo=tag;
                        // Sending sits inside try, so a failure is only logged, and the local
                        // removal below still runs.
                        try {
                            ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);
                            int[] keyIds={tag.getKeyId()};
                            forwardService.forwardData(SyroraInfo.userNa,3, SyroraInfo.userId, SyroraInfo.homeId, activity.getDevInfo().getiSn(), activity.getDevInfo().getIrType(), TogetherIirData.iirLearnDelTheKey(remote_id,keyIds));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Removes only the first entry with this key id, and does so without
                        // waiting for the device's reply.
                        Iterator<IirDevLearnTheKeyModel> iterator = data.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().getKeyId() == tag.getKeyId()) {
                                iterator.remove();
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        // The footer reuses the row layout, restyled as the add button. Row views set their own
        // listeners in convert, so onEvent's iir_diy_key case is reached through this footer.
        View hv = LayoutInflater.from(context).inflate(R.layout.iir_learn_key_the_diy_rv_widget, null);
        TextView view = hv.findViewById(R.id.iir_diy_key);
        view.setText(SyroraApplication.getStringResources(R.string.diy));
        view.setBackgroundResource(R.drawable.iir_learn_diy_with_rv_widget_tv);
        view.setTextColor(getResources().getColor(R.color.white));
        view.setOnClickListener(this);
        adapter.addFooterView(hv);
        rv.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Picks up keys added to the shared list while another layout was on screen.
        adapter.notifyDataSetChanged();
        addLook();
        // The header text follows delShow: while the controls are hidden (1) it shows the del
        // label, and while they are shown it shows word_no.
        if(IirDevLearnTheKeyModel.delShow==1){
            iir_learn_diy_with_del_show_tv.setText(SyroraApplication.getStringResources(R.string.del));
        } else {
            iir_learn_diy_with_del_show_tv.setText(SyroraApplication.getStringResources(R.string.word_no));
        }
    }
    /**
     * Each onStart builds a new observer, and onStop removes it, so replies are handled only while
     * this layout is active.
     */
    private void addLook(){
        iLook=new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                try {
                    JSONObject jo=new JSONObject(message.data);
                    // Two kinds of reply are handled: a forward reply whose inner data may be a
                    // study_delete result, and the delete-key reply itself.
                    if(jo.getInt("cmd")==OrderTool.ORDER_FORWORD){
                        if(jo.has("result")){
                            // Any nonzero result shows a failure toast and returns, so
                            // deleteDeviceKey is not called, even though the row was already
                            // removed locally.
                            if(OrderTool.getResult(jo)!=0){
                                ToastUtil.show(context,SyroraApplication.getStringResources(R.string.to_do_fail));
                                return;
                            }
                            JSONObject jo2=new JSONObject(jo.getString("data"));
                            if(TogetherIirData.judgeDataTag(jo2,"irdata_manager","study_delete")){
                                JSONArray jsonArray = jo2.getJSONArray("keys_id");
                                ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);
                                // Passes the reply's keys_id array as JSON text, e.g. [5] after
                                // deleting key 5, together with remote_id and the device serial.
                                forwardService.deleteDeviceKey(remote_id, activity.getDevInfo().getiSn(),jsonArray.toString(),0);
                            }
                        }
                    } else if(jo.getInt("cmd")==OrderTool.ORDER_IIR_DELETE_THE_KEY){
                        if(OrderTool.getResult(jo)==0){
                            Iterator<IirDevLearnTheKeyModel> iterator = data.iterator();
                            while(iterator.hasNext()){
                                // Unlike the click handler, this loop does not stop at the first
                                // match. It removes every entry that has the remembered key id.
                                if(iterator.next().getKeyId()==delKeyInfo.getKeyId()){
                                    iterator.remove();
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
        // Registers the two commands whose messages this observer expects in respondAndUpdata.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_FORWORD,OrderTool.ID_FORWORD));
        iLook.addOrder(new OrderModel(OrderTool.ORDER_IIR_DELETE_THE_KEY,OrderTool.ID_FORWORD));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    @Override
    public void onStop() {
        super.onStop();
        DataLooked.getDataLooked().deleteObserver(iLook);
        // Resets the flag to hidden, so the next visit starts with delete controls off. Because
        // the field is static, this applies to every reader of delShow.
        IirDevLearnTheKeyModel.delShow=1;
    }
    private IirDevLearnTheKeyModel delKeyInfo;
    @Override
    protected void onEvent(View v) {
        switch (v.getId()){
            case R.id.iir_diy_key:
                HashMap<String, Object> intenData = new HashMap<>();
                intenData.put("remote_id",remote_id);
                intenData.put("device_id",device_id);
                IirLearnKeyToDIYNaLinearlayout iirLearnKeyToDIYNaLinearlayout = new IirLearnKeyToDIYNaLinearlayout(context, iChange,intenData);
                iChange.changeInLayout(iirLearnKeyToDIYNaLinearlayout);
                break;
            case R.id.iir_learn_diy_with_del_show_tv:
                // With no keys the toggle does nothing, so delete mode cannot be switched on for
                // an empty list.
                if(data.size()==0){
                    return;
                }
                if(IirDevLearnTheKeyModel.delShow==1){
                    IirDevLearnTheKeyModel.delShow=0;
                    iir_learn_diy_with_del_show_tv.setText(SyroraApplication.getStringResources(R.string.word_no));
                } else {
                    IirDevLearnTheKeyModel.delShow=1;
                    iir_learn_diy_with_del_show_tv.setText(SyroraApplication.getStringResources(R.string.del));
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }
}
