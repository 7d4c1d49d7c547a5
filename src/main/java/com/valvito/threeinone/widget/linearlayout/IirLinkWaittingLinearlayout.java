/*
 * A card that walks a networked infrared device through learning one remote key. It sends a
 * learn-wait command, then listens on the shared DataLooked observer for replies and leaves
 * through ChangeCard when learning fails. A "study" reply stores the learned code and shows a
 * prompt view; a test command sent from that prompt leads to a "test_result" reply, which posts
 * the code through ForwardService.addDeviceKey. The right title button sends a keep-the-key
 * command once a code exists, and its reply marks the key as learned in the host activity's
 * learnKeydata list. The observer is added in onStart and removed in onStop, and the Context must
 * be a LinearLayoutActivity.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.ForwardService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralIirTypeInThree;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.activity.control.LinearLayoutActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.IirBrandnameWithLinkEntity;
import com.valvito.threeinone.model.IirDevLearnTheKeyModel;
import com.valvito.threeinone.model.OrderModel;

import java.util.HashMap;
import java.util.Iterator;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * ir 联网等待按键/联网进行学习
 * switch the intent viewTag
 */
public class IirLinkWaittingLinearlayout extends ILinearLayout implements View.OnClickListener {
    private ImageView iir_link_iir;
    private TextView iir_link_waitting_tv;
    private LinearLayoutActivity hostActivity;
    private TextView tv;
    /**
     * The default of 2 is always overwritten by initIntentData: it becomes 0 with no intent data,
     * or the "view_tag" value. Only 2 sends the learn request in onStart, and only 1 changes the
     * prompt text in initView.
     */
    private int viewTag = 2;
    /**
     * Key id in the local numbering; threeKeyId converts it per device_id before it is sent to the
     * device or the service.
     */
    private int keyId;
    private String keyNa;
    private int remote_id;
    private int device_id;
    //    judge the keep the key and return the iir_editor layout
    private boolean learn_editor = true;
    /**
     * Learned code from the "study" reply, sent as "code" when the test_result reply arrives; it
     * stays null until a study reply is seen.
     */
    private String codeKey;
    private DataLook iLook;
    /**
     * Stays 1 until a study reply sets it to 0; while it is 1 the right title button does nothing,
     * so no keep command can go out before a code exists.
     */
    private int getIrData = 1;
    private IirBrandnameWithLinkEntity iirBrandnameWithLinkEntity;
    /**
     * Created on the constructing thread; used only to delay leaving the card by 1000 ms after a
     * command error.
     */
    private Handler handler = new Handler();
    /**
     * 1 makes every exit from a failed or errored learn call changeOutLayout(2); 0 (the default
     * when "return_tag" is absent) calls changeOutLayout().
     */
    private int returnTag;
    private OkHttpClient okHttpClient = new OkHttpClient();


    private TextView iir_learn_tp;

    /**
     * Intent data must be read before initView, because initView uses viewTag to pick the prompt
     * text; the cast to LinearLayoutActivity throws for any other Context.
     */
    public IirLinkWaittingLinearlayout(Context context, ChangeCard iChange, HashMap<String, Object> intentData) {
        super(context);
        this.context = context;
        this.iChange = iChange;
        this.intentData = intentData;
        hostActivity = (LinearLayoutActivity) context;
        LayoutInflater.from(context).inflate(R.layout.iir_link_waitting_linearlayout, this, true);
        initIntentData();
        initView();
        initEvent();
        initData();
    }

    /**
     * With null intent data viewTag becomes 0, so onStart sends no learn request.
     */
    public IirLinkWaittingLinearlayout(Context context, ChangeCard iChange) {
        this(context, iChange, null);
    }

    private void initIntentData() {
        if (intentData == null) {
            viewTag = 0;
            return;
        }
        // With intent data, "view_tag" must be present, and for view_tag 2 so must key_id,
        // remote_id and device_id, since they are unboxed into ints.
        viewTag = (int) intentData.get("view_tag");
        if (viewTag == 2) {
            keyId = (int) intentData.get("key_id");
            remote_id = (Integer) intentData.get("remote_id");
            device_id = (Integer) intentData.get("device_id");
            keyNa = (String) intentData.get("key_name");
            if (device_id == 65535){
                learn_editor = (Boolean) intentData.get("learn_editor");
            }
            // Checked for null first so an absent entry leaves returnTag at 0 instead of failing
            // on unboxing.
            if (intentData.get("return_tag") != null) {
                returnTag = (Integer) intentData.get("return_tag");
            }
            if (intentData.containsKey("brand_info")) {
                iirBrandnameWithLinkEntity = (IirBrandnameWithLinkEntity) intentData.get("brand_info");
            }
        }
    }

