/*
 * Drives an IPTV box remote screen that enables or greys out keys according to an array of key
 * codes. initView registers key views with numeric values in viewArray, the direction and volume
 * overlays in dirIvData and volIvData, and three captions in viewTvArray. initUnLearnTheKey calls
 * resetView first, then maps each code through iirIptvKeyValueLinkToThree and disables every view
 * whose value no code reaches. Direction and volume keys show their unmatched state on overlays,
 * the others through greyed drawables and captions.
 */
package com.valvito.threeinone.widget.linearlayout.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralIirTypeInThree;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.widget.linearlayout.ChangeCard;

import java.util.ArrayList;

public class DevIirIptvDoLinearlayout extends IirDoLinearlayout {//IPTV

    private ImageView learn_iptv_power;
    private ImageView learn_iptv_page;
    private ImageView learn_iptv_return;
    private ImageView learn_iptv_info;

    private Button btn_left;
    private Button btn_up;
    private Button btn_down;
    private Button btn_right;
    private Button btn_center;

    private ImageView tv_dir_ig;
    private ImageView tv_dir_ig1;
    private ImageView tv_dir_ig2;
    private ImageView tv_dir_ig3;

    private Button learn_tv_vol_down;
    private Button learn_tv_vol_up;

    private ImageView tv_vol_ig;
    private ImageView tv_vol_ig1;

    private ArrayList<ImageView> dirIvData;

    /**
     * Volume overlays, filled in the order tv_vol_ig then tv_vol_ig1 and used by position like
     * dirIvData.
     */
    private ArrayList<ImageView> volIvData;

    private ArrayList<View> viewArray;
    private ArrayList<TextView> viewTvArray;


    public DevIirIptvDoLinearlayout(Context context, ChangeCard iChange) {
        super(context, iChange,true);
        LayoutInflater.from(context).inflate(R.layout.activity_tv_box, this, true);
        initView();
    }

    private void initView() {
        viewArray = new ArrayList<>();

        // These values are compared with view tags later; 77 to 80 are the direction pad, 12 the
        // center, 3 and 4 volume, and the rest go into drawable names.
        learn_iptv_power = getView(R.id.learn_iptv_power, this, 0, viewArray);
        learn_iptv_page = getView(R.id.learn_iptv_page, this, 17, viewArray);
        learn_iptv_return = getView(R.id.learn_iptv_return, this, 16, viewArray);
        learn_iptv_info = getView(R.id.learn_iptv_info, this, 15, viewArray);


        btn_up = getView(R.id.btn_up, this, 77, viewArray);
        btn_down = getView(R.id.btn_down, this, 78, viewArray);
        btn_left = getView(R.id.btn_left, this, 79, viewArray);
        btn_right = getView(R.id.btn_right, this, 80, viewArray);
        btn_center = getView(R.id.btn_center, this, 12, viewArray);

        dirIvData = new ArrayList<>();
        tv_dir_ig = getView(R.id.tv_dir_ig, dirIvData);
        tv_dir_ig1 = getView(R.id.tv_dir_ig1, dirIvData);
        tv_dir_ig2 = getView(R.id.tv_dir_ig2, dirIvData);
        tv_dir_ig3 = getView(R.id.tv_dir_ig3, dirIvData);

        volIvData = new ArrayList<>();

        tv_vol_ig = getView(R.id.tv_vol_ig, volIvData);
        tv_vol_ig1 = getView(R.id.tv_vol_ig1, volIvData);

        // Volume down (4) is added before volume up (3), so when both are unmatched tv_vol_ig
        // shows do_vol_4 and tv_vol_ig1 shows do_vol_3.
        learn_tv_vol_down = getView(R.id.learn_iptv_voldown, this, 4, viewArray);
        learn_tv_vol_up = getView(R.id.learn_iptv_volup, this, 3, viewArray);

        initViewTv();
    }

    private void initViewTv(){
        viewTvArray = new ArrayList<>();
        // Only page, return and info have captions; the other keys' text is not recoloured through
        // this list.
        getView(R.id.learn_iptv_page_tv, 17, viewTvArray);
        getView(R.id.learn_iptv_return_tv, 16, viewTvArray);
        getView(R.id.learn_iptv_info_tv, 15, viewTvArray);

    }


    @Override
    protected void initUnLearnTheKey(int[] unKey) {
        resetView();
        int numDir = 0;
        int numVol = 0;
        for (View button_do : viewArray) {
            // true while no key in unKey maps to this button's tag
            boolean textTteyBool = true;
            int fLag = (int) button_do.getTag();
            // An empty unKey matches no tag, so every key is disabled.
            for (int key : unKey) {
                if (fLag == GeneralIirTypeInThree.iirIptvKeyValueLinkToThree.get(key)) {

                    textTteyBool = false;

                    break;
                }
            }
            if (textTteyBool) {
                button_do.setEnabled(false);
                // Example: with only down (78) and right (80) unmatched, tv_dir_ig shows do_dir_78
                // and tv_dir_ig1 shows do_dir_80.
                if (fLag == 77 || fLag == 78
                        || fLag == 79 || fLag == 80) {
                    dirIvData.get(numDir).setBackgroundResource(SyroraApplication.getDrawIdResources("do_dir_" + fLag));
                    numDir++;

                } else if (fLag == 3 || fLag == 4) {

                    volIvData.get(numVol).setBackgroundResource(SyroraApplication.getDrawIdResources("do_vol_" + fLag));

                    numVol++;

                } else {
                    // Suffix 3 picks the greyed variant of the drawable resetView sets with suffix
                    // 1, e.g. dev_iir_copy_key_learn_17_3 for tag 17.
                    button_do.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + fLag + "_" + 3));

                    for (TextView tv : viewTvArray) {
                        int do_value = (int) tv.getTag();
                        if (do_value == fLag) {
                            tv.setTextColor(getResources().getColor(R.color.unlearn_key_tv));
                        }
                    }
                    // The center button has no caption in viewTvArray, so its own text is
                    // recoloured.
                    if (fLag == 12) {
                        btn_center.setTextColor(getResources().getColor(R.color.unlearn_key_tv));
                    }
                }
            }
        }
    }

    private void resetView() {

        // Restores every key before initUnLearnTheKey applies a new array, so keys greyed by an
        // earlier call come back.
        for (View button_do : viewArray) {
            button_do.setEnabled(true);
            int fLag = (int) button_do.getTag();
            if (fLag == 77 || fLag == 78
                    || fLag == 79 || fLag == 80) {
                // Overlays are assigned by position, so the whole list is cleared rather than one
                // image per button.
                for (ImageView iv : dirIvData) {
                    iv.setBackgroundResource(R.color.transparency);
                }
            } else if (fLag == 3 || fLag == 4) {
                for (ImageView iv : volIvData) {
                    iv.setBackgroundResource(R.color.transparency);
                }
            } else {
                button_do.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + fLag + "_" + 1));
            }
        }

        for (TextView tv : viewTvArray) {
            tv.setTextColor(getResources().getColor(R.color.main_color));
        }
        btn_center.setTextColor(getResources().getColor(R.color.main_color));
    }

}
