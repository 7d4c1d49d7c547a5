/*
 * Builds a remote-control panel from the activity_top_box layout, in which every key button
 * carries a numeric code as its tag. initView collects the buttons in viewArray and the state
 * images in three groups. setAllKey then stores the learned key list, and initUnLearnTheKey greys
 * out and disables every button whose code is not in that list. On a click, onEvent turns the tag
 * into a key value and, depending on controlTag, either sends an infrared order or returns a scene
 * action to the calling activity. The event_info_ll entry instead opens an EventLinearlayout when
 * the device's extend JSON has an area_id.
 */
package com.valvito.threeinone.widget.linearlayout.control;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralIirTypeInThree;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.activity.control.LinearLayoutActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.model.ReqSceneInfoModel;
import com.valvito.threeinone.widget.linearlayout.ChangeCard;
import com.valvito.threeinone.widget.linearlayout.EventLinearlayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机顶盒
 */

public class DevIirJidingheDoLinearlayout1 extends IirDoLinearlayout {
    /**
     * Both scene fields are rebuilt on every scene-mode click, and only the latest pair is put
     * into the result intent.
     */
    private ReqSceneInfoModel.SceneAction reqSceneAction;//代码跳转需要上传数据的类
    private ReqSceneInfoModel.SceneAction.ActionContent reqActionContent;//代码跳转需要上传数据的类
    private Button btn_up,btn_down,btn_left,btn_right,btn_center;
    private Button learn_jidinghe_volup,learn_jidinghe_voldown,learn_jidinghe_event_down,learn_jidinghe_event_up;
    private ImageView learn_jidinghe_return_look , learn_jidinghe_power , learn_jidinghe_return ,
            learn_jidinghe_info,learn_jidinghe_stop_vol;
    private LinearLayout event_info_ll;
    /**
     * Holds every key view whose tag initUnLearnTheKey and resetView read back; a view not added
     * here is never greyed out or reset.
     */
    private ArrayList<View> viewArray;
    /**
     * Unlearned direction, volume and event keys are marked through these images instead of their
     * own backgrounds. The lists hold 4, 2 and 2 images, matching the number of buttons in each
     * group, so the counters in initUnLearnTheKey stay in range.
     */
    private ArrayList<ImageView> dirIvData,volIvData,eventIvData;
    private ArrayList<TextView> viewTvArray;
    private ImageView tv_dir_ig,tv_dir_ig1,tv_dir_ig2,tv_dir_ig3,tv_vol_ig,tv_vol_ig1,tv_event_ig,tv_event_ig1;
    private DevIirTvDoLinearlayout.TurnViewPager iTurnViewPager;
    public DevIirJidingheDoLinearlayout1(Context context, ChangeCard iChange) {
        super(context, iChange,false);
        LayoutInflater.from(context).inflate(R.layout.activity_top_box, this,true);
        initView();
    }

    private void initView() {
        event_info_ll=getView(R.id.event_info_ll,this);

        viewArray=new ArrayList<>();
        // The number passed here is the code that onEvent and initUnLearnTheKey read back from the
        // view's tag. The label codes in initViewTv must equal these for the label colouring to
        // match.
        learn_jidinghe_return_look=getView(R.id.learn_jidinghe_return_look,this, 0x51,viewArray);
        learn_jidinghe_power=getView(R.id.learn_jidinghe_power,this, 0x13,viewArray);
        learn_jidinghe_return=getView(R.id.learn_jidinghe_return,this, 0x10,viewArray);
        learn_jidinghe_info=getView(R.id.learn_jidinghe_info,this, 0x0f,viewArray);
        learn_jidinghe_stop_vol=getView(R.id.learn_jidinghe_stop_vol,this, 0x0e,viewArray);

        btn_up=getView(R.id.btn_up,this, 0x4d,viewArray);
        btn_down=getView(R.id.btn_down,this, 0x4e,viewArray);
        btn_left=getView(R.id.btn_left,this, 0x4f,viewArray);
        btn_right=getView(R.id.btn_right,this, 0x50,viewArray);
        btn_center=getView(R.id.btn_center,this, 0x0c,viewArray);

        learn_jidinghe_volup=getView(R.id.learn_jidinghe_volup,this, 0x03,viewArray);
        learn_jidinghe_voldown=getView(R.id.learn_jidinghe_voldown,this, 0x04,viewArray);
        learn_jidinghe_event_down=getView(R.id.learn_jidinghe_event_down,this, 0x02,viewArray);
        learn_jidinghe_event_up=getView(R.id.learn_jidinghe_event_up,this, 0x01,viewArray);

        //按钮视觉效果
        dirIvData=new ArrayList<>();
        tv_dir_ig=getView(R.id.tv_dir_ig,dirIvData);
        tv_dir_ig1=getView(R.id.tv_dir_ig1,dirIvData);
        tv_dir_ig2=getView(R.id.tv_dir_ig2,dirIvData);
        tv_dir_ig3=getView(R.id.tv_dir_ig3,dirIvData);
        volIvData=new ArrayList<>();
        tv_vol_ig=getView(R.id.tv_vol_ig,volIvData);
        tv_vol_ig1=getView(R.id.tv_vol_ig1,volIvData);
        eventIvData=new ArrayList<>();
        tv_event_ig=getView(R.id.tv_event_ig,eventIvData);
        tv_event_ig1=getView(R.id.tv_event_ig1,eventIvData);

        // This view is not kept in a field or list, so initUnLearnTheKey and resetView never touch
        // it.
        getView(R.id.iir_learn_nu,this);
        initViewTv();
    }

