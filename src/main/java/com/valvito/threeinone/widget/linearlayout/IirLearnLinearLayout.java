/*
 * Shared base for the infrared key-learning screens. The constructor reads remote_id, device_id
 * and optional brand_info from the intent data, and when init is set it loads a relearn key list
 * into activity.learnKeydata, which every page then reads. onClick sends title taps to the finish
 * or info layouts and passes every other click to onEvent, which subclasses override. Leaving the
 * screen either returns the mapped key list to the caller when relearning, or sends delete
 * requests for the learned keys through ForwardService. learnKeydata is cleared in onDestroy.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.service.ForwardService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralIirTypeInThree;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.activity.control.LinearLayoutActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.IirBrandnameWithLinkEntity;
import com.valvito.threeinone.model.IirDevLearnTheKeyModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @destription 红外学习父类
 */
public class IirLearnLinearLayout extends ILinearLayout implements View.OnClickListener{
	/**
	 * remote_id and device_id must be Integers in the intent data, since the constructor unboxes
	 * them.
	 */
	protected int device_id;
	protected int remote_id;
	protected IirBrandnameWithLinkEntity iirBrandnameWithLinkEntity;
	protected LinearLayoutActivity activity;
	protected DeviceInfoModel devInfo;
	/**
	 * This is true only when init was set and again_learn_keyinfo was present; it switches both
	 * finish and back to learnAgainReturn.
	 */
	protected boolean learnAgain;
	
	public IirLearnLinearLayout(Context context, ChangeCard iChange,HashMap<String, Object> intentData){
		this(context, iChange, intentData, true);
	}

	public IirLearnLinearLayout(Context context, ChangeCard iChange,HashMap<String, Object> intentData,boolean init) {
		super(context);
		// The context must be a LinearLayoutActivity, which owns the shared learnKeydata list.
		activity = (LinearLayoutActivity) context;
		this.context = context;
		this.iChange = iChange;
		this.intentData = intentData;
		devInfo = activity.getDevInfo();
		remote_id = (Integer) intentData.get("remote_id");
		device_id = (Integer) intentData.get("device_id");
		if (intentData.containsKey("brand_info")) {
			iirBrandnameWithLinkEntity = (IirBrandnameWithLinkEntity) intentData.get("brand_info");
		}
		// Subpages pass false, so only the hosting layout replaces learnKeydata.
		if (init) {
			if (intentData.get("again_learn_keyinfo") != null) {
				activity.learnKeydata = (ArrayList<IirDevLearnTheKeyModel>) intentData.get("again_learn_keyinfo");
			//第二次学毫
				learnAgain = true;
			}
		}
	}
	
	@Override
	public void initTitle(HashMap<String, View> mapView) {
		TextView title = (TextView) mapView.get("layout_title");
		title.setText(SyroraApplication.getStringResources(context,R.string.iir_learn_title));
		LinearLayout layout_right_ll = (LinearLayout) mapView.get("layout_right_ll");
		View layout_right_add = mapView.get("layout_right_add");
		layout_right_add.setVisibility(View.GONE);
		TextView iir_learn_key_keep = (TextView) mapView.get("layout_keep");
		iir_learn_key_keep.setVisibility(View.VISIBLE);
		iir_learn_key_keep.setText(SyroraApplication.getStringResources(context,R.string.title_finish));
		// Non-Chinese locales get a smaller text size, converted from the dimen's pixel value to
		// sp.
		if(!GeneralTool.isZh(context)){
			iir_learn_key_keep.setTextSize(GeneralTool.px2sp(context, getResources().getDimension(R.dimen.ft_word_17)));
		}
		layout_right_ll.setOnClickListener(this);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing here empties the list that every page shares, so learned keys do not carry over
		// to the next screen.
		activity.learnKeydata.clear();
	}
	
	/**
	 * Maps a page key id to the id used for this device_id through the matching
	 * GeneralIirTypeInThree table. Device ids 1 and 65535 keep the id unchanged, and any unlisted
	 * device_id gives 0.
	 */
	private int threeKeyId(int keyId){
		int tempKey_id = 0;
		if(device_id == 1){
			tempKey_id = keyId;
		}else if(device_id == 2){
			tempKey_id = GeneralIirTypeInThree.irTvKeyValueLink.get(keyId);
		}else if(device_id == 3){
			tempKey_id = GeneralIirTypeInThree.iirJingdingheKeyValueLink.get(keyId);
		}else if(device_id == 6){
			tempKey_id = GeneralIirTypeInThree.iirAclKeyValueLink.get(keyId);
		}else if(device_id == 7){
			tempKey_id = GeneralIirTypeInThree.iirIptvKeyValueLink.get(keyId);
		}else if(device_id == 9){
			tempKey_id = GeneralIirTypeInThree.iirAudKeyValueLink.get(keyId);
		}else if(device_id == 4){
			tempKey_id = GeneralIirTypeInThree.iirDvdKeyValueLink.get(keyId);
		}else if(device_id == 65535){
			tempKey_id = keyId;
		}
		return tempKey_id;
	}

