/*
 * Shows a TV remote panel whose keys each carry a numeric key id, and either sends the pressed key
 * as an infrared command or, when not in control mode, returns it to the hosting activity as a
 * scene action. setAllKey receives the key values the device has learned and keeps them for click
 * checks. It then drives initUnLearnTheKey, which first restores every key through resetView and
 * then greys out and disables keys with no learned value. onEvent reads the device's extend JSON
 * to choose between the learned-file mode and the lookup-table mode before acting on the click.
 */
package com.valvito.threeinone.widget.linearlayout.control;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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

public class DevIirTvDoLinearlayout1 extends IirDoLinearlayout {
  private ImageView learn_tv_origin; //原位
  private ImageView learn_tv_page; //页
  private ImageView learn_tv_stop_vol; //静无
  private ImageView learn_tv_info; //信息
  private ImageView learn_tv_return; //返回
  private Button learn_tv_vol_up; // 音 +
  private Button learn_tv_vol_down; // 音 -
  private Button learn_tv_event_up; // 台 +
  private Button learn_tv_event_down; // 台 -
  private Button btn_up; // 方向键上
  private Button btn_down; //方向键 下
  private Button btn_left; //方向键左
  private Button btn_right; //方向键右
  private Button btn_center; //确认键 方向键中
  private ImageView learn_tv_power;  //开关键

  /**
   * Rebuilt on each scene-mode click; the one built last is the one put into the result intent.
   */
  private ReqSceneInfoModel.SceneAction reqSceneAction; // 请求对象
  private ReqSceneInfoModel.SceneAction.ActionContent reqActionContent; // 请求对象

  //数据   一下为根据参数修改 数据
  private ArrayList<View> viewArray; //虚线框
  /**
   * Overlay images for the direction pad; an unlearned direction key is drawn onto the next unused
   * overlay in list order, not onto a fixed one.
   */
  private ArrayList<ImageView> dirIvData; //方向
  /**
   * Volume and channel overlays follow the same fill-in-order scheme, two overlays each.
   */
  private ArrayList<ImageView> volIvData; //音
  private ArrayList<ImageView> eventIvData; //台


  private ImageView tv_dir_ig;
  private ImageView tv_dir_ig1;
  private ImageView tv_dir_ig2;
  private ImageView tv_dir_ig3;

  private ImageView tv_vol_ig;
  private ImageView tv_vol_ig1;

  private ImageView tv_event_ig;
  private ImageView tv_event_ig1;
  //数据
  private ArrayList<TextView> viewTvArray; //文字框集合


  // 对外接口对象
  private DevIirTvDoLinearlayout.TurnViewPager iTurnViewPager;

  public DevIirTvDoLinearlayout1(Context context, ChangeCard changeCard) {
    super(context, changeCard, false);
    // Inflated before initView so the ids looked up there exist as children of this layout.
    LayoutInflater.from(context).inflate(R.layout.activity_tv_telecontroller, this, true);

    initView();
  }

