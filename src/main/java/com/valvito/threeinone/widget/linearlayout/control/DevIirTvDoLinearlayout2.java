/*
 * Shows the digit pad of a TV or set-top box remote and handles its clicks like the main TV panel:
 * in control mode the mapped key value is sent, otherwise a scene action for the key is returned
 * to the hosting activity. devTag selects which pair of tables maps key ids to command values and
 * back. setAllKey stores the learned values and disables the digits that have none, using devTag
 * at that moment, so setDevTag has to come first to affect the styling. initUnLearnTheKey relies
 * on resetView to undo the previous pass.
 */
package com.valvito.threeinone.widget.linearlayout.control;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralIirTypeInThree;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.activity.control.LinearLayoutActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.model.ReqSceneInfoModel;
import com.valvito.threeinone.widget.linearlayout.ChangeCard;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DevIirTvDoLinearlayout2 extends IirDoLinearlayout {
  private ImageView key0;
  private ImageView key1;
  private ImageView key2;
  private ImageView key3;
  private ImageView key4;
  private ImageView key5;
  private ImageView key6;
  private ImageView key7;
  private ImageView key8;
  private ImageView key9;
  private ImageView keyNu;
  private ReqSceneInfoModel.SceneAction reqSceneAction; // 请求对象
  private ReqSceneInfoModel.SceneAction.ActionContent reqActionContent; // 请求对象
  //数据   一下为根据参数修改 数据
  private ArrayList<ImageView> viewArray; //虚线框
  //数据
  private ArrayList<TextView> viewTvArray; //文字框集合
  /**
   * Values accepted by setDevTag; any other value maps every key to 0.
   */
  public static int TV = 1,JIDINGHE=2;
  /**
   * Stays TV unless setDevTag changes it.
   */
  private int devTag =TV;

  public DevIirTvDoLinearlayout2(Context context, ChangeCard changeCard) {
    super(context, changeCard,false);
    LayoutInflater.from(context).inflate(R.layout.activity_tv_telecontroller2, this, true);
    initView();
  }

  private void initView() {
    viewArray = new ArrayList<>();
    //学习
    key1 = getView(R.id.img_one, this, 21, viewArray);
    key2 = getView(R.id.img_two, this, 22, viewArray);
    key3 = getView(R.id.img_three, this, 23, viewArray);
    key4 = getView(R.id.img_four, this, 24, viewArray);
    key5 = getView(R.id.img_five, this, 25, viewArray);
    key6 = getView(R.id.img_s, this, 26, viewArray);
    key7 = getView(R.id.img_seven, this, 27, viewArray);
    key8 = getView(R.id.img_eight, this, 28, viewArray);
    key9 = getView(R.id.img_nine, this, 29, viewArray);
    key0 = getView(R.id.img_zero, this, 20, viewArray);
    keyNu = getView(R.id.img_shu, this, 30, viewArray);
  }

  protected ArrayList<Integer> keyAll;   //该设备所有已经学习的的key

  /**
   * Copies the learned values into allKey and restyles the pad with the current devTag; keyAll
   * must be set before clicks in lookup-table mode.
   */
  public void setAllKey(ArrayList<Integer> keyAll) {
    this.keyAll = keyAll;
    int length = keyAll.size();
    allKey = new int[length];
    for (int i = 0; i < length; i++) {
      allKey[i] = keyAll.get(i);
    }
    initUnLearnTheKey(allKey);
  }

  //点击事件的方法
  @Override
  protected void onEvent(View paramView) {
    int keyId = (int) paramView.getTag();
    int k = 0;
    int keyVal = 0;
    try {
      JSONObject o = new JSONObject(devInfo.getiExtend());
      // Without m_keyfile the device uses the lookup table (k = 1), where the key value must
      // appear in keyAll.
      if (!o.has("m_keyfile")) k = 1;
      // For a devTag that is neither TV nor JIDINGHE, keyVal is 0.
      keyVal =
          devTag == TV ? GeneralIirTypeInThree.irTvKeyValueLink.get(keyId)
              : devTag == JIDINGHE ? GeneralIirTypeInThree.iirJingdingheKeyValueLink.get(keyId) : 0;
      if (!controlTag) {

        reqSceneAction = new ReqSceneInfoModel.SceneAction();
        reqSceneAction.setiName(devInfo.getiName());
        reqSceneAction.setDeviceId(devInfo.getiId());
        reqSceneAction.setRemoteType(devInfo.getiType());
        reqSceneAction.setSn(devInfo.getiSn());
        reqSceneAction.setDeviceType(devInfo.getIrType());
        reqSceneAction.setiExtend(devInfo.getiExtend());
        reqActionContent = new ReqSceneInfoModel.SceneAction.ActionContent();
        if (k == 0) {  //学习方式
          //设置内容
          reqActionContent.setDevice_id(o.getInt("device_id"));
          reqActionContent.setM_keyfile(o.getString("m_keyfile"));
        } else {//查表方式
          if (!keyAll.contains(keyVal)) {
            ToastUtil.show(context,
                SyroraApplication.getStringResources(context, R.string.iir_key_unlearn));
            return; //如果没学习直接退出
          }
          reqActionContent.setRemote_id(o.getInt("remote_id"));
          reqActionContent.setDevice_id(o.getInt("device_id"));
        }

        reqActionContent.setCkey(keyVal);
        reqActionContent.setKeyId(keyId);
        reqSceneAction.setActionContent(reqActionContent);
        //向父类传递数据 退出这个页面
        Intent i = new Intent();
        i.putExtra("remote_control_result", reqSceneAction);
        // Returned with result code 1003 under remote_control_result, and the activity is finished
        // right after.
        hostActivity.setResult(1003, i);
        ((LinearLayoutActivity) context).finish();
        return; //要阻断 否则其他操作无法执行
      }
      //控制方式

      if (k == 0) toDoOrder(0, 0, 0, 0, 0, keyVal, k, TogetherIirData.IIR_TP_OTHER);
      else {
        if (keyAll.contains(keyVal))
          toDoOrder(0, 0, 0, 0, 0, keyVal, k, TogetherIirData.IIR_TP_OTHER);
        else {
          ToastUtil.show(context,
              SyroraApplication.getStringResources(context, R.string.iir_key_unlearn));
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    //通过点击的view 的tag 拿到控制码  通过控制码去控制的
  }

  public void setDevTag(int tag){
     this.devTag =tag;
  }

  @Override
  protected void initUnLearnTheKey(int[] key) {
    resetView();// 先重置
    boolean unLearnKey;
    for (View view : viewArray) {
      int keyId = (int) view.getTag();
      unLearnKey = true;
      for (int aKey : key) {
        // With an unknown devTag every val is 0, which matches none of the ids 20 to 30, so the
        // whole pad is disabled.
        int val =
            devTag == TV ? GeneralIirTypeInThree.irTvKeyValueLinkToThree.get(aKey)
                : devTag == JIDINGHE ? GeneralIirTypeInThree.iirJingdingheKeyValueLinkToThree.get(
                    aKey)

                    : 0;
        if (keyId == val) {
          unLearnKey = false;
          break;
        }
      }
      //是按钮需要重置背景
      if (unLearnKey) {
        // Unlearned digits switch to their _3 drawable, e.g. id 25 to dev_iir_copy_key_learn_25_3;
        // resetView puts back the _1 one.
        view.setBackgroundResource(
            SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + keyId + "_3"));
        view.setEnabled(false); //设置不可点击
      }
    }
  }

  /**
   * Re-enables every digit and restores its _1 drawable before a new pass marks the unlearned
   * ones.
   */
  private void resetView() {
    //改边状态之前 要先重置
    for (View view : viewArray) {
      view.setBackgroundResource(
          SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + (int) view.getTag() + "_1"));
      view.setEnabled(true);
    }
  }
}
