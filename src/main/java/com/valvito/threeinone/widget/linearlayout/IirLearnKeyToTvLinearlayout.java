/*
 * Hosts a two-page ViewPager for learning TV remote keys. The constructor inflates the layout,
 * builds both pages and gives each the same listener. onStart forwards to both pages, which bind
 * their views and then call that listener to repaint keys already in activity.learnKeydata. The
 * listener also lets the first page turn the pager to the second.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.model.IirDevLearnTheKeyModel;
import com.valvito.threeinone.widget.linearlayout.control.MyPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class IirLearnKeyToTvLinearlayout extends IirLearnLinearLayout implements View.OnClickListener {
	
	private ViewPager vp;
	private MyPagerAdapter adapter;
	/**
	 * Page order matters: index 0 is the first page and index 1 the second, which is the index
	 * updataTurnPage(1) selects.
	 */
	private ArrayList<LinearLayout> data;
	private IirLearnKeyToTvLinearlayout1 tv1;
	private IirLearnKeyToTvLinearlayout2 tv2;
	private ImageView learn_key_info;

	public IirLearnKeyToTvLinearlayout(Context context, ChangeCard iChange,	HashMap<String, Object> intentData) {
		super(context, iChange, intentData);
		this.context = context;
		this.iChange = iChange;
		this.intentData =intentData;

		LayoutInflater.from(context).inflate(R.layout.iir_learn_key_to_tv_linearlayout,this,true);
		initView();
	}
	
	private void initView(){
		learn_key_info = this.getView(R.id.learn_key_info,this);
		vp = this.getView(R.id.iir_learn_tv_with_vp);
		data = new ArrayList<LinearLayout>();
		tv1 = new IirLearnKeyToTvLinearlayout1(context, iChange, intentData);
		tv2 = new IirLearnKeyToTvLinearlayout2(context, iChange, intentData);
		
		// This must be set before onStart, because each page calls its listener from its own
		// onStart.
		tv1.setListern(listern);
		tv2.setListern(listern);
		data.add(tv1);
		data.add(tv2);
		adapter = new MyPagerAdapter(data);
		vp.setAdapter(adapter);
	}

	private IirLearnKeyToTvListern listern = new IirLearnKeyToTvListern() {
		
		@SuppressWarnings("unchecked")
		@Override
		public <T extends View> void updataView(ArrayList<T> views,	ArrayList<ImageView>... data) {
			ArrayList<ImageView> dirIvData = null;
			ArrayList<ImageView> eventIvData = null;
			ArrayList<ImageView> volIvData = null;
			if(data.length == 3){
				dirIvData = data[0];
				eventIvData = data[1];
				volIvData = data[2];
			}
			// Each counter advances once per matched key, so indicators fill in learned order
			// rather than by which key was learned. For example, learning 79 then 77 paints dot 0
			// with learn_dir_79 and dot 1 with learn_dir_77.
			int dirTag = 0,eventTag = 0,volTag = 0;
			for(IirDevLearnTheKeyModel d : activity.learnKeydata){
				for(int i =0;i<views.size();i++){
					int keyId = (Integer) views.get(i).getTag();
					if(keyId != d.getKeyId()){
						continue;
					}
					switch (keyId) {
					//方向
					case 12:
						TextView trv = (TextView) views.get(i);
						trv.setTextColor(getResources().getColor(R.color.main_color));
						break;
					case 77:
					case 78:
					case 79:
					case 80:
						dirIvData.get(dirTag++).setBackgroundResource(SyroraApplication.getDrawIdResources("learn_dir_"+(keyId)));
						break;
					//事件
					case 1:
					case 2:
						eventIvData.get(eventTag++).setBackgroundResource(SyroraApplication.getDrawIdResources("iir_learn_event_"+(keyId)));
						break;
					//音量
					case 3:
					case 4:
						volIvData.get(volTag++).setBackgroundResource(SyroraApplication.getDrawIdResources("iir_learn_vol_"+(keyId)));
						break;
					// Other keys switch to their _1 drawable, replacing the _2 drawable the pages
					// give unlearned views.
					default:
						views.get(i).setBackgroundResource(SyroraApplication.getDrawIdResources("dev_iir_copy_key_learn_"+(keyId)+"_1"));
						break;
					}
					// A learned key matches at most one view, so the scan stops once it is found.
					break;
				}
			}
		}

		@Override
		public void updataTurnPage(int index) {
			vp.setCurrentItem(index);
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		tv1.onStart();
		tv2.onStart();
	}
	
	
	interface IirLearnKeyToTvListern{
		public <T extends View>void updataView(ArrayList<T> views,ArrayList<ImageView>... dirIvData);
		public void updataTurnPage(int index);
	}


}
