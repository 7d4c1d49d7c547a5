/*
 * Builds a key-learning screen from the activity_tv_box layout and marks which keys have already
 * been learned. The constructor only inflates the layout. onStart looks up the views, gives each
 * key view a key id and paints the keys found in activity.learnKeydata. onEvent then passes a tap
 * on an unlearned key to IirLinkWaittingLinearlayout through iChange. viewArray, dirIvData and
 * volIvData are rebuilt on every onStart and read by both methods, so the views are wired only
 * after onStart has run.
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
 * 学习机顶
 */
public class IirLearnKeyToIptvLinearlayout extends IirLearnLinearLayout {
    /**
     * Every key view that has a key id, in the order it was registered. onStart searches it for
     * each learned key and stops at the first view whose tag matches.
     */
    private ArrayList<View> viewArray;
    private ImageView learn_iptv_power;
    private ImageView learn_iptv_page;
    private ImageView learn_iptv_return;
    private ImageView learn_iptv_info;
    private ImageView learn_key_info;
    private ImageView tv_dir_ig;
    private ImageView tv_dir_ig1;
    private ImageView tv_dir_ig2;
    private ImageView tv_dir_ig3;
    /**
     * Indicator images for the direction keys. They are filled slot by slot in the order the keys
     * appear in learnKeydata, not by which direction was learned.
     */
    private ArrayList<ImageView> dirIvData;
    private ImageView tv_vol_ig1;
    /**
     * Indicator images for the volume keys, filled in learnKeydata order like dirIvData.
     */
    private ArrayList<ImageView> volIvData;
    private ImageView tv_vol_ig;
    private Button btn_up;
    private Button btn_down;
    private Button btn_left;
    private Button btn_right;
    private Button btn_center;
    private Button learn_tv_vol_down;
    private Button learn_tv_vol_up;

    /**
     * initTvView replaces this list with a fresh one on each onStart.
     */
    private ArrayList<TextView> viewTvArray = new ArrayList<>();
    private RelativeLayout tv_dir_rl;
    private LinearLayout learn_tv_vol_ll;
    private TextView learn_iptv_voltv;
    private TextView learn_iptv_page_tv;
    private TextView learn_iptv_return_tv;
    private TextView learn_iptv_info_tv;

    public IirLearnKeyToIptvLinearlayout(Context context, ChangeCard iChange, HashMap<String, Object> intentData) {
        super(context, iChange, intentData);
        this.iChange = iChange;
        this.context = context;
        // Views are not looked up here. initView runs from onStart, so the view fields stay null
        // until then.
        LayoutInflater.from(context).inflate(R.layout.activity_tv_box, this, true);
    }