	@Override
	public void onClick(View v) {
		// The info button opens the saved-keys layout with only remote_id and device_id.
		if(v.getId() == R.id.learn_key_info){
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("remote_id",intentData.get("remote_id"));
			hashMap.put("device_id",intentData.get("device_id"));
			IirLearnKeepTheKeyLinearlayout iirLearnKeepTheKeyLinearlayout = new IirLearnKeepTheKeyLinearlayout(context, iChange, hashMap);
			iChange.changeInLayout(iirLearnKeepTheKeyLinearlayout);
			return;
		}
		if(v.getId() == R.id.layout_right_ll){
			// In relearn mode, finish returns data to the caller instead of opening the editor.
			if(learnAgain){
				learnAgainReturn();
				return;
			}
			//点击完成返回 
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("view_tag", 2);
			hashMap.put("remote_id", intentData.get("remote_id"));
			hashMap.put("device_id", intentData.get("device_id"));
			DevIirEditorWithIirRNLinearLayout edIirRllayout = new DevIirEditorWithIirRNLinearLayout(context,iChange,hashMap);
			iChange.changeInLayout(edIirRllayout);
			return ;
		}
		
		// Any other click is a key tap, which the subclass handles.
		onEvent(v);
	}
	
	private void learnAgainReturn() {
		//第二次学毫 所有学有的key 包括之前学过的key
		HashMap<String, Object> intentData = new HashMap<String, Object>();
		ArrayList<IirDevLearnTheKeyModel> tempData= new ArrayList<IirDevLearnTheKeyModel>();
		// Rewrites each model's key id in place before copying, so learnKeydata itself holds
		// mapped ids afterwards.
		for(IirDevLearnTheKeyModel key : activity.learnKeydata){
			key.setKeyId(threeKeyId(key.getKeyId()));
		}
		tempData.addAll(activity.learnKeydata);
			intentData.put("all_key_info",tempData);
					// The caller receives the full list under all_key_info, and then this layout
					// is closed.
					pullReturnData(intentData );
					iChange.changeOutLayout();
	}
	
	@Override
	public void layoutreturn() {
		if(learnAgain){
			learnAgainReturn();
			return;
		}
		ForwardService forwardService = ServiceApi.getInstance().getService(ForwardService.class);
		int keyVlueSize = activity.learnKeydata.size();
		// With nothing learned, there is nothing to delete.
		if(keyVlueSize == 0){
			return;
		}
		int [] keyIds = new int [keyVlueSize];
		for(int i = 0;i<keyVlueSize;i++){
			// For example, on device_id 1 a learned key 77 is sent as 77; other devices go through
			// their table.
			keyIds[i] = threeKeyId(activity.learnKeydata.get(i).getKeyId());
		}
		
		try {
			int usr_id = SyroraInfo.userId;
			int home_id=SyroraInfo.homeId;
			String gw_sn  = activity.getDevInfo().getiSn();
			// learnAgain is false at this point, so deviceType always comes from getiType().
			int deviceType = learnAgain?activity.getDevInfo().getIrType():activity.getDevInfo().getiType();
			// The keys are sent twice: as a forwarded delete command, and as a JSON list like
			// [{"key_id":77}] to deleteDeviceKey. Any exception is printed and otherwise ignored.
			forwardService.forwardData(SyroraInfo.userNa,3, usr_id, 
					home_id, gw_sn, deviceType, TogetherIirData.iirLearnDelTheKey(remote_id,keyIds));
			
			JSONArray jsonKeyIds = new JSONArray();
				for(int i = 0;i<keyIds.length;i++){
					JSONObject jo = new JSONObject();
					jo.put("key_id",keyIds[i]);
					jsonKeyIds.put(jo);
				}
			
			forwardService.deleteDeviceKey(remote_id, activity.getDevInfo().getiSn(), jsonKeyIds.toString(), 0);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void onEvent(View v){
		
	}
	
	/**
	 * Sets every view in each list to the transparent colour; a call with no lists does nothing.
	 */
	protected void initIgView(ArrayList<ImageView>... data){
		for(int i = 0;i<data.length;i++){
			ArrayList<ImageView> viewData = data[i];
			for(ImageView iv:viewData){
				iv.setBackgroundResource(R.color.transparency);
			}
		}
	}
}
