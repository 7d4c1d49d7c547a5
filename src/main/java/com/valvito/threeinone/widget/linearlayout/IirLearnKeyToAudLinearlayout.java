/*
 * Presents three image keys, a four-way pad with a centre button, and volume up and down, and lets
 * the user start learning any key that is not learned yet. onStart builds the tagged view lists
 * and marks the keys found in learnKeydata as learned. onEvent sends unlearned key ids to the
 * waiting layout. Direction and volume keys have no image of their own; learned ones are shown by
 * filling shared indicator images in turn.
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
 * 功放
 */
public class IirLearnKeyToAudLinearlayout extends IirLearnLinearLayout {
	private ImageView learn_aud_power;
	private ImageView learn_aud_info;
	private ImageView learn_aud_stop_vol;
	private ImageView tv_dir_ig;
	private ImageView tv_dir_ig1;
	private ImageView tv_dir_ig2;
	private ImageView tv_vol_ig;
	private ImageView tv_vol_ig1;
	private TextView learn_aud_vol_tv;
	private TextView learn_aud_info_tv;
	private TextView learn_aud_stop_vol_tv;
	private LinearLayout learn_tv_vol_ll;
	private RelativeLayout tv_dir_rl;
	private ImageView learn_key_info;
	private Button btn_up;
	private Button btn_down;
	private Button btn_left;
	private Button btn_right;
	private Button btn_center;
	private Button learn_aud_volup;// 声音
	private Button learn_aud_voldown;
	private ArrayList<View> viewArray;
	private ArrayList<TextView> viewTvArray;
	private ArrayList<ImageView> dirIvData;// 方向键
	private ArrayList<ImageView> volIvData;// 音量+-
	private ImageView tv_dir_ig3;
	/**
	 * Only inflates the layout; views are looked up in onStart.
	 */
	public IirLearnKeyToAudLinearlayout(Context context, ChangeCard iChange,
			HashMap<String, Object> intentData) {
		super(context, iChange, intentData);
		this.iChange = iChange;
		this.context = context;
		this.intentData = intentData;
		LayoutInflater.from(context).inflate(
				R.layout.activity_power_amplifier, this, true);
	}
	private void initView() {
		
		// A new list is made on every call. Order: indexes 0 to 2 are the image keys (tags 0, 15,
		// 14), then the direction buttons 77 to 80, the centre 12, and volume 3 and 4.
		viewArray = new ArrayList<View>();
		learn_aud_power = getView(R.id.learn_aud_power, this, 0, viewArray);
		learn_aud_info = getView(R.id.learn_aud_info, this, 15, viewArray);
		learn_aud_stop_vol = getView(R.id.learn_aud_stop_vol, this, 14,
				viewArray);
		// Runs before the buttons are added, so only the three image keys get the unlearned "_2"
		// background, e.g. dev_iir_copy_key_learn_15_2.
		for (int i = 0; i < viewArray.size(); i++) {
			View view = viewArray.get(i);
			view.setBackgroundResource(SyroraApplication
					.getDrawIdResources("dev_iir_copy_key_learn_" + view.getTag() + "_2"));
		}
		btn_up = getView(R.id.btn_up, this, 77, viewArray);
		btn_down = getView(R.id.btn_down, this, 78, viewArray);
		btn_left = getView(R.id.btn_left, this, 79, viewArray);
		btn_right = getView(R.id.btn_right, this, 80, viewArray);
		btn_center = getView(R.id.btn_center, this, 12, viewArray);
		learn_aud_volup = getView(R.id.learn_aud_volup, this, 3, viewArray);
		learn_aud_voldown = getView(R.id.learn_aud_voldown, this, 4, viewArray);
		// Four indicator images shared by the four direction keys; onStart fills them in the order
		// keys are found learned, not by which key.
		dirIvData = new ArrayList<ImageView>();
		tv_dir_ig = getView(R.id.tv_dir_ig, dirIvData);
		tv_dir_ig1 = getView(R.id.tv_dir_ig1, dirIvData);
		tv_dir_ig2 = getView(R.id.tv_dir_ig2, dirIvData);
		tv_dir_ig3 = getView(R.id.tv_dir_ig3, dirIvData);
		
		volIvData = new ArrayList<ImageView>();
		tv_vol_ig = getView(R.id.tv_vol_ig, volIvData);
		tv_vol_ig1 = getView(R.id.tv_vol_ig1, volIvData);
		
		// Passes both indicator lists to the inherited initIgView before onStart repaints the
		// learned ones.
		initIgView(dirIvData,volIvData);
		initTvView();
		learn_key_info = getView(R.id.learn_key_info, this);
	}