    /**
     * 初始化View
     */
    private void initView() {
        viewArray = new ArrayList<>();

        learn_iptv_power = getView(R.id.learn_iptv_power, this, 0, viewArray);
        learn_iptv_page = getView(R.id.learn_iptv_page, this, 17, viewArray);
        learn_iptv_return = getView(R.id.learn_iptv_return, this, 16, viewArray);
        learn_iptv_info = getView(R.id.learn_iptv_info, this, 15, viewArray);
        // This runs before the direction, center and volume buttons are added, so only the four
        // buttons with tags 0, 17, 16 and 15 get a drawable built from their tag. For example, tag
        // 17 gives dev_iir_copy_key_learn_17_2.
        for (int i = 0; i < viewArray.size(); i++) {
            View view = viewArray.get(i);
            view.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + view.getTag() + "_2"));
        }
        // The direction buttons take tags 77 to 80 and the center button takes 12. onStart handles
        // these ids as direction indicators and a text-colored key, not as background swaps.
        btn_up = getView(R.id.btn_up, this, 77, viewArray);
        btn_down = getView(R.id.btn_down, this, 78, viewArray);
        btn_left = getView(R.id.btn_left, this, 79, viewArray);
        btn_right = getView(R.id.btn_right, this, 80, viewArray);
        btn_center = getView(R.id.btn_center, this, 12, viewArray);
        learn_tv_vol_down = getView(R.id.learn_iptv_voldown, this, 4, viewArray);
        learn_tv_vol_up = getView(R.id.learn_iptv_volup, this, 3, viewArray);
        dirIvData = new ArrayList<>();
        tv_dir_ig = getView(R.id.tv_dir_ig, dirIvData);
        tv_dir_ig1 = getView(R.id.tv_dir_ig1, dirIvData);
        tv_dir_ig2 = getView(R.id.tv_dir_ig2, dirIvData);
        tv_dir_ig3 = getView(R.id.tv_dir_ig3, dirIvData);
        volIvData = new ArrayList<>();
        tv_vol_ig = getView(R.id.tv_vol_ig, volIvData);
        tv_vol_ig1 = getView(R.id.tv_vol_ig1, volIvData);
        initIgView(dirIvData, volIvData);
        // initTvView reads btn_center, so this call must stay after btn_center is assigned above.
        initTvView();
        learn_key_info = getView(R.id.learn_key_info, this);
    }

    private void initTvView() {
        viewTvArray = new ArrayList<>();
        learn_iptv_voltv = getView(R.id.learn_iptv_voltv, viewTvArray);
        learn_iptv_page_tv = getView(R.id.learn_iptv_page_tv, viewTvArray);
        learn_iptv_return_tv = getView(R.id.learn_iptv_return_tv, viewTvArray);
        learn_iptv_info_tv = getView(R.id.learn_iptv_info_tv, viewTvArray);
        for (int i = 0; i < viewTvArray.size(); i++) {
            viewTvArray.get(i).setTextColor(getResources().getColor(R.color.login_et_hint));
        }
        tv_dir_rl = getView(R.id.tv_dir_rl);
        learn_tv_vol_ll = getView(R.id.learn_tv_vol_ll);
        tv_dir_rl.setBackgroundResource(R.mipmap.tv_direction1);
        learn_tv_vol_ll.setBackgroundResource(R.mipmap.img_volume_add);

        btn_center.setTextColor(getResources().getColor(R.color.login_et_hint));
    }

    @Override
    public void onStart() {
        super.onStart();
        initView();
        int dir = 0;
        int vol = 0;

        // For each learned key, the first view with the same tag decides how the key is marked. A
        // learned key with no matching view changes nothing.
        for (IirDevLearnTheKeyModel keyModel : activity.learnKeydata) {
            for (int i = 0; i < viewArray.size(); i++) {
                View view = viewArray.get(i);
                int key_id = (int) view.getTag();
                if (key_id == keyModel.getKeyId()) {
                    // Direction keys do not restyle their own button; each one sets the next free
                    // indicator. For example, learned keys 79 then 77 put learn_dir_79 on slot 0
                    // and learn_dir_77 on slot 1.
                    if (key_id == 77 || key_id == 78 || key_id == 79 || key_id == 80) {
                        ImageView imageView = dirIvData.get(dir);
                        int id = SyroraApplication.getDrawIdResources("learn_dir_" + key_id);
                        imageView.setBackgroundResource(id);
                        dir++;
                    } else if (key_id == 3 || key_id == 4) {
                        ImageView imageView = volIvData.get(vol);
                        int id = SyroraApplication.getDrawIdResources("iir_learn_vol_" + key_id);
                        imageView.setBackgroundResource(id);
                        vol++;
                    } else if (key_id == 12) {
                        TextView textView = ((TextView) view);
                        textView.setTextColor(getResources().getColor(R.color.main_color));
                    } else {
                        int id = SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + key_id + "_1");
                        view.setBackgroundResource(id);
                    }
                    break;
                }
            }
        }

    }

    @Override
    protected void onEvent(View v) {
        int key_id = (int) v.getTag();
        // A tap on a key already in learnKeydata returns at once, so this screen never starts
        // learning for that key again.
        for (IirDevLearnTheKeyModel keyModel : activity.learnKeydata) {
            if (keyModel.getKeyId() == key_id) {
                return;
            }
        }
        HashMap<String, Object> intent = new HashMap<>();
        // These entries become the intent data of the waiting layout. remote_id, device_id and
        // iirBrandnameWithLinkEntity are fields of the base class.
        intent.put("view_tag", 2);
        intent.put("key_id", key_id);
        intent.put("remote_id", remote_id);
        intent.put("device_id", device_id);
        intent.put("brand_info", iirBrandnameWithLinkEntity);
        IirLinkWaittingLinearlayout linkWaittingLinearLayout = new IirLinkWaittingLinearlayout(context, iChange, intent);
        // The waiting layout replaces this one through the ChangeCard callback.
        iChange.changeInLayout(linkWaittingLinearLayout);
    }
}