    private void addLook() {
        // Reply handler: sorts replies by cmd, then by the top-level "result" (delivery error) or
        // the nested "data" result (learning outcome).
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage response) {
                try {
                    JSONObject object = new JSONObject(response.data);
                    if (object.getInt("cmd") == OrderTool.ORDER_FORWORD) {
                        // A top-level "result" marks a delivery error; a result of 0 is ignored,
                        // any other value shows a toast and leaves after one second.
                        if (object.has("result")) {//指令下发错误
                            if (OrderTool.getResult(object) != 0) {
                                // Result 66 is shown as device offline; every other non-zero value
                                // is shown as a generic failure.
                                if (OrderTool.getResult(object) == 66) {
                                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.dev_offline));
                                } else {
                                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.to_do_fail));
                                }
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (returnTag == 1) {
                                            iChange.changeOutLayout(2);
                                        } else {
                                            iChange.changeOutLayout();
                                        }
                                    }
                                }, 1000);
                            }
                        } else {//指令下发成功
                            // The learning outcome arrives as a JSON string inside "data" and is
                            // parsed a second time.
                            JSONObject data = new JSONObject(object.getString("data"));
                            if (data.getString("result").equals("success")) {//学习成功
                                // Study success: unlock the keep button, show the animated prompt
                                // and keep the code for the later test step.
                                if (TogetherIirData.judgeDataTag(data, "irdata_manager", "study")) {
                                    getIrData = 0;
                                    getKeyToDoDraw();
                                    codeKey = data.getString("code");
                                } else if (TogetherIirData.judgeDataTag(data, "irdata_manager", "test_result")) {
                                    // Test success: the payload carries the stored code,
                                    // device_id, an empty model and, only when brand_info was
                                    // passed, the brand name and id.
                                    ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("code", codeKey);
                                    jsonObject.put("device_id", device_id);
                                    jsonObject.put("model", "");
                                    if (iirBrandnameWithLinkEntity != null) {
                                        jsonObject.put("brand", iirBrandnameWithLinkEntity.getBrand());
                                        jsonObject.put("brandid", iirBrandnameWithLinkEntity.getBrandId());
                                    }
                                    forwardService.addDeviceKey(threeKeyId(), remote_id, hostActivity.getDevInfo().getiSn(), keyNa, jsonObject.toString());
                                }
                            } else if (data.getString("result").equals("none_hw_code")) {
                                //处理删除已保存的key信息
                                Iterator<IirDevLearnTheKeyModel> iterator = hostActivity.learnKeydata.iterator();
                                // Removes every saved entry with this keyId so the key is no
                                // longer listed after a failure; the no_mem, timeout and other
                                // failure branches below repeat this removal and differ only in
                                // the toast they show.
                                while (iterator.hasNext()) {
                                    if (iterator.next().getKeyId() == keyId) {
                                        iterator.remove();
                                    }
                                }
                                ToastUtil.show(context, R.string.iir_learnkey_fail);
                                if (returnTag == 1) {
                                    iChange.changeOutLayout(2);
                                } else {
                                    iChange.changeOutLayout();
                                }
                            } else if (data.getString("result").equals("no_mem")) {
                                //处理删除已保存的key信息
                                Iterator<IirDevLearnTheKeyModel> iterator = hostActivity.learnKeydata.iterator();
                                while (iterator.hasNext()) {
                                    if (iterator.next().getKeyId() == keyId) {
                                        iterator.remove();
                                    }
                                }
                                ToastUtil.show(context, SyroraApplication.getStringResources(R.string.ir_full));
                                if (returnTag == 1) {
                                    iChange.changeOutLayout(2);
                                } else {
                                    iChange.changeOutLayout();
                                }
                            }else if (data.getString("result").equals("timeout")){
                                //超时
                                Iterator<IirDevLearnTheKeyModel> iterator = hostActivity.learnKeydata.iterator();
                                while (iterator.hasNext()) {
                                    if (iterator.next().getKeyId() == keyId) {
                                        iterator.remove();
                                    }
                                }
                                ToastUtil.show(context, R.string.learn_timeout);
                                if (returnTag == 1) {
                                    iChange.changeOutLayout(2);
                                } else {
                                    iChange.changeOutLayout();
                                }
                            } else {//学习失败
                                Iterator<IirDevLearnTheKeyModel> iterator = hostActivity.learnKeydata.iterator();
                                while (iterator.hasNext()) {
                                    if (iterator.next().getKeyId() == keyId) {
                                        iterator.remove();
                                    }
                                }
                                ToastUtil.show(context, R.string.iir_learnkey_fail);
                                if (returnTag == 1) {
                                    iChange.changeOutLayout(2);
                                } else {
                                    iChange.changeOutLayout();
                                }
                            }
                        }
                    } else if (object.getInt("cmd") == OrderTool.ORDER_IIR_KEEP_THE_KEY) {
                        if (OrderTool.getResult(object) == 0) {
                            keepTheKey();
                            if (learn_editor) {
                                iChange.changeOutLayout();
                            } else {
                                iChange.changeOutLayout(2);
                            }
                        } else {
                            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.to_do_fail));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Both command codes are matched with the same forward id, so this one observer receives
        // the learn, test and keep replies.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_FORWORD, OrderTool.ID_FORWORD));
        iLook.addOrder(new OrderModel(OrderTool.ORDER_IIR_KEEP_THE_KEY, OrderTool.ID_FORWORD));
        // The observer is process-wide; onStop must remove it, or a card restarted by onStart
        // would handle each reply twice.
        DataLooked.getDataLooked().addObserver(iLook);
    }

    @Override
    public void onStart() {
        super.onStart();
        addLook();
        // The observer is added for every viewTag, but only viewTag 2 sends the learn request.
        if (viewTag == 2) {
            iirLearnForTheWaitting();
        }
    }

    private void iirLearnForTheWaitting() {
        ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);
        try {
            // Sends type 3 to the host's device serial and IR type, with a payload built from
            // remote_id and the mapped key id; any exception shows a failure toast instead of
            // crashing.
            forwardService.forwardData(SyroraInfo.userNa, 3, SyroraInfo.userId, SyroraInfo.homeId, hostActivity.getDevInfo().getiSn(), hostActivity.getDevInfo().getIrType(), TogetherIirData.iirLearnWaitting(remote_id, threeKeyId()));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.to_do_fail));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters the handler added in onStart, so replies arriving after the card stops are
        // not processed here.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    private void keepTheKey() {
        // Only the first entry with a matching keyId is touched: it is marked learned if it was
        // not already, and the method returns. For example, an entry for keyId 5 with haveLearn
        // false becomes true and nothing is appended; a new learned entry is added only when no
        // entry matches.
        for (IirDevLearnTheKeyModel model : hostActivity.learnKeydata) {//判断保存的历史记录中的指令保存是否已存在
            if (model.getKeyId() == keyId) {
                if (model.isHaveLearn()) {
                    return;
                } else {
                    model.setHaveLearn(true);
                    return;
                }
            }
        }
        IirDevLearnTheKeyModel iirDevLearnTheKeyModel = new IirDevLearnTheKeyModel();
        iirDevLearnTheKeyModel.setKeyId(keyId);
        iirDevLearnTheKeyModel.setHaveLearn(true);
        hostActivity.learnKeydata.add(iirDevLearnTheKeyModel);
    }

    private void getKeyToDoDraw() {
        // Swaps the waiting text for the prompt, then grows its width from half size while fading
        // it in from 0.2 alpha, both over 1200 ms (300 * 4) and started together.
        iir_link_waitting_tv.setVisibility(GONE);
        iir_learn_tp.setVisibility(VISIBLE);
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(iir_learn_tp, "scaleX",0.5f, 1f);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(iir_learn_tp, "alpha", 0.2f, 1f);
        fadeAnim.setDuration(300*4);
        animator1.setDuration(300*4);
        //创建动画集合
        AnimatorSet animatorSet = new AnimatorSet();
        //添加动画
        animatorSet.play(fadeAnim).with(animator1);
        //开始动画
        animatorSet.start();
    }

    private void initData() {

    }

    private void initView() {
        iir_link_iir = getView(R.id.iir_link_iir);
        iir_link_waitting_tv = getView(R.id.iir_link_waitting_tv);
        //处理红外资源
        if (hostActivity.getDevInfo().getIrType() == NWDevType.Iir.getTypeValue() || hostActivity.getDevInfo().getIrType() == NWDevType.IirNoEnvir.getTypeValue()) {
            iir_link_iir.setBackgroundResource(R.mipmap.iir_link_waitting_with_ig_7);
            iir_link_waitting_tv.setText(SyroraApplication.getStringResources(R.string.iir_waitting_learn));
        } else if (hostActivity.getDevInfo().getIrType() == NWDevType.IirPower.getTypeValue() || hostActivity.getDevInfo().getIrType() == NWDevType.IirPowerLite.getTypeValue()) {
            iir_link_iir.setBackgroundResource(R.mipmap.iir_link_waitting_with_ig_6);
            iir_link_waitting_tv.setText(SyroraApplication.getStringResources(R.string.iir_power_waitting_with_learn));
        }
        // The prompt is looked up after the type-specific setup; viewTag 1 replaces its text with
        // the link-waiting string.
        iir_learn_tp = getView(R.id.iir_learn_tp,this);
        if (viewTag == 1) {
            iir_learn_tp.setText(SyroraApplication.getStringResources(R.string.iir_link_waitting));
        }
    }

    private void initEvent() {

    }

    @Override
    public void initTitle(HashMap<String, View> titleCell) {
        // All four title cells must be present in the map, since each is used without a null
        // check; the add button is hidden, the keep label shown, and both sides send clicks to
        // onClick.
        LinearLayout layout_left_ll = (LinearLayout) titleCell.get("layout_left_ll");
        LinearLayout layout_right_ll = (LinearLayout) titleCell.get("layout_right_ll");
        View layout_right_add = titleCell.get("layout_right_add");
        layout_right_add.setVisibility(GONE);
        TextView layout_keep = (TextView) titleCell.get("layout_keep");
        layout_keep.setVisibility(VISIBLE);
        layout_left_ll.setOnClickListener(this);
        layout_right_ll.setOnClickListener(this);
    }

    @Override
    public void rightListern() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left_ll:
                // Going back sends no command to the device; it only leaves the card.
                iChange.changeOutLayout();
                break;
            case R.id.layout_right_ll://store the key to the remotecard in third system
                // No code has been learned yet, so the click is ignored.
                if (getIrData == 1) {
                    return;
                }
                ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);
                try {
                    int key = threeKeyId();
                    // Asks the device to store the learned code under the mapped key id; the reply
                    // is handled in the ORDER_IIR_KEEP_THE_KEY branch of the observer.
                    forwardService.forwardData(SyroraInfo.userNa, 3, SyroraInfo.userId, SyroraInfo.homeId, hostActivity.getDevInfo().getiSn(), hostActivity.getDevInfo().getIrType(), TogetherIirData.iirLearnKeepTheKey(remote_id, key));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iir_learn_tp:
                ForwardService forwardService1 = ServiceApi.getInstance().getService(ForwardService.class);
                try {
                    // Asks the device to test the learned code; a successful "test_result" reply
                    // triggers the addDeviceKey call in the observer.
                    forwardService1.forwardData(SyroraInfo.userNa, 3, SyroraInfo.userId, SyroraInfo.homeId, hostActivity.getDevInfo().getiSn(), hostActivity.getDevInfo().getIrType(), TogetherIirData.iirLearnTest());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }



    //-------------------------3 system to the local system-----------------------------------------
    private int threeKeyId() {
        // Maps the local key id to the id the device and service expect, chosen by device_id.
        // Types 1 and 65535 keep the id unchanged, so device_id 1 with keyId 12 gives 12. Types 2,
        // 3, 4, 6, 7 and 9 look the id up in their own GeneralIirTypeInThree table, and any other
        // device_id gives 0.
        int key = 0;
        if (device_id == 1) {
            key = keyId;
        } else if (device_id == 2) {
            key = GeneralIirTypeInThree.irTvKeyValueLink.get(keyId);
        } else if (device_id == 3) {
            key = GeneralIirTypeInThree.iirJingdingheKeyValueLink.get(keyId);
        } else if (device_id == 6) {//ACL
            key = GeneralIirTypeInThree.iirAclKeyValueLink.get(keyId);
        } else if (device_id == 7) {//IPTV
            key = GeneralIirTypeInThree.iirIptvKeyValueLink.get(keyId);
        } else if (device_id == 9) {//Amplifier

            key = GeneralIirTypeInThree.iirAudKeyValueLink.get(keyId);
        } else if (device_id == 4) {
            key = GeneralIirTypeInThree.iirDvdKeyValueLink.get(keyId);
        } else if (device_id == 65535) {//自定义
            key = keyId;
        }
        return key;
    }
}
