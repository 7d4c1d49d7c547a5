/*
 * Shows the home's rooms as swipeable tabs so the user can pick device actions for a scene, then
 * returns the chosen actions to the caller. The room list is fetched asynchronously: getDevData
 * sends the query, and the reply reaches the DataLook observer built in the constructor. That
 * observer rebuilds one RoomDeviceFragment per room and refreshes the pager. Each action returned
 * by a device screen under request code 1003 replaces any earlier action for the same device in
 * deviceDataList. The back control sends that list back with result code 1004.
 */
package com.valvito.threeinone.activity.scene;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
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
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.NetUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.PopUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.BaseActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.RoomDeviceFragment;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.ReqSceneInfoModel;
import com.valvito.threeinone.model.SceneRoomInfoModel;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AddActionActivity extends BaseActivity implements View.OnClickListener {

    private TextView layout_title;
    protected HomeService homeService;
    private SceneRoomInfoModel model;
    private ViewPager viewPager;

    /**
     * Actions collected so far, at most one per device id; this is what the back control returns.
     */
    public List<ReqSceneInfoModel.SceneAction> deviceDataList=new ArrayList<>();

    private List<Fragment> fragments;
    private ScrollIndicatorView scrollIndicatorView;
    private IndicatorViewPager indicatorViewPager;
    private MyAdapter adapter;
    private List<SceneRoomInfoModel.RoomData> rooms;
    private Gson gson;

    public ReqSceneInfoModel.SceneAction sceneAction;
    public ArrayList<ReqSceneInfoModel.SceneAction> actionData;
    public int action;
    private View ll_show_list;
    private View ll_view;
    private ImageView img_show_rooms;
    public boolean linkage_flag=true;
    private DataLook iLook;

    /**
     * The observer is registered as soon as the activity object exists, before onCreate; its
     * callback relies on gson, fragments and indicatorViewPager, which the first query in
     * initEvent runs after.
     */
    public AddActionActivity() {
        addLook();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The launching intent must carry an "action" list, because its size is read straight
        // away; linkage_flag falls back to true when the extra is absent.
        actionData= (ArrayList<ReqSceneInfoModel.SceneAction>) intent.getSerializableExtra("action");
        action=actionData.size();
        linkage_flag = intent.getBooleanExtra("linkage_flag", true);
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_add_action;
    }

    @Override
    protected void initView() {

        viewPager= getView(R.id.moretab_viewPager);
        scrollIndicatorView = getView(R.id.moretab_indicator);

        // Only the views fetched with this as the second argument are the ones onClick switches
        // on.
        LinearLayout layout_left_ll = getView(R.id.layout_left_ll, this);
        LinearLayout layout_right_ll = getView(R.id.layout_right_ll,this);
        layout_right_ll.setVisibility(View.GONE);
        layout_left_ll.setVisibility(View.VISIBLE);

        View ll_down=getView(R.id.ll_down,this);//显示房间列表
        img_show_rooms = getView(R.id.img_show_rooms);
        ll_view=getView(R.id.ll_view);
        ll_show_list=getView(R.id.ll_show_list);

        layout_title = getView(R.id.layout_title);
        layout_title.setText(R.string.title_add_action_scene);

    }

    @Override
    protected void initEvent() {
        gson=new Gson();
        rooms=new ArrayList<>();
        fragments=new ArrayList<>();

        // homeService must be set before getDevData, which sends the room query through it.
        homeService= ServiceApi.getInstance().getService(HomeService.class);

        getDevData();


        // Tab text sizes are converted from pixel dimensions to sp, so the selected and unselected
        // sizes follow the dimension resources.
        float selectSize = GeneralTool.px2sp(context,
                getResources().getDimension(R.dimen.ft_word_17));
        float unSelectSize = GeneralTool.px2sp(context,
                getResources().getDimension(R.dimen.ft_word));

        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(
                0xff000000, 0xFF888888).setSize(
                unSelectSize, selectSize));

        // Underline width is a fifth of the x720 dimension, the same width each tab gets in
        // getViewForTab, so the bar covers exactly one tab.
        ColorBar colorBar = new ColorBar(context, 0xff000000, 5);
        colorBar.setWidth(SyroraApplication.getDimen(R.dimen.x720) / 5);
        scrollIndicatorView.setScrollBar(colorBar);

        viewPager.setOffscreenPageLimit(0);
        indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, viewPager);

        // The adapter starts with an empty fragments list, so no tabs show until the room reply
        // fills it.
        adapter=new MyAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(adapter);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_refresh:
                getDevData();
                break;
            case R.id.layout_left_ll:
                // Returns the collected actions under "add_action_dation" with result code 1004;
                // the cast works because the field is an ArrayList, which is serializable.
                Intent intent1 = new Intent();
                Bundle b= new Bundle();
                b.putSerializable("add_action_dation", (Serializable) deviceDataList);
                intent1.putExtras(b);
                setResult(1004,intent1);
                finish();
                break;
            case R.id.ll_down:
                LogUtil.i("chb","==isShowing=>"+PopUtil.isShowing());
                // Toggles the room popup: closing it brings back the tab strip and pager, and
                // opening it hides them and passes rooms and the pager so the popup can act on
                // them.
                if (PopUtil.isShowing()) {
                    scrollIndicatorView.setVisibility(View.VISIBLE);
                    ll_show_list.setVisibility(View.GONE);
                    ll_view.setVisibility(View.VISIBLE);
                    img_show_rooms.setBackgroundResource(R.mipmap.img_down_action);
                    PopUtil.closePop();
                } else {
                    ll_view.setVisibility(View.GONE);
                    scrollIndicatorView.setVisibility(View.GONE);
                    ll_show_list.setVisibility(View.VISIBLE);
                    img_show_rooms.setBackgroundResource(R.mipmap.img_up_dismiss_rooms);
                    PopUtil.addActionPop(context,ll_view,img_show_rooms,ll_show_list,indicatorViewPager,scrollIndicatorView,rooms);

                }
                break;
        }
    }

    /**
     * The reply does not come back here but arrives later in iLook; with no network no query is
     * sent and status 2 is shown instead.
     */
    private void getDevData() {
        try {
            if (NetUtil.isNetWorkConnected(this)) {
                homeService.queryRoomByHomeId(SyroraInfo.userId, SyroraInfo.homeId);
            } else {
                setUnusualStatus(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addLook(){
        iLook=new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage msg) {
                try {
                    JSONObject dataJ = new JSONObject(msg.data);
                    if (OrderTool.getResult(dataJ) == 0) {
                        LogUtil.i("happy","Add action dataJ=>"+dataJ);
                        String roomes = dataJ.getString("roomes");
                        LogUtil.i("chb3=>","=roomes=> {roomes:"+roomes+"}");
                        // Gson cannot map the bare array onto the model, so it is wrapped as an
                        // object. For example "[{..},{..}]" becomes "{roomes:[{..},{..}]}", and
                        // the lenient parser accepts the unquoted name.
                        model = gson.fromJson("{roomes:"+roomes+"}", SceneRoomInfoModel.class);
                        LogUtil.i("chb3=>","=size=>"+model.getRoomes().size());
                        if (model != null && !model.getRoomes().isEmpty()) {

                            setUnusualStatus(0);
                            rooms = model.getRoomes();
                            // fragments and rooms are rebuilt together in the same order, so index
                            // i of each refers to the same room, which the adapter relies on.
                            fragments.clear();
                            for (int i=0;i<model.getRoomes().size();i++){
                                fragments.add(new RoomDeviceFragment(rooms.get(i)));
                            }

                            // Setting the adapter again and notifying it makes the indicator
                            // redraw its tabs for the new fragment count.
                            indicatorViewPager.setAdapter(adapter);
                            indicatorViewPager.notifyDataSetChanged();

                        } else {
                            // Status 1 marks a reply with no rooms, and status 2 marks a failed
                            // reply; both keep the previous tabs.
                            setUnusualStatus(1);
                        }
                    } else {
                        ToastUtil.show(context,SyroraApplication.getStringResources(context, R.string.to_do_fail));
                        setUnusualStatus(2);
                    }
                } catch (Exception e) {
                    LogUtil.i("chb3=>","=异常=>");
                    e.printStackTrace();
                }
            }
        };
        // Subscribes iLook to the listed order and id on the shared DataLooked subject, which is
        // what delivers the room-query reply.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_H_RQUERY_WITH_ID, OrderTool.ID_HOME));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing here stops the shared subject from calling back into a destroyed activity.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    /**
     * Serves tabs and pages from the fragments and rooms lists, using the same position in both.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            if (rooms!=null) {
                // The tab title comes from the room at the same index as the fragment.
                textView.setText(rooms.get(position).getRoomName(context));
            }

            textView.setWidth((int) getResources().getDimension(R.dimen.x720) / 5);

            int w = getTextWidth(textView);
            int tab= DisplayUtil.dipToPix(getApplicationContext(),8);

            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {

            Fragment fragment = fragments.get(position);

            Bundle bundle = new Bundle();
            if (rooms!=null) {
                // The page's room is also passed to the fragment as the "ROOM_MODEL" argument.
                bundle.putSerializable("ROOM_MODEL", rooms.get(position));
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        private int getTextWidth(TextView textView) {
            if (textView == null) {
                return 0;
            }
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Adding left to width gives the right edge of the drawn text measured from the draw
            // origin, not just the glyph box width.
            return bounds.left + bounds.width();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a reply that uses 1003 as both the request and the result code updates the list.
        if(requestCode==1003 && resultCode==1003){//获取最新的设备数据
            if(data!=null){
                sceneAction = (ReqSceneInfoModel.SceneAction)data.getSerializableExtra("remote_control_result");

                    // Removes every earlier action for the same device id, then appends the new
                    // one. For example, with devices [5, 7] and a new action for 5, the list
                    // becomes [7, 5].
                    Iterator<ReqSceneInfoModel.SceneAction> iterator = deviceDataList.iterator();
                    while (iterator.hasNext()) {
                        ReqSceneInfoModel.SceneAction next = iterator.next();
                        if(sceneAction.getDeviceId()==next.getDeviceId()) {
                            iterator.remove();
                        }
                    }
                    deviceDataList.add(sceneAction);

                LogUtil.i("happy","=deviceData1==>"+gson.toJson(sceneAction));
            }
        }

    }
}
