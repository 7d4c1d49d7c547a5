/*
 * Shows one pager tab per room of the current home, with a grid as a second way to pick a room. On
 * every start a new DataLook observer is added to the shared DataLooked subject, and then
 * HomeService is asked for the home's rooms. A room reply rebuilds dataRo, the tab titles in
 * versions and the fragments list together, so all three stay index-aligned for MyAdapter and the
 * grid. The arrow toggles between the tab strip and the room grid, and choosing a room in the grid
 * moves the pager to the same index. The observer is removed in onStop.
 */
package com.valvito.threeinone.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.HomeService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.DisplayUtil;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.HomeWidgetGeneralTheFragment;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.RoomInfoModel;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralAddDevWithActivity extends BaseActivity {

    private LinearLayout layout_left_ll;
    private TextView layout_title;
    private ImageView layout_right_add;
    private ImageView layout_down;
    private ViewPager viewPager;
    private ScrollIndicatorView scrollIndicatorView;
    private IndicatorViewPager indicatorViewPager;
    private List<Fragment> fragments;
    private MyAdapter iAdapter;
    /**
     * Starts empty so getCount returns 0 and no tabs exist until the first room reply fills it.
     */
    private String[] versions = new String[0];
    private ImageView general_arrow;//设备下拉箭头
    private LinearLayout general_r_title;//房间选择标题栏
    private LinearLayout general_r_gv;
    private GridView gv;
    private CommonAdapter<RoomInfoModel> adapter;
    /**
     * Backing list of the room grid adapter; the reply handler refills this same list in place, so
     * the adapter built in initRgv keeps seeing it.
     */
    private ArrayList<RoomInfoModel> dataRo = new ArrayList<RoomInfoModel>();
    /**
     * Changed only by showWindow; because it starts at 1, the first arrow tap opens the grid.
     */
    private int showTag = 1;//1 表示隐藏；0表示显示
    /**
     * A new observer is assigned on every onStart, and onStop removes whatever this field holds,
     * so each start/stop pair adds and removes one observer.
     */
    private DataLook iLook;
    private LinearLayout tab_layout;//指示器对应的布局

    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_moretab_general;
    }

    @Override
    protected void initView() {
        layout_left_ll = getView(R.id.layout_left_ll,this);
        layout_title = getView(R.id.layout_title);
        layout_right_add = getView(R.id.layout_right_add,this);
        // INVISIBLE rather than GONE keeps the button's space in the bar, so the title does not
        // shift.
        layout_right_add.setVisibility(View.INVISIBLE);
        layout_title.setText(SyroraApplication.getStringResources(context,R.string.general_adddev_title));
        layout_down = getView(R.id.layout_down);
        general_r_gv = getView(R.id.general_r_gv);
        tab_layout = getView(R.id.tab_layout);

        general_arrow = getView(R.id.general_arrow);//设备下拉箭头
        // Only sets this activity as the click listener of the arrow container; the returned view
        // is not needed.
        getView(R.id.general_arrow_ll,this);
        general_r_title = getView(R.id.general_r_title);//房间选择标题栏
        viewPager = getView(R.id.moretab_viewPager);
        scrollIndicatorView = getView(R.id.moretab_indicator);

        // Must run before initRgv and before any reply, because the grid click handler and
        // respondAndUpdata both use indicatorViewPager and fragments.
        initViewPager();
        initRgv();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_left_ll:
                finish();
                break;
            case R.id.general_arrow_ll:
                showWindow();
                break;
        }
    }

    /**
     * Each call flips to the other state: grid and room title shown with the indicator gone and an
     * up arrow, or the reverse with a down arrow.
     */
    private void showWindow(){
        if(showTag == 1){
            showTag=0;
            general_r_gv.setVisibility(View.VISIBLE);
            scrollIndicatorView.setVisibility(View.GONE);
            general_r_title.setVisibility(View.VISIBLE);
            general_arrow.setBackgroundResource(R.mipmap.general_add_dev_with_up_arrow);

        }else{
            showTag=1;
            general_r_gv.setVisibility(View.GONE);
            scrollIndicatorView.setVisibility(View.VISIBLE);
            general_r_title.setVisibility(View.GONE);
            general_arrow.setBackgroundResource(R.mipmap.general_add_dev_with_down_arrow);
        }
    }

    private void initRgv() {

        gv = getView(R.id.h_editor_r_with_add_gv);

        adapter = new CommonAdapter<RoomInfoModel>(context,dataRo,R.layout.h_editor_r_widget ) {
            @Override
            public void convert(ViewHolder holder, RoomInfoModel item, int position) {
                LinearLayout h_editor_r_ll = holder.getView(R.id.h_editor_r_ll);
                ImageView h_editor_ro = holder.getView(R.id.h_editor_ro);
                TextView h_editor_roNa = holder.getView(R.id.h_editor_roNa);

                // Resolves the icon by name at run time: "editor_r_" plus roomType when igLight is
                // 0, otherwise "editor_r_light_" plus roomType; e.g. roomType 3 with igLight 1
                // looks up mipmap editor_r_light_3. getIdentifier yields 0 if no such resource
                // exists.
                h_editor_ro.setBackgroundResource(item.getIgLight()==0?context.getResources().getIdentifier("editor_r_"+item.getRoomType(),"mipmap", context.getPackageName()):context.getResources().getIdentifier("editor_r_light_"+item.getRoomType(),"mipmap", context.getPackageName()));
                h_editor_roNa.setText(item.getRoomName(context));
            }
        };
        gv.setAdapter(adapter);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position and pager page index refer to the same room because both lists are
                // built from dataRo in the same order.
                indicatorViewPager.setCurrentItem(position,true);
                // The grid is open whenever an item can be tapped, so this toggle closes it and
                // brings the tabs back.
                showWindow();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The observer is registered before the request goes out, so it is already listening when
        // the reply is delivered.
        addLook();
        initData();
    }

    private void initData() {

        // The call returns nothing here; the rooms arrive later in respondAndUpdata. A thrown
        // exception is only printed, and the current tabs stay as they are.
        HomeService ser = ServiceApi.getInstance().getService(HomeService.class);
        try {
            ser.queryRoomByHomeId(SyroraInfo.userId,SyroraInfo.homeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addLook() {
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                try {
                    JSONObject jsonObject = new JSONObject(message.data);
                    // Only a successful result (0) carrying the room-query cmd is handled; any
                    // other message reaching this observer is ignored.
                    if(OrderTool.getResult(jsonObject) == 0){
                        if(OrderTool.ORDER_H_RQUERY_WITH_ID == jsonObject.getInt("cmd")){//更新房间
                            dataRo.clear();
                            String roomes = jsonObject.getString("roomes");
                            JSONArray jsonArrayEvents = new JSONArray(roomes);
                            Gson gson = new Gson();
                            // versions is replaced by an array sized to the reply, so getCount
                            // follows the new room count; an empty roomes array gives zero tabs.
                            versions = new String[jsonArrayEvents.length()];
                            for(int i=0;i<jsonArrayEvents.length();i++){
                                RoomInfoModel roomInfo = gson.fromJson(jsonArrayEvents.get(i).toString(),RoomInfoModel.class);
                                versions[i]=roomInfo.getRoomName(context);
                                dataRo.add(roomInfo);
                            }
                            // The fragments are rebuilt as one new fragment per room in dataRo
                            // order, which keeps fragments, versions and dataRo the same length;
                            // getFragmentForPage relies on that.
                            fragments.clear();
                            for (int i = 0; i < versions.length; i++) {
                                fragments.add(new HomeWidgetGeneralTheFragment(dataRo.get(i)));
                            }
                            // By this point the lists are already updated, but the pager and grid
                            // are no longer touched once the activity is finishing.
                            if (isFinishing()) {
                                return;
                            }
                            // Setting the adapter again and notifying makes the indicator rebuild
                            // its tabs from the new versions array.
                            indicatorViewPager.setAdapter(iAdapter);
                            indicatorViewPager.notifyDataSetChanged();
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        // Subscribes this observer to the room-by-home query order.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_H_RQUERY_WITH_ID, OrderTool.ID_HOME));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    private void initViewPager() {
        fragments = new ArrayList<>();
        float normalSize = GeneralTool.px2sp(this, getResources().getDimension(R.dimen.ft_word));//未选中字体
        float selectedSize = GeneralTool.px2sp(this, getResources().getDimension(R.dimen.ft_word_17));//选中字体
        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener()
                .setColor(Color.BLACK, Color.GRAY)
                .setSize(normalSize, selectedSize));
        // Black slide bar under the selected tab, given the same width (one fifth of x720) that
        // getViewForTab gives each tab.
        ColorBar mColorBar = new ColorBar(context, Color.BLACK, 5);
        mColorBar.setWidth(SyroraApplication.getDimen(R.dimen.x720)/5);
        scrollIndicatorView.setScrollBar(mColorBar);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, viewPager);
        iAdapter = new MyAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(iAdapter);
    }

    /**
     * Tabs and pages come from versions, fragments and dataRo, but the count comes only from
     * versions, so all three must have the same length whenever the pager asks for a position.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return versions.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                // A tab_top view is inflated only when no recycled view is passed in; the cast
                // below requires that layout's root to be a TextView.
                convertView = LayoutInflater.from(context).inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(versions[position]);
            try {
                // Fixing each tab at one fifth of x720 lets five tabs fit across; if the dimension
                // lookup throws, the error is printed and the tab keeps its inflated width.
                textView.setWidth(SyroraApplication.getDimen(R.dimen.x720) / 5);
            }catch (Exception e){
                e.printStackTrace();
            }
            int dipToPix = getTextWidth(textView);
            int padding = DisplayUtil.dipToPix(context.getApplicationContext(), 8);

            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Hands back the fragment already built for this room and sets its arguments to the
            // page index plus that room's RoomInfoModel each time the page is requested.
            Fragment fg = fragments.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt("intent_int_index", position);
            bundle.putSerializable("r_info", dataRo.get(position));
            fg.setArguments(bundle);
            return fg;
        }

        /**
         * Measures the text with the TextView's own Paint; bounds.left plus bounds.width equals
         * bounds.right, so the left bearing is included. A null view gives 0.
         */
        private int getTextWidth(TextView textView) {
            if (textView == null) {
                return 0;
            }
            int w = 0;
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            w = bounds.left + bounds.width();
            return w;
        }

    }

}
