/*
 * Shows an amplifier remote screen with power, info, mute, four direction arrows, a centre key and
 * volume up and down. The buttons are kept in viewArray along with their key values, and their
 * overlay images are kept in dirIvData and volIvData. Each call to initUnLearnTheKey first
 * restores every button through resetView, then disables and greys the buttons whose key values
 * are missing from the learned types passed in.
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

/**
 * 功放
 */

public class DevIirAudDoLinearlayout extends IirDoLinearlayout {

    private ImageView learn_aud_power;//电源
    private ImageView learn_aud_info;//信息
    private TextView learn_aud_info_tv;
    private ImageView learn_aud_stop_vol;//静音
    private TextView learn_aud_stop_vol_tv;
    private TextView learn_aud_vol_tv;//显示音量

    private Button learn_aud_volup;//音量加
    private Button learn_aud_voldown;//音量减
    private LinearLayout learn_tv_vol_ll;//按钮明暗切换背景
    private ImageView tv_vol_ig;
    private ImageView tv_vol_ig1;

    private ArrayList<View> viewArray;//所有要改变背景图片透明度的控件
    private ArrayList<TextView> viewTvArray;//所有要改变字体颜色的控件
    private ArrayList<ImageView> volIvData;//用来存储音量变色的控件

    private RelativeLayout tv_dir_rl;
    private ImageView tv_dir_ig;
    private ImageView tv_dir_ig1;
    private ImageView tv_dir_ig2;
    private ImageView tv_dir_ig3;
    private Button btn_up;
    private Button btn_down;
    private Button btn_left;
    private Button btn_right;
    private Button btn_center;
    private ArrayList<ImageView> dirIvData;

    public DevIirAudDoLinearlayout(Context context, ChangeCard changeCard) {
        super(context, changeCard, true);
        LayoutInflater.from(context).inflate(R.layout.activity_power_amplifier, this, true);
        initView();
    }

    /**
     * 初始化控件view
     */
    private void initView() {
        viewArray = new ArrayList<View>();
        // The number passed with each button is the key value that later code reads back as its
        // Integer tag. viewArray takes them in call order: 0, 15, 14, 77, 78, 79, 80, 12, 3, 4.
        learn_aud_power = getView(R.id.learn_aud_power, this, 0, viewArray);
        learn_aud_info = getView(R.id.learn_aud_info, this, 15, viewArray);
        learn_aud_stop_vol = getView(R.id.learn_aud_stop_vol, this, 14, viewArray);

        //方向箭头上下左右的键值依次是77到80
        btn_up = getView(R.id.btn_up, this, 77, viewArray);
        dirIvData = new ArrayList<>();
        // Direction buttons are greyed through these four images, and the order they are added
        // here sets the order they are handed out.
        tv_dir_ig = getView(R.id.tv_dir_ig, dirIvData);
        tv_dir_ig1 = getView(R.id.tv_dir_ig1, dirIvData);
        tv_dir_ig2 = getView(R.id.tv_dir_ig2, dirIvData);
        tv_dir_ig3 = getView(R.id.tv_dir_ig3, dirIvData);
        //音量加减的键值是3和4
        volIvData = new ArrayList<>();
        tv_vol_ig = getView(R.id.tv_vol_ig, volIvData);
        tv_vol_ig1 = getView(R.id.tv_vol_ig1, volIvData);
        btn_down = getView(R.id.btn_down, this, 78, viewArray);
        btn_left = getView(R.id.btn_left, this, 79, viewArray);
        btn_right = getView(R.id.btn_right, this, 80, viewArray);
        btn_center = getView(R.id.btn_center, this, 12, viewArray);
        learn_aud_volup = getView(R.id.learn_aud_volup, this, 3, viewArray);
        learn_aud_voldown = getView(R.id.learn_aud_voldown, this, 4, viewArray);
        initViewTv();
    }

    /**
     * 初始化自定义控件
     */
    private void initViewTv() {
        viewTvArray = new ArrayList<>();
        // The info and mute labels carry their buttons' key values (15 and 14) so that an
        // unlearned button can find its label by tag.
        learn_aud_info_tv = getView(R.id.learn_aud_info_tv, 15, viewTvArray);
        learn_aud_stop_vol_tv = getView(R.id.learn_aud_stop_vol_tv, 14, viewTvArray);
    }

    /**
     * 初始化未学习按键的颜色
     */
    @Override
    protected void initUnLearnTheKey(int[] typeArray) {
        // Restoring first lets a key that was unlearned earlier, but is learned now, regain its
        // normal look.
        resetView();
        int dirIvDataIndex = 0;
        int volIvDataIndex = 0;
        for (View view : viewArray) {
            int viewTag = (Integer) view.getTag();
            // isExist ends true only when no entry of typeArray maps to this tag, so true means
            // unlearned, and an empty typeArray greys every button. Each type needs an entry in
            // iirAudKeyValueLinkToThree, because the returned Integer is unboxed.
            boolean isExist = true;
            for (int type : typeArray) {
                if (viewTag == GeneralIirTypeInThree.iirAudKeyValueLinkToThree.get(type)) {
                    isExist = false;
                    break;
                } else {
                    isExist = true;
                }
            }
            if (isExist) {
                view.setEnabled(false);
                if (viewTag == 77 || viewTag == 78 || viewTag == 79 || viewTag == 80) {
                    // Overlays are taken in the order the unlearned arrows appear in viewArray.
                    // For example, with only left (79) and right (80) unlearned, the first two
                    // images get do_dir_79 and do_dir_80.
                    dirIvData.get(dirIvDataIndex).setBackgroundResource(SyroraApplication.getDrawIdResources("do_dir_" + viewTag));
                    ++dirIvDataIndex;
                } else if (viewTag == 3 || viewTag == 4) {
                    volIvData.get(volIvDataIndex).setBackgroundResource(SyroraApplication.getDrawIdResources("do_vol_" + viewTag));
                    ++volIvDataIndex;
                } else {
                    view.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + viewTag + "_3"));
                    for (TextView textView : viewTvArray) {
                        int textTag = (Integer) textView.getTag();
                        if (textTag == viewTag) {
                            textView.setTextColor(getResources().getColor(R.color.unlearn_key_tv));
                        }
                    }
                    // The centre key is a Button with its own text and has no label in
                    // viewTvArray, so its text colour is set directly.
                    if (viewTag == 12) {
                        btn_center.setTextColor(getResources().getColor(R.color.unlearn_key_tv));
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

            // Any arrow tag clears all four direction overlays, and any volume tag clears both
            // volume overlays. This runs once per matching button, with the same result each time.
            if (tag == 77 || tag == 78 || tag == 79 || tag == 80) {
                for (ImageView ig : dirIvData) {
                    ig.setBackgroundResource(R.color.transparency);
                }
            } else if (tag == 3 || tag == 4) {
                for (ImageView ig : volIvData) {
                    ig.setBackgroundResource(R.color.transparency);
                }
            } else {
                view.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + tag + "_1"));
            }

        }
        for (TextView textView : viewTvArray) {
            textView.setTextColor(getResources().getColor(R.color.main_color));
        }
        // The centre key's text is reset here because viewTvArray does not hold it.
        btn_center.setTextColor(getResources().getColor(R.color.main_color));
    }

}
