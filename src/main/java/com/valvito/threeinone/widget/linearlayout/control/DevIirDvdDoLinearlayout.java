/*
 * Drives a DVD remote screen that enables or greys out keys according to an array of key codes.
 * initView registers each key view with a numeric value in viewArray, the four direction overlays
 * in dirIvData and the captions in viewTvArray with matching values. initUnLearnTheKey first calls
 * resetView to restore every key to its enabled, normal-drawable state. It then translates each
 * code through iirDvdKeyValueLinkToThree and disables every view whose value none of the codes
 * reaches. Because the reset runs first, each call reflects only the latest array.
 */
package com.valvito.threeinone.widget.linearlayout.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralIirTypeInThree;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.widget.linearlayout.ChangeCard;

import java.util.ArrayList;

public class DevIirDvdDoLinearlayout extends IirDoLinearlayout {//DVD


    private ImageView learn_dvd_tui;
    private ImageView learn_dvd_jin;
    private ImageView learn_dvd_stop;
    private ImageView learn_dvd_pau;
    private ImageView learn_dvd_play;
    private ImageView learn_dvd_power;
    private ImageView learn_dvd_pre;
    private ImageView learn_dvd_adv;
    private ImageView learn_dvd_tan;
    private ImageView learn_dvd_stop_vol;
    private ImageView learn_dvd_info;

    private Button btn_left;
    private Button btn_up;
    private Button btn_down;
    private Button btn_right;
    private Button btn_center;

    private ImageView tv_dir_ig;
    private ImageView tv_dir_ig1;
    private ImageView tv_dir_ig2;
    private ImageView tv_dir_ig3;

    private RelativeLayout tv_dir_rl;

    /**
     * Direction-pad overlays, filled in the order tv_dir_ig to tv_dir_ig3; initUnLearnTheKey picks
     * them by position, not by direction.
     */
    private ArrayList<ImageView> dirIvData;

    private ArrayList<View> viewArray;
    private ArrayList<TextView> viewTvArray;

    public DevIirDvdDoLinearlayout(Context context, ChangeCard iChange) {
        super(context, iChange,true);
        LayoutInflater.from(context).inflate(R.layout.activity_dvd_telecontroller,this,true);
        initView();
    }

    private void initView(){
        viewArray=new ArrayList<>();

        // The numbers passed are the values initUnLearnTheKey and resetView compare with each
        // view's tag; 77 to 80 mark the direction buttons, 12 the center button, and the others
        // are built into drawable names.
        learn_dvd_tan=getView(R.id.learn_dvd_tan,this,13,viewArray);
        learn_dvd_info=getView(R.id.learn_dvd_info,this,15,viewArray);
        learn_dvd_power=getView(R.id.learn_dvd_power,this,0,viewArray);
        learn_dvd_pre=getView(R.id.learn_dvd_pre,this,5,viewArray);

        learn_dvd_tui=getView(R.id.learn_dvd_tui,this,8,viewArray);
        learn_dvd_jin=getView(R.id.learn_dvd_jin,this,7,viewArray);
        learn_dvd_adv=getView(R.id.learn_dvd_adv,this,6,viewArray);
        learn_dvd_stop=getView(R.id.learn_dvd_stop,this,9,viewArray);
        learn_dvd_play=getView(R.id.learn_dvd_play,this,10,viewArray);
        learn_dvd_pau=getView(R.id.learn_dvd_pau,this,11,viewArray);
        learn_dvd_stop_vol=getView(R.id.learn_dvd_stop_vol,this,14,viewArray);

        btn_center=getView(R.id.btn_center,this,12,viewArray);
        btn_up=getView(R.id.btn_up,this,77,viewArray);
        btn_down=getView(R.id.btn_down,this,78,viewArray);
        btn_left=getView(R.id.btn_left,this,79,viewArray);
        btn_right=getView(R.id.btn_right,this,80,viewArray);

        dirIvData = new ArrayList<>();
        tv_dir_ig = getView(R.id.tv_dir_ig, dirIvData);
        tv_dir_ig1 = getView(R.id.tv_dir_ig1, dirIvData);
        tv_dir_ig2 = getView(R.id.tv_dir_ig2, dirIvData);
        tv_dir_ig3 = getView(R.id.tv_dir_ig3, dirIvData);

        initViewTv();
    }