  private void initView() {
    // The number passed with each key is its key id, read back through getTag in onEvent and
    // initUnLearnTheKey; the order of adding to viewArray sets the order in which group overlays
    // are filled.
    viewArray = new ArrayList<>();
    //学习
    learn_tv_power = getView(R.id.learn_tv_power, this, 0, viewArray);
    learn_tv_page = getView(R.id.learn_tv_page, this, 17, viewArray);
    learn_tv_stop_vol = getView(R.id.learn_tv_stop_vol, this, 14, viewArray);
    learn_tv_return = getView(R.id.learn_tv_return, this, 16, viewArray);
    learn_tv_info = getView(R.id.learn_tv_info, this, 15, viewArray);
    learn_tv_origin = getView(R.id.learn_tv_origin, this, 31, viewArray);

    //btn
    btn_up = getView(R.id.btn_up, this, 77, viewArray);
    // Together with btn_up above, ids 77 to 80 form the direction group in initUnLearnTheKey and
    // resetView; 12 is the centre key, whose own text is greyed separately.
    btn_down = getView(R.id.btn_down, this, 78, viewArray);
    btn_left = getView(R.id.btn_left, this, 79, viewArray);
    btn_right = getView(R.id.btn_right, this, 80, viewArray);
    btn_center = getView(R.id.btn_center, this, 12, viewArray);

    // Volume down (4) is added before volume up (3), and channel down (2) before up (1), so when
    // both keys of a pair are unlearned the first overlay gets the down image.
    learn_tv_vol_down = getView(R.id.learn_tv_vol_down, this, 4, viewArray);
    learn_tv_vol_up = getView(R.id.learn_tv_vol_up, this, 3, viewArray);
    learn_tv_event_down = getView(R.id.learn_tv_event_down, this, 2, viewArray);
    learn_tv_event_up = getView(R.id.learn_tv_event_up, this, 1, viewArray);

    //方向
    dirIvData = new ArrayList<>();
    tv_dir_ig = getView(R.id.tv_dir_ig, dirIvData);
    tv_dir_ig1 = getView(R.id.tv_dir_ig1, dirIvData);
    tv_dir_ig2 = getView(R.id.tv_dir_ig2, dirIvData);
    tv_dir_ig3 = getView(R.id.tv_dir_ig3, dirIvData);

    //音
    volIvData = new ArrayList<>();
    tv_vol_ig = getView(R.id.tv_vol_ig, volIvData);
    tv_vol_ig1 = getView(R.id.tv_vol_ig1, volIvData);

    //台
    eventIvData = new ArrayList<>();
    tv_event_ig = getView(R.id.tv_event_ig, eventIvData);
    tv_event_ig1 = getView(R.id.tv_event_ig1, eventIvData);


    //加号跳转学习
    getView(R.id.iir_learn_nu, this);

    initViewTv();
  }

  /**
   * Stores the callback used by onTurnViewPager; a later call replaces it.
   */
  public void iTurnViewPager(DevIirTvDoLinearlayout.TurnViewPager iTurnViewPager) {
    this.iTurnViewPager = iTurnViewPager;
  }

  @Override protected void onTurnViewPager() {
    // Asks for page 1; without a callback nothing happens.
    if (iTurnViewPager != null) iTurnViewPager.turnViewPager(1);
  }

  /**
   * Set by setAllKey; in lookup-table mode onEvent checks the mapped key value against this list.
   */
  protected ArrayList<Integer> keyAll;   //该设备所有已经学习的的key

