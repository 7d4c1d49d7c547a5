/*
 * Hosts two key-learning pages in a ViewPager and gives both the same listener. The listener's
 * updataView marks the keys in activity.learnKeydata on whichever page's views are passed in. Its
 * updataTurnPage lets a page switch the pager. Unlike the single-page layouts, initView runs in
 * the constructor. onStart is forwarded to both pages so each builds its views and reports them
 * back through the listener.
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

/**
 * 学习机顶盒 汇总
 */
public class IirLearnKeyToJidingheLinearlayout extends IirLearnLinearLayout {
    private ImageView learn_key_info;
    private ViewPager vp;
    private MyPagerAdapter adapter;
    private ArrayList<LinearLayout> data;
    private HashMap<String, Object> intentData;
    private IirLearnKeyToJidingheLinearlayout1 tv1;
    private IirLearnKeyToTvLinearlayout2 tv2;
    /**
     * One instance serves both pages. Its counters are locals, so every updataView call starts its
     * indicator slots from zero.
     */
    private IirLearnKeyToTvLinearlayout.IirLearnKeyToTvListern listern = new IirLearnKeyToTvLinearlayout.IirLearnKeyToTvListern() {
        @Override
        public <T extends View> void updataView(ArrayList<T> views,
                                                ArrayList<ImageView>... ivData) {
            ArrayList<ImageView> dirIvData = null;
            ArrayList<ImageView> eventIvData = null;
            ArrayList<ImageView> volIvData = null;

            // The indicator lists are taken only when exactly three are passed, in the order
            // direction, event, volume. With any other count they stay null.
            if (ivData.length == 3) {
                dirIvData = ivData[0];
                eventIvData = ivData[1];
                volIvData = ivData[2];
            }


            // Each counter points at the next free indicator in its list, so indicators fill in
            // the order keys appear in learnKeydata.
            int dir = 0;
            int vol = 0;
            int event = 0;

            for (IirDevLearnTheKeyModel keyModel : activity.learnKeydata) {
                for (int i = 0; i < views.size(); i++) {
                    View view = views.get(i);
                    int key_id = (int) view.getTag();
                    if (key_id == keyModel.getKeyId()) {
                        if (key_id == 77 || key_id == 78 || key_id == 79 || key_id == 80) {
                            ImageView imageView = dirIvData.get(dir);
                            int id = SyroraApplication.getDrawIdResources("learn_dir_" + key_id);
                            imageView.setBackgroundResource(id);
                            dir++;
                        } else if (key_id == 2 || key_id == 1) {
                            ImageView imageView = eventIvData.get(event);
                            int id = SyroraApplication.getDrawIdResources("iir_learn_event_" + key_id);
                            imageView.setBackgroundResource(id);
                            event++;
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
        public void updataTurnPage(int offset) {
            // offset is a page index: 0 is tv1 and 1 is tv2, following the order they are added to
            // data.
            vp.setCurrentItem(offset);
        }
    };

    public IirLearnKeyToJidingheLinearlayout(Context context,
                                             ChangeCard iChange, HashMap<String, Object> intentData) {
        super(context, iChange, intentData);
        this.iChange = iChange;
        this.context = context;
        this.intentData = intentData;
        LayoutInflater.from(context).inflate(
                R.layout.iir_learn_key_to_tv_linearlayout, this, true);
        initView();
    }

    private void initView() {
        learn_key_info = getView(R.id.learn_key_info,this);
        vp = getView(R.id.iir_learn_tv_with_vp);
        data = new ArrayList<>();
         tv1 = new IirLearnKeyToJidingheLinearlayout1(context, iChange, intentData);
         tv2 = new IirLearnKeyToTvLinearlayout2(context, iChange, intentData);
        // Listeners are set here, before onStart, because the pages call updataView from their own
        // onStart.
        tv1.setListern(listern);
        tv2.setListern(listern);
        // The order of the adds fixes the page indexes that updataTurnPage uses.
        data.add(tv1);
        data.add(tv2);

        adapter = new MyPagerAdapter(data);
        vp.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        tv1.onStart();
        tv2.onStart();
    }

    interface IirLearnKeyToTvListern {
        <T extends View> void updataView(ArrayList<T> views);
    }
}