	private void initTvView() {
		viewTvArray = new ArrayList<TextView>();
		learn_aud_vol_tv = getView(R.id.learn_aud_vol_tv, viewTvArray);
		learn_aud_info_tv = getView(R.id.learn_aud_info_tv, viewTvArray);
		learn_aud_stop_vol_tv = getView(R.id.learn_aud_stop_vol_tv,
				viewTvArray);
		// The labels and the centre button's text start in the hint colour. onStart recolours only
		// the centre text, when key 12 is learned; these three labels are not changed there.
		for (int i = 0; i < viewTvArray.size(); i++) {
			viewTvArray.get(i).setTextColor(
					getResources().getColor(R.color.login_et_hint));
		}
		btn_center.setTextColor(
				getResources().getColor(R.color.login_et_hint));
		learn_tv_vol_ll = getView(R.id.learn_tv_vol_ll);
		tv_dir_rl = getView(R.id.tv_dir_rl);
		tv_dir_rl.setBackgroundResource(R.mipmap.tv_direction1);
		learn_tv_vol_ll.setBackgroundResource(R.mipmap.img_volume_add);
	}
	@Override
	public void onStart() {
		super.onStart();
		initView();
		ArrayList<IirDevLearnTheKeyModel> pairings = activity.learnKeydata;
		// Each counter is the next free slot in dirIvData or volIvData, and each learned direction
		// or volume key takes the next slot. E.g. if only keys 79 and 3 are learned, tv_dir_ig
		// shows learn_dir_79 and tv_vol_ig shows iir_learn_vol_3.
		int dir_ig = 0;
		int vol_ig =0;
		for (int k = 0; k < pairings.size(); k++) {
			IirDevLearnTheKeyModel model = pairings.get(k);
			for (int i = 0; i < viewArray.size(); i++) {
				int tagi = (Integer) viewArray.get(i).getTag();
				if (tagi == model.getKeyId()) {
					if (tagi == 77 || tagi == 78 || tagi == 79 || tagi == 80) {
						dirIvData.get(dir_ig).setBackgroundResource(SyroraApplication.getDrawIdResources("learn_dir_" + tagi));
						dir_ig++;
					} else if(tagi == 3  || tagi ==4){//音量键,单独处理,因为音量上下键共用了
						volIvData.get(vol_ig).setBackgroundResource(SyroraApplication
								.getDrawIdResources("iir_learn_vol_" + tagi));
						vol_ig++;
					}else if(tagi == 12){
						((TextView) viewArray.get(i)).setTextColor(
								getResources().getColor(R.color.main_color));
					}else {
						// The remaining image keys (0, 15, 14) switch to the learned "_1"
						// background.
						viewArray.get(i)
								.setBackgroundResource(SyroraApplication
										.getDrawIdResources("dev_iir_copy_key_learn_"
												+ tagi + "_1"));
					}
					// Stops at the first matching view, so each learned model fills at most one
					// slot.
					break;
				}
			}
		}
	}

	@Override
	protected void onEvent(View view) {
		// Learned keys return silently; only unlearned tags reach the waiting layout.
		int tag = (Integer) view.getTag();
		ArrayList<IirDevLearnTheKeyModel> pairings = activity.learnKeydata;
		for (IirDevLearnTheKeyModel modl : pairings) {// 过于过学习过的keyid,就不提醒学习了
			if (modl.getKeyId() == tag) {
				return;
			}
		}
		HashMap<String, Object> intentMap = new HashMap<String, Object>();
		intentMap.put("view_tag", 2);//授权学习
		intentMap.put("key_id", tag);
		// remote_id and device_id are inherited fields, not entries read from intentData.
		intentMap.put("remote_id", remote_id);
		intentMap.put("device_id", device_id);
		intentMap.put("brand_info", iirBrandnameWithLinkEntity);
		IirLinkWaittingLinearlayout waittingLinearlayout = new IirLinkWaittingLinearlayout(
				context, iChange, intentMap);
		iChange.changeInLayout(waittingLinearlayout);
	}
}