  /**
   * Must run before keys are clicked in lookup-table mode. Copies the list into allKey and
   * restyles every key; an empty list leaves all keys disabled, since no learned value can match.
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
      if (!o.has("m_keyfile")) k = 1;

      // Maps the view's key id to the command value that is sent or stored.
      keyVal = GeneralIirTypeInThree.irTvKeyValueLink.get(keyId);
      // When controlTag is false the click only selects a key for a scene, which is handed back to
      // the activity instead of being sent.
      if (!controlTag) {

        reqSceneAction = new ReqSceneInfoModel.SceneAction();
        reqSceneAction.setiName(devInfo.getiName());
        reqSceneAction.setDeviceId(devInfo.getiId());
        reqSceneAction.setRemoteType(devInfo.getiType());
        reqSceneAction.setSn(devInfo.getiSn());
        reqSceneAction.setDeviceType(devInfo.getIrType());
        reqSceneAction.setiExtend(devInfo.getiExtend());
        reqActionContent = new ReqSceneInfoModel.SceneAction.ActionContent();
        // A JSON field missing here makes getInt or getString throw JSONException, which ends the
        // click with only a stack trace and no result.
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
        // The scene action travels under remote_control_result with result code 1003, and the
        // activity is finished right after.
        hostActivity.setResult(1003, i);
        ((LinearLayoutActivity) context).finish();
        return; //要阻断 否则其他操作无法执行
      }
      //控制方式
      if (k == 0) toDoOrder(0, 0, 0, 0, 0, keyVal, k, TogetherIirData.IIR_TP_OTHER);
      else {
        // A null keyAll here, before setAllKey has run, is treated as nothing learned and shows
        // the unlearned toast.
        if (keyAll != null && keyAll.contains(keyVal))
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

  private void initViewTv() {
    // Labels are tagged with the same key ids as their buttons so initUnLearnTheKey can grey the
    // label of an unlearned key by matching tags; keys without a label here only change
    // background.
    viewTvArray = new ArrayList<>();
    //所有是根据具体得布局调整的 数组管理
    getView(R.id.learn_tv_page_tv, 17, viewTvArray);
    getView(R.id.learn_tv_stop_vol_tv, 14, viewTvArray);
    getView(R.id.learn_tv_return_tv, 16, viewTvArray);
    getView(R.id.learn_tv_info_tv, 15, viewTvArray);
    getView(R.id.learn_tv_origin_tv, 31, viewTvArray);
  }

  @Override
  protected void initUnLearnTheKey(int[] key) {
    // Reset first so keys learned since the previous call become enabled again and lose their grey
    // styling.
    resetView();// 先重置
    int dirI = 0; //方向
    int volI = 0; // 音
    int eventI = 0; //台
    boolean unLearnKey;
    // A key counts as learned when any learned value maps back through irTvKeyValueLinkToThree to
    // its key id.
    for (View view : viewArray) {
      int keyId = (int) view.getTag();
      unLearnKey = true;
      for (int aKey : key) {
        int val = GeneralIirTypeInThree.irTvKeyValueLinkToThree.get(aKey);
        if (keyId == val) {
          unLearnKey = false;
          break;
        }
      }
      //是按钮需要重置背景
      if (unLearnKey) {
        view.setEnabled(false); //设置不可点击
        // Example: with only down (78) and right (80) unlearned, tv_dir_ig gets do_dir_78 and
        // tv_dir_ig1 gets do_dir_80, because dirI advances only for unlearned direction keys, in
        // viewArray order.
        if (keyId == 77 || keyId == 78 || keyId == 79 || keyId == 80) {
          dirIvData.get(dirI)
              .setBackgroundResource(SyroraApplication.getDrawIdResources("do_dir_" + keyId));
          dirI++;
        } else if (keyId == 3 || keyId == 4) {
          volIvData.get(volI)
              .setBackgroundResource(SyroraApplication.getDrawIdResources("do_vol_" + keyId));
          volI++;
        } else if (keyId == 1 || keyId == 2) {
          eventIvData.get(eventI)
              .setBackgroundResource(SyroraApplication.getDrawIdResources("do_event_" + keyId));
          eventI++;
        } else {
          // Other keys swap to their _3 drawable, e.g. key 17 uses dev_iir_copy_key_learn_17_3,
          // while resetView restores the _1 one.
          view.setBackgroundResource(
              SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + keyId + "_3"));
          //文字也要修改颜色
          for (TextView textView : viewTvArray) {
            int tag = (int) textView.getTag();
            if (tag == keyId) {
              textView.setTextColor(getResources().getColor(R.color.unlearn_key_tv));
            }
          }
          // The centre key is a Button with its own text and has no entry in viewTvArray, so its
          // text is greyed here.
          if (keyId == 12) btn_center.setTextColor(getResources().getColor(R.color.unlearn_key_tv));
        }
      }
    }
  }

  /**
   * Undoes what initUnLearnTheKey changes: every key enabled, group overlays transparent, other
   * keys back to their _1 drawable and all label texts in the main colour.
   */
  private void resetView() {
    //改边状态之前 要先重置
    for (View view : viewArray) {
      view.setEnabled(true);
      int keyId = (int) view.getTag();
      // Group overlays are cleared as a whole, once per member key, so no stale image remains
      // before initUnLearnTheKey reassigns them.
      if (keyId == 77 || keyId == 78 || keyId == 79 || keyId == 80) {
        for (ImageView imageView : dirIvData) {
          imageView.setBackgroundResource(R.color.transparency);
        }
      } else if (keyId == 3 || keyId == 4) {
        for (ImageView imageView : volIvData) {
          imageView.setBackgroundResource(R.color.transparency);
        }
      } else if (keyId == 1 || keyId == 2) {
        for (ImageView imageView : eventIvData) {
          imageView.setBackgroundResource(R.color.transparency);
        }
      } else {
        view.setBackgroundResource(
            SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + keyId  + "_1"));
      }
    }
    for (TextView textView : viewTvArray) {
      textView.setTextColor(getResources().getColor(R.color.main_color));
    }

    btn_center.setTextColor(getResources().getColor(R.color.main_color));
  }
}
