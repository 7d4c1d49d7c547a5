/*
 * Shows a DVD remote's keys for learning. Keys already in the activity's learnKeydata are marked,
 * and tapping any other key opens the waiting layout for it. Each key view carries a numeric tag
 * that serves as its key id, so one number links the view, the learned-key list and the learning
 * request. The constructor only inflates the layout. onStart looks up the views, gives them their
 * unlearned look and then repaints the learned keys, so every visit redraws from the current list.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.model.IirDevLearnTheKeyModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class IirLearnKeyToDvdLinearlayout extends IirLearnLinearLayout implements View.OnClickListener {
    private ImageView learn_dvd_tan,learn_dvd_power,learn_dvd_info,learn_dvd_pre,learn_dvd_tui,learn_dvd_jin,learn_dvd_adv,learn_dvd_stop,learn_dvd_play,learn_dvd_pau,learn_dvd_stop_vol;
    private TextView learn_dvd_tan_tv,learn_dvd_info_tv,learn_dvd_pre_tv,learn_dvd_tui_tv,learn_dvd_jin_tv, learn_dvd_adv_tv,learn_dvd_stop_tv,learn_dvd_play_tv,learn_dvd_pau_tv,learn_dvd_stop_vol_tv;
    private RelativeLayout tv_dir_rl;
    private ArrayList<View> viewArray;
    private ArrayList<TextView> viewTvArray;
    private Button btn_center,btn_up,btn_down, btn_left, btn_right;
    private ImageView learn_key_info;
    private ArrayList<ImageView> dirIvData;
    private ImageView tv_dir_ig,tv_dir_ig1,tv_dir_ig2,tv_dir_ig3;
    public IirLearnKeyToDvdLinearlayout(Context context, ChangeCard iChange,HashMap<String, Object> intentData) {
        super(context, iChange,intentData);
        this.iChange = iChange;
        this.context = context;
        // Only inflates here. View lookup and styling wait for onStart, so they rerun whenever
        // this layout starts again.
        LayoutInflater.from(context).inflate(R.layout.activity_dvd_telecontroller, this, true);
    }

    private void initView(){
        // The number passed with each view is read back later through getTag() as that key's id.
        viewArray=new ArrayList<>();
        learn_dvd_tan = getView(R.id.learn_dvd_tan,this,13,viewArray);
        learn_dvd_info = getView(R.id.learn_dvd_info,this,15,viewArray);
        learn_dvd_power = getView(R.id.learn_dvd_power,this,0,viewArray);
        learn_dvd_pre = getView(R.id.learn_dvd_pre,this,5,viewArray);
        learn_dvd_tui = getView(R.id.learn_dvd_tui,this,8,viewArray);
        learn_dvd_jin = getView(R.id.learn_dvd_jin,this,7,viewArray);
        learn_dvd_adv = getView(R.id.learn_dvd_adv,this,6,viewArray);
        learn_dvd_stop = getView(R.id.learn_dvd_stop,this,9,viewArray);
        learn_dvd_play = getView(R.id.learn_dvd_play,this,10,viewArray);
        learn_dvd_pau = getView(R.id.learn_dvd_pau,this,11,viewArray);
        learn_dvd_stop_vol = getView(R.id.learn_dvd_stop_vol,this,14,viewArray);
        // This loop runs before the five buttons are added, so only the image keys get a "_2"
        // drawable named from their tag. For example, tag 13 gives dev_iir_copy_key_learn_13_2.
        for(int i=0;i<viewArray.size();i++){
            View view = viewArray.get(i);
            view.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_"+view.getTag()+"_2"));
        }

        // The buttons join viewArray under tag 12 (centre) and 77 to 80 (directions), so onStart
        // and onEvent treat them as keys. Their learned look is set apart from the image keys.
        btn_center = getView(R.id.btn_center,this,12,viewArray);
        btn_up = getView(R.id.btn_up,this,77,viewArray);
        btn_down = getView(R.id.btn_down,this,78,viewArray);
        btn_left = getView(R.id.btn_left,this,79,viewArray);
        btn_right = getView(R.id.btn_right,this,80,viewArray);
        dirIvData=new ArrayList<>();
        tv_dir_ig = getView(R.id.tv_dir_ig,dirIvData);
        tv_dir_ig1 = getView(R.id.tv_dir_ig1,dirIvData);
        tv_dir_ig2 = getView(R.id.tv_dir_ig2,dirIvData);
        tv_dir_ig3 = getView(R.id.tv_dir_ig3,dirIvData);
        initIgView(dirIvData);
        initViewTv();
        learn_key_info = getView(R.id.learn_key_info,this);
    }
    private void initViewTv(){
        viewTvArray=new ArrayList<>();
        learn_dvd_tan_tv = getView(R.id.learn_dvd_tan_tv,viewTvArray);
        learn_dvd_info_tv = getView(R.id.learn_dvd_info_tv, viewTvArray);
        learn_dvd_pre_tv = getView(R.id.learn_dvd_pre_tv,viewTvArray);
        learn_dvd_tui_tv = getView(R.id.learn_dvd_tui_tv,viewTvArray);
        learn_dvd_jin_tv = getView(R.id.learn_dvd_jin_tv,viewTvArray);
        learn_dvd_adv_tv = getView(R.id.learn_dvd_adv_tv,viewTvArray);
        learn_dvd_stop_tv = getView(R.id.learn_dvd_stop_tv,viewTvArray);
        learn_dvd_play_tv = getView(R.id.learn_dvd_play_tv,viewTvArray);
        learn_dvd_pau_tv = getView(R.id.learn_dvd_pau_tv,viewTvArray);
        learn_dvd_stop_vol_tv = getView(R.id.learn_dvd_stop_vol_tv,viewTvArray);
        // Grey text is the default unlearned look for every label. onStart changes only the centre
        // button's text colour.
        for(int i=0;i<viewTvArray.size();i++){
            TextView view = viewTvArray.get(i);
            view.setTextColor(getResources().getColor(R.color.login_et_hint));
        }
        btn_center.setTextColor(getResources().getColor(R.color.login_et_hint));

        tv_dir_rl = getView(R.id.tv_dir_rl);
        tv_dir_rl.setBackgroundResource(R.mipmap.tv_direction1);
    }

    @Override
    public void onStart() {
        super.onStart();
        initView();
        // n counts the direction keys found so far. Each learned direction key fills the next
        // image in dirIvData, in list order rather than a fixed slot per direction. Learning 79
        // and then 77 puts learn_dir_79 on tv_dir_ig and learn_dir_77 on tv_dir_ig1.
        Iterator<IirDevLearnTheKeyModel> iterator = activity.learnKeydata.iterator();
        int n=0;
        while(iterator.hasNext()){
            IirDevLearnTheKeyModel entity = iterator.next();
            for(int i=0;i<viewArray.size();i++){
                int tag=(int)viewArray.get(i).getTag();
                if(tag==entity.getKeyId()){
                    if(tag==77||tag==78||tag==79||tag==80){
                        dirIvData.get(n).setBackgroundResource(SyroraApplication.getDrawIdResources("learn_dir_"+tag));
                        n++;
                    } else {
                        // The centre key is a Button, so it is marked by recolouring its text
                        // rather than by swapping its background.
                        if(tag==12){
                            TextView textView = (TextView) viewArray.get(i);
                            textView.setTextColor(getResources().getColor(R.color.main_color));
                            break;
                        }
                        viewArray.get(i).setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_"+tag+"_1"));
                    }
                    // Stops at the first view whose tag matches. An entry whose id matches no view
                    // changes nothing.
                    break;
                }
            }
        }
    }

    @Override
    protected void onEvent(View v) {
        // The tag must be an Integer, namely the key id given in initView.
        int keyId=(int)v.getTag();
        // A key already in the list is ignored, so a learned key is not learned again from this
        // screen.
        Iterator<IirDevLearnTheKeyModel> iterator = activity.learnKeydata.iterator();
        while(iterator.hasNext()){
            IirDevLearnTheKeyModel entity = iterator.next();
            if(entity.getKeyId()==keyId){
                return;
            }
        }
        // Unlike the DIY screens, this request sends no key_name, learn_editor or return_tag. It
        // adds brand_info, carrying iirBrandnameWithLinkEntity.
        HashMap<String, Object> intenData = new HashMap<>();
        intenData.put("view_tag",2);
        intenData.put("key_id",keyId);
        intenData.put("remote_id",remote_id);
        intenData.put("device_id",device_id);
        intenData.put("brand_info",iirBrandnameWithLinkEntity);
        IirLinkWaittingLinearlayout iirLinkWaitting = new IirLinkWaittingLinearlayout(context, iChange, intenData);
        iChange.changeInLayout(iirLinkWaitting);
    }
}
