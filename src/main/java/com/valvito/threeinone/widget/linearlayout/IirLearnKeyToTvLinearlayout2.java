/*
 * Second page of the TV key-learning pager, holding the digit keys and one more key with tags 20
 * to 30. Like the first page, it binds views only in onStart and then asks the shared listener to
 * mark learned keys, so setListern must run first. Tapping an unlearned key opens the waiting
 * layout for it.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.model.IirDevLearnTheKeyModel;

import java.util.ArrayList;
import java.util.HashMap;

public class IirLearnKeyToTvLinearlayout2 extends IirLearnLinearLayout implements	View.OnClickListener {
	private ImageView key1;
	private ImageView key2;
	private ImageView key3;
	private ImageView key4;
	private ImageView key5;
	private ImageView key6;
	private ImageView key7;
	private ImageView key8;
	private ImageView key9;
	private ImageView key0;
	private ImageView keyNu;

	private ImageView guide_red_point;
	private ImageView guide_red_point2;

	private ArrayList<ImageView> viewArray;
	private IirLearnKeyToTvLinearlayout.IirLearnKeyToTvListern listern;

	public IirLearnKeyToTvLinearlayout2(Context context, ChangeCard iChange,
			HashMap<String, Object> intentData) {
		super(context, iChange, intentData, false);
		this.context = context;
		this.iChange = iChange;
		LayoutInflater.from(context).inflate(
				R.layout.activity_tv_telecontroller2, this, true);
	}

	private void initView() {
		viewArray = new ArrayList<ImageView>();
		// Tags 21 to 29 follow the digit views in order, 20 goes to img_zero and 30 to img_shu.
		key1 = getView(R.id.img_one, this, 21, viewArray);
		key2 = getView(R.id.img_two, this, 22, viewArray);
		key3 = getView(R.id.img_three, this, 23, viewArray);
		key4 = getView(R.id.img_four, this, 24, viewArray);
		key5 = getView(R.id.img_five, this, 25, viewArray);
		key6 = getView(R.id.img_s, this, 26, viewArray);
		key7 = getView(R.id.img_seven, this, 27, viewArray);
		key8 = getView(R.id.img_eight, this, 28, viewArray);
		key9 = getView(R.id.img_nine, this, 29, viewArray);
		key0 = getView(R.id.img_zero, this, 20, viewArray);
		keyNu = getView(R.id.img_shu, this, 30, viewArray);
		 // All eleven keys start with the unlearned _2 drawable; updataView switches learned ones
		 // to _1.
		 for(int i = 0;i<viewArray.size();i++){
				ImageView key_iv = viewArray.get(i);
				key_iv.setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_"+key_iv.getTag()+"_2"));
			} 

		guide_red_point = getView(R.id.guide_red_point);
		// The dot states are the reverse of the first page's.
		guide_red_point.setImageResource(R.drawable.guide_circle_shape_select1);
		guide_red_point2 = getView(R.id.guide_red_point2);
		guide_red_point2.setImageResource(R.drawable.guide_circle_shape1);
	}

	@Override
	public void onStart() {
		super.onStart();
		initView();
		// No indicator lists are passed, so every tag here goes through the listener's default
		// branch.
		listern.updataView(viewArray);

	}

	@Override
	protected void onEvent(View v) {
		int keyId = (Integer) v.getTag();
		// Already-learned keys do nothing; any other key starts learning through the waiting
		// layout, using the same map keys as the first page.
		for (IirDevLearnTheKeyModel d : activity.learnKeydata) {
			if (keyId == d.getKeyId()) {
				return;
			}
		}
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("view_tag", 2);
		hashMap.put("key_id", keyId);
		hashMap.put("remote_id", remote_id);
		hashMap.put("device_id", device_id);
		hashMap.put("brand_info", iirBrandnameWithLinkEntity);
		IirLinkWaittingLinearlayout iirLinkWaittingLinearlayout = new IirLinkWaittingLinearlayout(
				context, iChange, hashMap);
		iChange.changeInLayout(iirLinkWaittingLinearlayout);
	}

	public void setListern(
			IirLearnKeyToTvLinearlayout.IirLearnKeyToTvListern listern) {
		this.listern = listern;
	}

}
