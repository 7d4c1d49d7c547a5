/*
 * Shows a control panel for a remote-controlled device with power, mode, timer, wind direction,
 * lock, sleep, anion and wind-speed keys. The constructor inflates the layout and collects the
 * buttons into viewArray, the wind-speed overlay images into windIvData and the labels into
 * viewTvArray. Each call to initUnLearnTheKey first runs resetView, then disables and greys every
 * button whose key value is missing from the learned types passed in.
 */
package com.valvito.threeinone.widget.linearlayout.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralIirTypeInThree;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.widget.linearlayout.ChangeCard;

import java.util.ArrayList;

public class DevIirAclDoLinearlayout extends IirDoLinearlayout {

    private ImageView learn_acl_power;//电源
    private ImageView learn_acl_mode;//模式
    private ImageView learn_acl_timer;//定时
    private ImageView learn_acl_winddir;//风向
    private ImageView learn_acl_lock;//锁
    private ImageView learn_acl_sleep;//睡眠模式
    private ImageView learn_acl_anior;//负离子
    private Button learn_acl_windup;//风速加
    private Button learn_acl_windown;//风速减
    private LinearLayout learn_tv_vol_ll;//按钮明暗切换背景
    private RelativeLayout tv_dir_rl;//方向图标切换背景
    private ImageView tv_wind_ig;
    private ImageView tv_wind_ig1;

    private ArrayList<View> viewArray;//所有要改变背景图片透明度的控件
    private ArrayList<TextView> viewTvArray;//所有要改变字体颜色的控件
    private ArrayList<ImageView> windIvData;//用来变色的图片

    public DevIirAclDoLinearlayout(Context context, ChangeCard changeCard) {
        super(context, changeCard, true);
        LayoutInflater.from(context).inflate(R.layout.activity_iir_acl_do, this, true);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        viewArray = new ArrayList<View>();
        // The number passed with each button is the key value that later code reads back as the
        // view's Integer tag: 0 for power, 82 to 87 for mode through anion, and 3 and 4 for wind
        // speed.
        learn_acl_power = getView(R.id.learn_acl_power, this, 0, viewArray);
        learn_acl_mode = getView(R.id.learn_acl_mode, this, 82, viewArray);
        learn_acl_timer = getView(R.id.learn_acl_timer, this, 83, viewArray);
        learn_acl_winddir = getView(R.id.learn_acl_winddir, this, 84, viewArray);
        learn_acl_lock = getView(R.id.learn_acl_lock, this, 85, viewArray);
        learn_acl_sleep = getView(R.id.learn_acl_sleep, this, 86, viewArray);
        learn_acl_anior = getView(R.id.learn_acl_anion, this, 87, viewArray);

        // Wind-speed buttons are greyed through these two images, kept in this order, rather than
        // through their own backgrounds.
        windIvData = new ArrayList<>();
        tv_wind_ig = getView(R.id.tv_vol_ig, windIvData);
        tv_wind_ig1 = getView(R.id.tv_vol_ig1, windIvData);

        learn_acl_windup = getView(R.id.learn_acl_windup, this, 3, viewArray);
        learn_acl_windown = getView(R.id.learn_acl_winddown, this, 4, viewArray);

        initViewTv();
    }

    /**
     * 初始化所有自定控件颜色变化
     */
    private void initViewTv() {
        viewTvArray = new ArrayList<>();
        // Each label gets the same key value as its button so that unlearned buttons can find
        // their label by tag. Wind direction (84) has no label.
        getView(R.id.learn_acl_mode_tv, 82, viewTvArray);
        getView(R.id.learn_acl_timer_tv, 83, viewTvArray);
        getView(R.id.learn_acl_lock_tv, 85, viewTvArray);
        getView(R.id.learn_acl_sleep_tv, 86, viewTvArray);
        getView(R.id.learn_acl_anion_tv, 87, viewTvArray);
    }

    /**
     * 初始化未学习按键样式
     */
    @Override
    protected void initUnLearnTheKey(int[] typeArray) {
        // Restoring every button first lets a key that was unlearned on an earlier call, but is
        // learned now, regain its normal look.
        resetView();
        int windIvDataIndex = 0;

        for (View view : viewArray) {
            int viewTag = (Integer) view.getTag();
            // isExist ends true only when no entry of typeArray maps to this tag, so true means
            // the key is not learned. An empty typeArray therefore greys every button. Each type
            // must have an entry in the map, because the Integer it returns is unboxed for the
            // comparison.
            boolean isExist = true;
            for (int type : typeArray) {
                if (viewTag == GeneralIirTypeInThree.iirAclKeyValueLinkToThree.get(type)) {
                    isExist = false;
                    break;
                } else {
                    isExist = true;
                }
            }
            if (isExist) {
                view.setEnabled(false);
                if (viewTag == 3 || viewTag == 4) {
                    // Overlays are handed out in the order the unlearned wind buttons appear in
                    // viewArray. With only tag 4 unlearned, the first image gets do_vol_4.
                    windIvData.get(windIvDataIndex).setBackgroundResource(SyroraApplication.getDrawIdResources("do_vol_" + viewTag));
                    ++windIvDataIndex;
                } else {
                    view.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + viewTag + "_3"));
                    for (TextView textView : viewTvArray) {
                        int textTag = (Integer) textView.getTag();
                        if (textTag == viewTag) {
                            textView.setTextColor(getResources().getColor(R.color.unlearn_key_tv));
                        }
                    }
                }
            }
        }
    }

    /**
     * 恢复图片状态
     */
    private void resetView() {
        for (View view : viewArray) {
            view.setEnabled(true);
            int tag = (Integer) view.getTag();
            // Either wind tag clears every overlay. Power (0) takes a fixed on/off image instead
            // of a numbered _1 drawable.
            if (tag == 3 || tag == 4) {

                for (ImageView ig : windIvData) {
                    ig.setBackgroundResource(R.color.transparency);
                }
            } else if (tag == 0) {
                view.setBackgroundResource(R.mipmap.img_big_on_off);
            }else{
                view.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + tag + "_1"));
            }

        }
        for (TextView textView : viewTvArray) {
            textView.setTextColor(getResources().getColor(R.color.main_color));
        }
    }

}