    public void initData() {
        try {
            // devInfo must already be set. A malformed extend string is only logged and leaves the
            // entry's visibility as it was.
            JSONObject jsonObject = new JSONObject(devInfo.getiExtend());
            // The event entry is shown only in control mode and only when the extend JSON carries
            // area_id; nothing in this class hides it again.
            if(jsonObject.has("area_id")&&controlTag) {
                event_info_ll.setVisibility(VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void iTurnViewPager(DevIirTvDoLinearlayout.TurnViewPager iTurnViewPager) {
        this.iTurnViewPager = iTurnViewPager;

    }

    @Override
    protected void onTurnViewPager() {
        // Requests page index 1 from the registered pager callback; with none registered, the call
        // does nothing.
        if(iTurnViewPager!=null){
            iTurnViewPager.turnViewPager(1);
        }
    }

    protected ArrayList<Integer> keyAll;
    protected int[] allKey;
    /**
     * Copies the learned key list into an int array and redraws the buttons. keyAll is assigned
     * only here, so the learned-key checks in onEvent need this call to have run first.
     */
    public void setAllKey(ArrayList<Integer> keyAll) {
        this.keyAll=keyAll;
        allKey =new int[keyAll.size()];
        for (int i = 0; i < allKey.length; i++) {
            allKey[i]= keyAll.get(i);
        }
        initUnLearnTheKey(allKey);
    }


    @Override
    protected void onEvent(View v) {
        //下面是控制功能
        if(v.getId()==R.id.event_info_ll){
            HashMap<String,Object> data=new HashMap<>();
            try {
                JSONObject jsonObject = new JSONObject(devInfo.getiExtend());
                // Without area_id nothing happens. Otherwise the map carries the area id string
                // and the whole devInfo, and the new layout replaces the current one through
                // iChange.
                if(jsonObject.has("area_id")){
                    data.put("area_id",jsonObject.getString("area_id"));
                    data.put("dev_info",devInfo);
                    EventLinearlayout eventLinearlayout=new EventLinearlayout(context,iChange,data);
                    iChange.changeInLayout(eventLinearlayout);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            try {
                JSONObject jsonObject = new JSONObject(devInfo.getiExtend());
                // An extend JSON containing m_keyfile gives 0, so any key may be used; one without
                // it gives 1, so only keys listed in keyAll are accepted.
                int alearning = !jsonObject.has("m_keyfile") ? 1 : 0;//没有m_keyfile时为1(使用学习的按键)

                int key = (int)v.getTag();
                // The tag set in initView is translated into a device key value. keyAll holds
                // values in this translated space, so the containment checks below use ckey, not
                // key.
                int ckey = GeneralIirTypeInThree.iirJingdingheKeyValueLink.get(key);
                if(controlTag){//控制标签
                    //执行红外命令
                    if(alearning==0){
                        toDoOrder(0,0,0,0,0,ckey, alearning, TogetherIirData.IIR_TP_OTHER);
                    }else if(keyAll.contains(ckey)){
                        toDoOrder(0,0,0,0,0,ckey, alearning, TogetherIirData.IIR_TP_OTHER);
                    }else{
                        ToastUtil.show(context, SyroraApplication.getStringResources(context,R.string.iir_key_unlearn));
                    }
                }else {
                    //本地界面(场景编辑等),返回数据
                    reqSceneAction = new ReqSceneInfoModel.SceneAction();
                    reqSceneAction.setiName(devInfo.getiName());
                    reqSceneAction.setDeviceId(devInfo.getiId());
                    reqSceneAction.setRemoteType(devInfo.getiType());
                    reqSceneAction.setSn(devInfo.getiSn());
                    reqSceneAction.setDeviceType(devInfo.getIrType());
                    reqSceneAction.setiExtend(devInfo.getiExtend());
                    reqActionContent = new ReqSceneInfoModel.SceneAction.ActionContent();
                    // With m_keyfile, the content holds device_id and m_keyfile. With learned keys
                    // it holds remote_id and device_id, and an unlearned key returns early with a
                    // toast, so no result is set and the activity stays open. A missing JSON field
                    // throws JSONException, which is only logged.
                    if(alearning==0){
                        reqActionContent.setDevice_id(jsonObject.getInt("device_id"));
                        reqActionContent.setM_keyfile(jsonObject.getString("m_keyfile"));
                    }else{
                        if(keyAll.contains(ckey)){
                            reqActionContent.setRemote_id(jsonObject.getInt("remote_id"));
                            reqActionContent.setDevice_id(jsonObject.getInt("device_id"));
                        }else{
                            ToastUtil.show(context, SyroraApplication.getStringResources(context,R.string.iir_key_unlearn));
                            return;
                        }
                    }
                    // Both the translated value and the raw tag are stored in the action.
                    reqActionContent.setCkey(ckey);
                    reqActionContent.setKeyId(key);
                    reqSceneAction.setActionContent(reqActionContent);
                    Intent intent = new Intent();
                    intent.putExtra("remote_control_result", reqSceneAction);
                    // The calling activity receives result code 1003, with the action under the
                    // extra remote_control_result, and the activity is then finished.
                    hostActivity.setResult(1003, intent);
                    ((LinearLayoutActivity)context).finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Labels use the same codes as their buttons, so initUnLearnTheKey can colour a label by
     * matching its tag to a key; only these four keys have labels.
     */
    private void initViewTv() {
        viewTvArray=new ArrayList<>();
        getView(R.id.learn_jidinghe_return_look_tv,0x51,viewTvArray);
        getView(R.id.learn_jidinghe_return_tv,0x10,viewTvArray);
        getView(R.id.learn_jidinghe_info_tv,0x0f,viewTvArray);
        getView(R.id.learn_jidinghe_stop_vol_tv,0x0e,viewTvArray);
    }

    @Override
    protected void initUnLearnTheKey(int[] allKey) {
        //重置所有设置
        resetView();

        // k1, k2 and k3 count the unlearned keys already drawn in the direction, volume and event
        // groups. Each unlearned key takes the next image of its group in viewArray order, so if
        // only 0x4e and 0x50 are unlearned, they use tv_dir_ig and tv_dir_ig1.
        int k1=0;
        int k2=0;
        int k3=0;

        boolean aLead; // 该按键是否已学习
        for (View v:viewArray) {
            int key=(int)v.getTag();
            aLead=false;
            for (int n:allKey) {
                // Each stored key is mapped back into tag codes before comparing, the reverse of
                // the translation done in onEvent.
                if(key== GeneralIirTypeInThree.iirJingdingheKeyValueLinkToThree.get(n)){//所有的key跟当前key匹配
                    aLead=true;
                    break;
                }
            }
            if(!aLead){
                //错误状态视觉图
                v.setEnabled(false);
                if(key==0x4d||key==0x4e||key==0x4f||key==0x50){//方向键
                    // The drawable name is built from the decimal form of the code, so 0x4d gives
                    // do_dir_77.
                    dirIvData.get(k1).setBackgroundResource(SyroraApplication.getDrawIdResources("do_dir_"+key));
                    k1++;
                }else if(key==0x03||key==0x04){
                    volIvData.get(k2).setBackgroundResource(SyroraApplication.getDrawIdResources("do_vol_"+key));
                    k2++;
                }else if(key==0x01||key==0x02){
                    eventIvData.get(k3).setBackgroundResource(SyroraApplication.getDrawIdResources("do_event_"+key));
                    k3++;
                }
                else {
                    //一般状态的灰色图片
                    v.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_"+key+"_3"));

                    for (TextView tv: viewTvArray ) {
                        if((int)tv.getTag()==key){
                            tv.setTextColor(getResources().getColor(R.color.unlearn_key_tv));
                        }
                    }
                    // 12 equals 0x0c, the tag of btn_center. Its own text is coloured here because
                    // it has no entry in viewTvArray.
                    if(key==12){
                        btn_center.setTextColor(getResources().getColor(R.color.unlearn_key_tv));
                    }
                }
            }
        }
    }

    /**
     * 重置所有视觉效果
     */
    private void resetView() {
        // Re-enables every key, clears the group images to transparent and gives the other keys
        // their _1 background, undoing everything initUnLearnTheKey changes.
        for (View v:viewArray) {
            v.setEnabled(true);
            int key=(int)v.getTag();
            if(key==0x4d||key==0x4e||key==0x4f||key==0x50){//方向键
                for (ImageView ig:dirIvData) {
                    ig.setBackgroundResource(R.color.transparency);
                }
            }else if(key==0x03||key==0x04){
                for (ImageView ig:volIvData) {
                    ig.setBackgroundResource(R.color.transparency);
                }
            }
            else if(key==0x01||key==0x02){
                for (ImageView ig:eventIvData) {
                    ig.setBackgroundResource(R.color.transparency);
                }
            }else {
                v.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_"+key+"_1"));
            }
        }
        for (TextView tv: viewTvArray ) {
            tv.setTextColor(getResources().getColor(R.color.main_color));
        }
        btn_center.setTextColor(getResources().getColor(R.color.main_color));
    }

}
