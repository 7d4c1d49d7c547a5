/*
 * First page of the set-top-box learning pager. It inflates activity_top_box. On onStart it looks
 * up its key views, tags each with a key id, sets the starting drawables and hint colors, then
 * hands the views and the direction, event and volume indicator lists to the listener that marks
 * learned keys. A tap on iir_learn_nu asks the listener to turn to page 1, and a tap on an
 * unlearned key opens IirLinkWaittingLinearlayout through iChange. setListern must be called
 * before onStart, since onStart and onEvent call the listener without a null check.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.model.IirDevLearnTheKeyModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 学习机顶盒
 */
public class IirLearnKeyToJidingheLinearlayout1 extends IirLearnLinearLayout implements View.OnClickListener{
    /**
     * Key views with their key ids, searched by the listener for each learned key.
     */
    private ArrayList<View> viewArray;
    private ImageView learn_jidinghe_power;
    private ImageView learn_jidinghe_return;
    private ImageView learn_jidinghe_info;
    private ImageView learn_jidinghe_stop_vol;
    private ImageView learn_jidinghe_return_look;
    private ImageView tv_dir_ig;
    private ImageView tv_dir_ig1;
    private ImageView tv_dir_ig2;
    private ImageView tv_dir_ig3;
    /**
     * Passed to the listener as the first of the three indicator lists.
     */
    private ArrayList<ImageView> dirIvData;

    private ImageView tv_event_ig1;
    private ArrayList<ImageView> eventIvData;
    private ImageView tv_event_ig;

    private ImageView tv_vol_ig1;
    private ArrayList<ImageView> volIvData;
    private ImageView tv_vol_ig;


    private Button btn_up;
    private Button btn_down;
    private Button btn_left;
    private Button btn_right;
    private Button btn_center;

    private Button learn_jidinghe_volup;
    private Button learn_jidinghe_voldown;
    private Button learn_jidinghe_event_down;
    private Button learn_jidinghe_event_up;


    private ArrayList<TextView> viewTvArray = new ArrayList<>();
    private RelativeLayout tv_dir_rl;
    private LinearLayout learn_tv_event_ll;
    private LinearLayout learn_tv_vol_ll;

    private TextView learn_jidinghe_vol_tv;
    private TextView learn_jidinghe_event_tv;
    private TextView learn_jidinghe_return_look_tv;
    private TextView learn_jidinghe_power_tv;
    private TextView learn_jidinghe_return_tv;
    private TextView learn_jidinghe_info_tv;
    private TextView learn_jidinghe_stop_vol_tv;
    private ImageView guide_red_point;
    private ImageView guide_red_point2;
    /**
     * Supplied by the hosting pager. It is used both to mark learned keys and to change page.
     */
    private IirLearnKeyToTvLinearlayout.IirLearnKeyToTvListern listern;

    public IirLearnKeyToJidingheLinearlayout1(Context context, ChangeCard iChange, HashMap<String, Object> intentData) {
        super(context, iChange, intentData, false);
        this.iChange = iChange;
        this.context = context;
        // Views are looked up in onStart, not here.
        LayoutInflater.from(context).inflate(R.layout.activity_top_box, this, true);
    }

