/*
 * Presents a grid of remote-control keys and lets the user start learning any key that is not
 * learned yet. The constructor only inflates the layout. onStart calls initView, which looks up
 * the key views with their key-id tags into viewArray and their labels into viewTvArray, then
 * marks every key found in the activity's learnKeydata list as learned. onEvent ignores taps on
 * learned keys and otherwise passes the key id, the remote and device ids and the brand info to a
 * waiting layout through iChange.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.model.IirDevLearnTheKeyModel;

import java.util.ArrayList;
import java.util.HashMap;

public class IirLearnKeyToAclLinearlayout extends IirLearnLinearLayout {

	private ImageView learn_acl_power;
	private ImageView learn_acl_mode;
	private ImageView learn_acl_timer;
	private ImageView learn_acl_winddir;
	private ImageView learn_acl_lock;
	private ImageView learn_acl_sleep;
	private ImageView learn_acl_anior;
	private ImageView tv_vol_ig;
	private TextView learn_acl_wind_tv;
	private TextView learn_acl_mod_tv;
	private TextView learn_acl_time_tv;
	private TextView learn_acl_winddir_tv;
	private TextView learn_acl_lock_tv;
	private TextView learn_acl_sleep_tv;
	private TextView learn_acl_anior_tv;
	private LinearLayout learn_tv_acl_ll;
	private ArrayList<View> viewArray;
	private ArrayList<ImageView> volIvData;// 音量+-
	private ArrayList<TextView> viewTvArray;
	private Button learn_acl_windup;
	private Button learn_acl_winddown;
	private ImageView tv_vol_ig1;
	
	
	/**
	 * Re-sets the inherited fields after super and inflates the layout into this view; finding the
	 * views is left to onStart.
	 */
	public IirLearnKeyToAclLinearlayout(Context context, ChangeCard iChange, HashMap<String, Object> intentData) {
		super(context, iChange, intentData);
		this.iChange = iChange;
		this.context = context;
		this.intentData = intentData;
		LayoutInflater.from(context).inflate(R.layout.activity_iir_acl_do, this, true);
	}

	
	private void initView() {
		// A new list is made on every call, so repeated onStart runs do not append duplicates.
		// Index order matters: entries 0 to 6 line up with the labels collected by initTvView, and
		// onStart relies on that when colouring labels.
		viewArray = new ArrayList<View>();
		learn_acl_power = getView(R.id.learn_acl_power, this, 0, viewArray);
		learn_acl_mode = getView(R.id.learn_acl_mode, this, 82, viewArray);
		learn_acl_timer = getView(R.id.learn_acl_timer, this, 83, viewArray);
		learn_acl_winddir = getView(R.id.learn_acl_winddir, this, 84, viewArray);
		learn_acl_lock = getView(R.id.learn_acl_lock, this, 85, viewArray);
		learn_acl_sleep = getView(R.id.learn_acl_sleep, this, 86, viewArray);
		learn_acl_anior = getView(R.id.learn_acl_anion, this, 87, viewArray);
		// Runs before the two wind buttons are added, so only the seven image keys get the
		// unlearned "_0" background; e.g. the mode key with tag 82 gets
		// dev_iir_copy_key_learn_82_0.
		for (int i = 0; i < viewArray.size(); i++) {
			View view = viewArray.get(i);
			view.setBackgroundResource(SyroraApplication
					.getDrawIdResources("dev_iir_copy_key_learn_" + view.getTag() + "_0"));
		}
		// Tags 3 and 4 land at indexes 7 and 8. They have no label of their own and share
		// viewTvArray index 0.
		learn_acl_windup = getView(R.id.learn_acl_windup, this, 3, viewArray);
		learn_acl_winddown = getView(R.id.learn_acl_winddown, this, 4, viewArray);
		volIvData = new ArrayList<ImageView>();
		// These two indicator images stand for volume keys 3 and 4 and are repainted by onStart
		// once those keys are learned.
		tv_vol_ig = getView(R.id.tv_vol_ig, volIvData);
		tv_vol_ig1 = getView(R.id.tv_vol_ig1, volIvData);
		initTvView();
	}

	private void initTvView() {
		viewTvArray = new ArrayList<TextView>();
		learn_acl_wind_tv = getView(R.id.learn_acl_wind_tv, viewTvArray);
		learn_acl_mod_tv = getView(R.id.learn_acl_mode_tv, viewTvArray);
		learn_acl_time_tv = getView(R.id.learn_acl_timer_tv, viewTvArray);
		learn_acl_winddir_tv = getView(R.id.learn_acl_wdir_tv, viewTvArray);
		learn_acl_lock_tv = getView(R.id.learn_acl_lock_tv, viewTvArray);
		learn_acl_sleep_tv = getView(R.id.learn_acl_sleep_tv, viewTvArray);
		learn_acl_anior_tv = getView(R.id.learn_acl_anion_tv, viewTvArray);
		// Every label starts in the hint colour; onStart switches learned ones to main_color.
		for (int i = 0; i < viewTvArray.size(); i++) {
			viewTvArray.get(i).setTextColor(getResources().getColor(R.color.login_et_hint));
		}
		
		learn_tv_acl_ll = getView(R.id.learn_tv_acl_ll);
		learn_tv_acl_ll.setBackgroundResource(R.mipmap.img_volume_add);
		
		
	}
	@Override
	public void onStart() {
		super.onStart();
		initView();
		// Nested scan: for each learned model, the first view with the same tag is updated, then
		// break moves on to the next model.
		ArrayList<IirDevLearnTheKeyModel> pairings = activity.learnKeydata;
		for (int j = 0; j < pairings.size(); j++) {
			IirDevLearnTheKeyModel model = pairings.get(j);
			for (int i = 0; i < viewArray.size(); i++) {
				//学习过的标签
				int tagi = (Integer) viewArray.get(i).getTag();
				if (tagi == model.getKeyId()) {//已经学习过的,表情为1
					if (tagi != 3 && tagi != 4) {
						// Index i is valid for viewTvArray because tags above 1 sit at indexes 1
						// to 6; e.g. tag 85 is index 4, the lock label.
						if (tagi>1) {//即,除了开关机按钮,其它都要标记已经学过
							viewTvArray.get(i).setTextColor(getResources().getColor(R.color.main_color));
						}
						viewArray.get(i)
								.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_" + tagi+"_1"));
					}else if (tagi == 3 ) {//音量键,单独处理,因为音量上下键共用了
						tv_vol_ig.setBackgroundResource(SyroraApplication.getDrawIdResources("iir_learn_vol_"+ tagi));
						// Both volume keys colour label 0, learn_acl_wind_tv, since the up and
						// down buttons have no separate labels.
						viewTvArray.get(0).setTextColor(getResources().getColor(R.color.main_color));
					}else if (tagi==4) {
						tv_vol_ig1.setBackgroundResource(SyroraApplication.getDrawIdResources("iir_learn_vol_"+ tagi));
						viewTvArray.get(0).setTextColor(getResources().getColor(R.color.main_color));
					}
					break;
				}
			}
		}
	}
	
	@Override
	protected void onEvent(View view) {
		//学习成功了就不再学习了
		int tag = (Integer) view.getTag();
		// A learned key returns with no message, so tapping it does nothing.
		ArrayList<IirDevLearnTheKeyModel> pairings = activity.learnKeydata;
		for (IirDevLearnTheKeyModel modl : pairings) {// 过于过学习过的keyid,就不提醒学习了
			if (modl.getKeyId() == tag) {
				return;
			}
		}
		//视图转换,开始认证学习
		HashMap<String, Object> intentMap = new HashMap<String, Object>();
		intentMap.put("view_tag", 2);//授权学习
		intentMap.put("key_id", tag);
		// remote_id and device_id here are inherited fields, not values read from intentData.
		intentMap.put("remote_id", remote_id);
		intentMap.put("device_id", device_id);
		intentMap.put("brand_info", iirBrandnameWithLinkEntity);
		IirLinkWaittingLinearlayout waittingLinearlayout = new IirLinkWaittingLinearlayout(
				context, iChange, intentMap);
		// Replaces the current layout with the waiting view, which carries the chosen key id.
		iChange.changeInLayout(waittingLinearlayout);
	}
}
