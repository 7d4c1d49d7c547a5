/*
 * First page of the TV key-learning pager. It binds the remote's key views, each tagged with a key
 * id, plus indicator images for the direction, event and volume groups. Nothing is bound in the
 * constructor: onStart runs initView and then asks the shared listener to mark learned keys, so
 * setListern must come first. A tap on an unlearned key opens the waiting layout for learning that
 * key, while the iir_learn_nu view turns the pager to the second page.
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

public class IirLearnKeyToTvLinearlayout1 extends IirLearnLinearLayout implements View.OnClickListener{

	private Button btn_up;
	private Button btn_down;
	private Button btn_left;
	private Button btn_right;
	private Button btn_center;
	
	/**
	 * The three lists are handed to updataView in this order (direction, event, volume), which
	 * must match the listener's data[0], data[1] and data[2].
	 */
	private ArrayList<ImageView> dirIvData;
	private ArrayList<ImageView> eventIvData;
	private ArrayList<ImageView> volIvData;
	
	private TextView learn_tv_vol;

	private TextView learn_tv_event_tv;

	private TextView learn_tv_page_tv;

	private TextView learn_tv_stop_vol_tv;

	private TextView learn_tv_return_tv;

	private TextView learn_tv_info_tv;

	private TextView learn_tv_origin_tv;
	private Button learn_tv_vol_down;
	private Button learn_tv_vol_up;
	private Button learn_tv_event_down;
	private Button learn_tv_event_up;
	private RelativeLayout tv_dir_rl;
	private LinearLayout learn_tv_event_ll;
	private LinearLayout learn_tv_vol_ll;
	private ImageView guide_red_point;
	private ImageView guide_red_point2;
	/**
	 * Holds every tagged key view in binding order; updataView matches learned key ids against
	 * these tags.
	 */
	private ArrayList<View> viewArray;
	private ArrayList<TextView> viewTvArray = new ArrayList<>();
	private IirLearnKeyToTvLinearlayout.IirLearnKeyToTvListern listern;
	private ImageView tv_vol_ig;
	private ImageView tv_vol_ig1;
	private ImageView tv_event_ig;
	private ImageView tv_event_ig1;
	private ImageView tv_dir_ig;
	private ImageView tv_dir_ig1;
	private ImageView tv_dir_ig2;
	private ImageView tv_dir_ig3;
	private ImageView learn_tv_power;
	private ImageView learn_tv_page;
	private ImageView learn_tv_stop_vol;
	private ImageView learn_tv_return;
	private ImageView learn_tv_info;
	private ImageView learn_tv_origin;
	public IirLearnKeyToTvLinearlayout1(Context context, ChangeCard iChange,
			HashMap<String, Object> intentData) {
		// Passing false keeps this page from loading again_learn_keyinfo, which the hosting layout
		// loads once.
		super(context, iChange, intentData, false);
		this.context = context;
		this.iChange = iChange;
		LayoutInflater.from(context).inflate(R.layout.activity_tv_telecontroller,this,true);
	}

	private void initView(){
		viewArray = new ArrayList<View>();
		// The number given to getView is the key id that is later read back with getTag().
		learn_tv_power = getView(R.id.learn_tv_power,this,0,viewArray);
		learn_tv_page = getView(R.id.learn_tv_page,this,17,viewArray);
		learn_tv_stop_vol = getView(R.id.learn_tv_stop_vol,this,14,viewArray);
		learn_tv_return = getView(R.id.learn_tv_return,this,16,viewArray);
		learn_tv_info = getView(R.id.learn_tv_info,this,15,viewArray);
		learn_tv_origin = getView(R.id.learn_tv_origin,this,31,viewArray);
		
	  // Only the six views bound so far get the unlearned _2 drawable; the direction, center,
	  // volume and event buttons added below keep their layout backgrounds.
	  for(int i = 0;i<viewArray.size();i++){
			View key_iv = viewArray.get(i);
			key_iv.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_"+key_iv.getTag()+"_2"));
		} 
		btn_up = getView(R.id.btn_up,this,77,viewArray);
		btn_down = getView(R.id.btn_down,this,78,viewArray);
		btn_left = getView(R.id.btn_left,this,79,viewArray);
		btn_right = getView(R.id.btn_right,this,80,viewArray);
		// Tag 12 is cast to TextView in updataView, so this view must stay a Button or another
		// TextView.
		btn_center = getView(R.id.btn_center,this,12,viewArray);
		
		learn_tv_vol_down = getView(R.id.learn_tv_vol_down,this,4,viewArray);
		learn_tv_vol_up = getView(R.id.learn_tv_vol_up,this,3,viewArray);
		learn_tv_event_down = getView(R.id.learn_tv_event_down,this,2,viewArray);
		learn_tv_event_up = getView(R.id.learn_tv_event_up,this,1,viewArray);
		
		tv_dir_rl = getView(R.id.tv_dir_rl);
		
		dirIvData = new ArrayList<ImageView>();
		tv_dir_ig = getView(R.id.tv_dir_ig,dirIvData);
		tv_dir_ig1 = getView(R.id.tv_dir_ig1,dirIvData);
		tv_dir_ig2 = getView(R.id.tv_dir_ig2,dirIvData);
		tv_dir_ig3 = getView(R.id.tv_dir_ig3,dirIvData);
		
		//频道点位
		eventIvData = new ArrayList<ImageView>();
		tv_event_ig = getView(R.id.tv_event_ig,eventIvData);
		
		
		tv_event_ig1 = getView(R.id.tv_event_ig1,eventIvData);
		
		volIvData = new ArrayList<ImageView>();
		tv_vol_ig = getView(R.id.tv_vol_ig,volIvData);
		tv_vol_ig1 = getView(R.id.tv_vol_ig1,volIvData);
		
		learn_tv_event_ll = getView(R.id.learn_tv_event_ll);
		learn_tv_vol_ll = getView(R.id.learn_tv_vol_ll);
		
		//导航点位
		getView(R.id.iir_learn_nu,this);
		
		
		// Clears every indicator to transparent, so only the ones painted by updataView show.
		initIgView(dirIvData, eventIvData, volIvData);

		initViewTv();
		
	}

	private void initViewTv() {
	    learn_tv_vol = getView(R.id.learn_tv_vol,viewTvArray);
	    learn_tv_event_tv = getView(R.id.learn_tv_event_tv,viewTvArray);
	    learn_tv_page_tv = getView(R.id.learn_tv_page_tv,viewTvArray);
	    learn_tv_stop_vol_tv = getView(R.id.learn_tv_stop_vol_tv,viewTvArray);
	    learn_tv_return_tv = getView(R.id.learn_tv_return_tv,viewTvArray);
	    learn_tv_info_tv = getView(R.id.learn_tv_info_tv,viewTvArray);
	    learn_tv_origin_tv = getView(R.id.learn_tv_origin_tv,viewTvArray);
	    // The center button joins the greyed labels so that updataView can recolour it with
	    // main_color once it is learned.
	    viewTvArray.add(btn_center);
	    
	    
	    for(int i = 0;i<viewTvArray.size();i++){
			TextView tv = viewTvArray.get(i);
			tv.setTextColor(getResources().getColor(R.color.login_et_hint));
		}
		 tv_dir_rl.setBackgroundResource(R.mipmap.tv_direction1);
		    learn_tv_event_ll.setBackgroundResource(R.mipmap.img_channel_add);
		    learn_tv_vol_ll.setBackgroundResource(R.mipmap.img_volume_add);
		    
		    guide_red_point = getView(R.id.guide_red_point);
		    guide_red_point.setImageResource(R.drawable.guide_circle_shape1);
		    guide_red_point2 = getView(R.id.guide_red_point2);
		    // The dot states here are the reverse of the second page's.
		    guide_red_point2.setImageResource(R.drawable.guide_circle_shape_select1);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// Views are bound here rather than in the constructor, so each start rebinds them before
		// the listener repaints.
		initView();
		listern.updataView(viewArray, dirIvData,eventIvData,volIvData);
		
		
	}
	
	@Override
	protected void onEvent(View v) {
		// This view only turns the pager and is handled before the key-id cast below.
		if(v.getId() == R.id.iir_learn_nu){
			listern.updataTurnPage(1);
			return ;
		}
		int keyId = (Integer) v.getTag();
		// Keys already in learnKeydata are ignored, so a learned key cannot be started again from
		// this page.
		for(IirDevLearnTheKeyModel d : activity.learnKeydata){
			if(keyId == d.getKeyId()){
				return;
			}
		}
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		// remote_id, device_id and brand_info come from the intent data read by the base
		// constructor.
		hashMap.put("view_tag", 2);
		hashMap.put("key_id", keyId);
		hashMap.put("remote_id", remote_id);
		hashMap.put("device_id", device_id);
		hashMap.put("brand_info", iirBrandnameWithLinkEntity);
		IirLinkWaittingLinearlayout iirLinkWaittingLinearlayout = new IirLinkWaittingLinearlayout(context, iChange, hashMap);
		iChange.changeInLayout(iirLinkWaittingLinearlayout);
	}

	public void setListern(IirLearnKeyToTvLinearlayout.IirLearnKeyToTvListern listern) {
		this.listern = listern;
	}



}