    /**
     * 初始化View
     */
    private void initView() {
        viewArray = new ArrayList<>();

        learn_jidinghe_return_look = getView(R.id.learn_jidinghe_return_look, this, 81, viewArray);
        learn_jidinghe_power = getView(R.id.learn_jidinghe_power, this, 19, viewArray);
        learn_jidinghe_return = getView(R.id.learn_jidinghe_return, this, 16, viewArray);
        learn_jidinghe_info = getView(R.id.learn_jidinghe_info, this, 15, viewArray);
        learn_jidinghe_stop_vol = getView(R.id.learn_jidinghe_stop_vol, this, 14, viewArray);
        // Only the five buttons registered above get a "_2" drawable. For example, tag 81 becomes
        // dev_iir_copy_key_learn_81_2. The buttons added below keep the look the layout gives
        // them.
        for (int i = 0; i < viewArray.size(); i++) {
            View view = viewArray.get(i);
            view.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + view.getTag() + "_2"));
        }
        btn_up = getView(R.id.btn_up, this, 77, viewArray);
        btn_down = getView(R.id.btn_down, this, 78, viewArray);
        btn_left = getView(R.id.btn_left, this, 79, viewArray);
        btn_right = getView(R.id.btn_right, this, 80, viewArray);
        btn_center = getView(R.id.btn_center, this, 12, viewArray);

        learn_jidinghe_volup = getView(R.id.learn_jidinghe_volup, this, 3, viewArray);
        learn_jidinghe_voldown = getView(R.id.learn_jidinghe_voldown, this, 4, viewArray);
        // The event buttons carry key ids 2 and 1, which the listener routes to the event
        // indicator list.
        learn_jidinghe_event_down = getView(R.id.learn_jidinghe_event_down, this, 2, viewArray);
        learn_jidinghe_event_up = getView(R.id.learn_jidinghe_event_up, this, 1, viewArray);
        dirIvData = new ArrayList<>();
        tv_dir_ig = getView(R.id.tv_dir_ig, dirIvData);
        tv_dir_ig1 = getView(R.id.tv_dir_ig1, dirIvData);
        tv_dir_ig2 = getView(R.id.tv_dir_ig2, dirIvData);
        tv_dir_ig3 = getView(R.id.tv_dir_ig3, dirIvData);

        eventIvData = new ArrayList<>();
        tv_event_ig = getView(R.id.tv_event_ig, eventIvData);
        tv_event_ig1 = getView(R.id.tv_event_ig1, eventIvData);

        volIvData = new ArrayList<>();
        tv_vol_ig = getView(R.id.tv_vol_ig, volIvData);
        tv_vol_ig1 = getView(R.id.tv_vol_ig1, volIvData);

        // iir_learn_nu is registered for clicks without a key id, so onEvent must handle it before
        // reading any tag.
        getView(R.id.iir_learn_nu,this);
        initIgView(dirIvData,eventIvData, volIvData);
        initTvView();

    }

    private void initTvView() {
        viewTvArray = new ArrayList<>();
        learn_jidinghe_vol_tv = getView(R.id.learn_jidinghe_vol_tv, viewTvArray);
        learn_jidinghe_event_tv = getView(R.id.learn_jidinghe_event_tv, viewTvArray);
        learn_jidinghe_return_look_tv = getView(R.id.learn_jidinghe_return_look_tv, viewTvArray);
        learn_jidinghe_power_tv = getView(R.id.learn_jidinghe_power_tv, viewTvArray);
        learn_jidinghe_return_tv = getView(R.id.learn_jidinghe_return_tv, viewTvArray);
        learn_jidinghe_info_tv = getView(R.id.learn_jidinghe_info_tv, viewTvArray);
        learn_jidinghe_stop_vol_tv = getView(R.id.learn_jidinghe_stop_vol_tv, viewTvArray);

        for (int i = 0; i < viewTvArray.size(); i++) {
            viewTvArray.get(i).setTextColor(getResources().getColor(R.color.login_et_hint));
        }

        // This reads btn_center, so initTvView must run after initView has assigned it.
        btn_center.setTextColor(getResources().getColor(R.color.login_et_hint));

        tv_dir_rl = getView(R.id.tv_dir_rl);
        learn_tv_event_ll = getView(R.id.learn_tv_event_ll);
        learn_tv_vol_ll = getView(R.id.learn_tv_vol_ll);
        tv_dir_rl.setBackgroundResource(R.mipmap.tv_direction1);
        learn_tv_event_ll.setBackgroundResource(R.mipmap.img_channel_add);
        learn_tv_vol_ll.setBackgroundResource(R.mipmap.img_volume_add);

        guide_red_point = getView(R.id.guide_red_point);
        guide_red_point.setImageResource(R.drawable.guide_circle_shape1);
        guide_red_point2 = getView(R.id.guide_red_point2);
        guide_red_point2.setImageResource(R.drawable.guide_circle_shape_select1);
    }

    @Override
    public void onStart() {
        super.onStart();
        initView();
        // The lists must come in the order direction, event, volume, matching how the pager's
        // listener unpacks exactly three lists.
        listern.updataView(viewArray,dirIvData,eventIvData,volIvData);
    }

    public void setListern(IirLearnKeyToTvLinearlayout.IirLearnKeyToTvListern listern) {
        this.listern = listern;
    }

    @Override
    protected void onEvent(View v) {
        if(v.getId() == R.id.iir_learn_nu){
            // With the pager host in this document, index 1 is its second page, tv2.
            listern.updataTurnPage(1);
            return;
        }

        // The tag is read only after the iir_learn_nu check, because that view was given no key id
        // here.
        int key_id = (int) v.getTag();
        // Keys that are already learned are ignored, so a tap never restarts learning for them.
        for (IirDevLearnTheKeyModel keyModel : activity.learnKeydata) {
            if (keyModel.getKeyId() == key_id) {
                return;
            }
        }
        HashMap<String, Object> intent = new HashMap<>();
        // These are the same intent entries as on the other learning pages: view_tag 2, the key
        // id, and the remote, device and brand data from the base class.
        intent.put("view_tag", 2);
        intent.put("key_id", key_id);
        intent.put("remote_id", remote_id);
        intent.put("device_id", device_id);
        intent.put("brand_info", iirBrandnameWithLinkEntity);
        IirLinkWaittingLinearlayout linkWaittingLinearLayout = new IirLinkWaittingLinearlayout(context, iChange, intent);
        iChange.changeInLayout(linkWaittingLinearLayout);
    }
}