    private void initViewTv(){
        viewTvArray =new ArrayList<>();

        // Captions use the same values as their keys so a greyed key can find its label; power,
        // center and the direction pad get no caption here.
        getView(R.id.learn_dvd_tan_tv,13,viewTvArray);
        getView(R.id.learn_dvd_info_tv,15,viewTvArray);
        getView(R.id.learn_dvd_pre_tv,5,viewTvArray);

        getView(R.id.learn_dvd_tui_tv,8,viewTvArray);

        getView(R.id.learn_dvd_play_tv,10,viewTvArray);
        getView(R.id.learn_dvd_jin_tv,7,viewTvArray);

        getView(R.id.learn_dvd_adv_tv,6,viewTvArray);
        getView(R.id.learn_dvd_stop_tv,9,viewTvArray);
        getView(R.id.learn_dvd_pau_tv,11,viewTvArray);

        getView(R.id.learn_dvd_stop_vol_tv,14,viewTvArray);

    }

    @Override
    protected void initUnLearnTheKey(int[] unKey) {
        resetView();
        int numDir = 0;
        // With an empty unKey no tag is matched, so every key ends up disabled.
        for (View button_do : viewArray) {
            // true while no key in unKey maps to this button's tag
            boolean textTteyBool = true;
            int fLag = (int) button_do.getTag();
            for (int key : unKey) {
                // Example: if some code maps to 13, the view tagged 13 stays enabled; a view no
                // code maps to falls through to the disabling branch.
                if (fLag == GeneralIirTypeInThree.iirDvdKeyValueLinkToThree.get(key)) {

                    textTteyBool = false;

                    break;
                }
            }
            if (textTteyBool) {
                button_do.setEnabled(false);
                // Direction buttons keep their own background; the next free overlay shows the
                // glyph instead. Example: if only up (77) and left (79) are unmatched, tv_dir_ig
                // shows do_dir_77 and tv_dir_ig1 shows do_dir_79.
                if (fLag == 77 || fLag == 78
                        || fLag == 79 || fLag == 80) {
                    dirIvData.get(numDir).setBackgroundResource(SyroraApplication.getDrawIdResources("do_dir_" + fLag));
                    numDir++;

                } else {
                    // Suffix 3 selects the greyed variant of the drawable that resetView sets with
                    // suffix 1, e.g. dev_iir_copy_key_learn_13_3 for tag 13.
                    button_do.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + fLag + "_" + 3));

                    for (TextView tv : viewTvArray) {
                        int do_value = (int) tv.getTag();
                        if (do_value == fLag) {
                            tv.setTextColor(getResources().getColor(R.color.unlearn_key_tv));
                        }
                    }
                    // The center button is labelled by its own text, not by a caption in
                    // viewTvArray, so it is recoloured directly.
                    if(fLag==12){
                        btn_center.setTextColor(getResources().getColor(R.color.unlearn_key_tv));
                    }
                }
            }
        }
    }

    private void resetView() {

        // Re-enables every key and restores the suffix-1 drawables, so a key that an earlier call
        // greyed out is not left grey.
        for (View button_do : viewArray) {
            button_do.setEnabled(true);
            int fLag = (int) button_do.getTag();
            if (fLag == 77 || fLag == 78
                    || fLag == 79 || fLag == 80) {
                // Every direction button clears the whole overlay list, because overlays are
                // handed out by position and belong to no single button.
                for (ImageView iv:dirIvData){
                    iv.setBackgroundResource(R.color.transparency);
                }
            } else {
                button_do.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + fLag + "_" +1));
            }
        }

        for (TextView tv : viewTvArray) {
            tv.setTextColor(getResources().getColor(R.color.main_color));
        }
        btn_center.setTextColor(getResources().getColor(R.color.main_color));
    }



}
