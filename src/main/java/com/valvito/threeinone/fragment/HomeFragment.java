/*
 * Shows the rooms of the current home as swipeable pages under a scrolling tab strip, plus a grid
 * of the same rooms that can be toggled open to jump to one. On each resume it registers a
 * DataLook observer for the room-query reply and, when needed, asks HomeService for the rooms of
 * SyroraInfo.homeId. The reply arrives later in respondAndUpdata, which rebuilds the room names in
 * versions, the models in dataRo and one HomeWidgetFragment per room, then refreshes the pager,
 * tabs and grid. These three collections are kept index-aligned and are read by MyAdapter, the
 * grid adapter and the click handlers. The observer is removed in onPause, so replies are handled
 * only between onResume and onPause.
 */
package com.valvito.threeinone.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.AddDeviceActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.RoomInfoModel;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private IndicatorViewPager indicatorViewPager;
    private TextView layout_title;
    private ImageView layout_return, layout_right_add, layout_down;
    private LinearLayout layout_right_ll, layout_left_ll, layout_title_ll, general_r_gv;

    private List<Fragment> fragments;
    private ViewPager viewPager;
    private FragmentManager fragmentManager;

    private MyAdapter iAdapter;
    private ScrollIndicatorView scrollIndicatorView;

    /**
     * Starts empty so getCount reports zero pages until the first room reply has been applied.
     */
    private String[] versions = new String[]{};
    /**
     * Static, so the selected room index is shared by every instance and survives recreation of
     * the fragment; the tab and grid clicks set it, and each room reply uses it to restore the
     * selection.
     */
    private static int noteRo;//当前房间序号

    /**
     * True from the first onResume until onDestroyView; together with getData it decides whether
     * onResume reloads, and setUserVisibleHint requests data only while it is true.
     */
    private boolean viewOn;

    private ArrayList<RoomInfoModel> dataRo = new ArrayList<>();//房间子页面传递的参数

    public HomeFragment() {
    }

    @SuppressLint("ValidFragment")
    public HomeFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }


    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_moretab2;
    }


    @Override
    protected void initView() {

        layout_left_ll = getView(R.id.layout_left_ll);
        // INVISIBLE rather than GONE, so the empty left slot still takes its space and the title
        // stays in place.
        layout_left_ll.setVisibility(View.INVISIBLE);
        layout_title = getView(R.id.layout_title);
        // Passing this registers the click listener, so taps on the title row reach onClick, which
        // toggles the room grid.
        getView(R.id.layout_title_ll, this);
        layout_right_add = getView(R.id.layout_right_add);
        layout_right_ll = getView(R.id.layout_right_ll, this);
        // The title shows the first entry of the page array until a room reply replaces it with a
        // room name.
        layout_title.setText(SyroraApplication.getArrayResources(context, R.array.page)[0]);
        layout_down = getView(R.id.layout_down);
        layout_down.setVisibility(View.VISIBLE);
        getView(R.id.gv_out, this);
        general_r_gv = getView(R.id.general_r_gv);
        viewPager = getView(R.id.moretab_viewPager);
        scrollIndicatorView = getView(R.id.moretab_indicator);

        // Both run during view setup, so the pager adapter and the grid adapter already exist
        // before any reply can call notifyDataSetChanged on them.
        initViewPager();
        initRgv();


    }

    @Override
    protected void initEvent() {
        scrollIndicatorView.setOnIndicatorItemClickListener(new Indicator.OnIndicatorItemClickListener() {
            @Override
            public boolean onItemClick(View clickItemView, int position) {
                noteRo = position;
                // The title follows the tapped tab, using the same index as the page list.
                layout_title.setText(versions[noteRo]);

                return false;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Pages are nested in this fragment, so they are hosted by its child fragment manager,
        // taken once the fragment is attached.
        fragmentManager = getChildFragmentManager();
    }

    /**
     * 导航初始化
     */
    private void initViewPager() {

        if (fragments == null)
            fragments = new ArrayList<>();

        // pagerIndicator设置
        float sFont = GeneralTool.px2sp(context, getResources().getDimension(R.dimen.ft_word_17));
        float nFont = GeneralTool.px2sp(context, getResources().getDimension(R.dimen.ft_word));
        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(Color.BLACK, Color.GRAY)
                .setSize(nFont, sFont));




        ColorBar colorBar = new ColorBar(context, Color.BLACK, 5);
        // The bar is one fifth of x720 wide, the same width getViewForTab gives each tab, so it
        // covers exactly one tab; if x720 were 720 px, both would be 144 px.
        colorBar.setWidth(SyroraApplication.getDimen(R.dimen.x720) / 5);
        scrollIndicatorView.setScrollBar(colorBar);

        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        indicatorViewPager = new IndicatorViewPager(scrollIndicatorView, viewPager);
        // Uses the child fragment manager taken in onAttach, which runs before the view is built.
        iAdapter = new MyAdapter(fragmentManager);
        // The adapter is attached only while the fragment has an activity; each successful room
        // reply attaches it again anyway.
        if (getActivity() != null) {
            indicatorViewPager.setAdapter(iAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is registered before the request is sent, so the reply has a receiver.
        addDataLook();

        // Reloads if no room reply has been applied yet (getData 0) or if the view has just been
        // rebuilt (viewOn false); otherwise the existing pages are kept.
        if (getData == 0 || !viewOn) {
            initData();
        }
        viewOn = true;
    }

    /**
     * 初始化数据
     */
    private void initData() {

        HomeService service = ServiceApi.getInstance().getService(HomeService.class);

        try {
            // The call returns no rooms; the result comes back through the DataLook observer. A
            // thrown exception is only printed, and the pages keep their previous state.
            service.queryRoomByHomeId(SyroraInfo.userId, SyroraInfo.homeId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Changed only by showWindow.
     */
    private int showTag = 1;//框框状态

    /**
     * 添加通知
     */
    private DataLook iLook;
    /**
     * Set to 1 once a room reply has been applied to a live activity, and never reset in this
     * class, so after that onResume reloads only when viewOn is false.
     */
    private int getData = 0;

    private void addDataLook() {
        // A new observer is created on every resume; onPause removes the one stored here.
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage msg) {
                try {
                    JSONObject json = new JSONObject(msg.data);
                    // A zero result shows the pager and tabs again, in case an earlier result of
                    // 65 hid them.
                    if (OrderTool.getResult(json) == 0) {
                        viewPager.setVisibility(View.VISIBLE);
                        scrollIndicatorView.setVisibility(View.VISIBLE);
                        if (OrderTool.ORDER_H_RQUERY_WITH_ID == json.getInt("cmd")) {
                            // The list is cleared before refilling because the grid adapter wraps
                            // this same list object.
                            dataRo.clear();

                            // The rooms arrive as a JSON array encoded inside a string, so they
                            // are parsed a second time.
                            String roomesPhp = json.getString("roomes");
                            JSONArray roomes = new JSONArray(roomesPhp);
                            Gson gson = new Gson();
                            int length = roomes.length();
                            // versions is reallocated to the reply length so that versions[i] and
                            // dataRo.get(i) always name the same room.
                            versions = new String[length];
                            for (int i = 0; i < length; i++) {
                                RoomInfoModel rooM = gson.fromJson(roomes.get(i).toString(), RoomInfoModel.class);
                                versions[i] = rooM.getRoomName(context);
                                dataRo.add(rooM);
                            }

                            // The title index is clamped to the last room: with noteRo 4 and three
                            // rooms it shows versions[2], while noteRo itself stays unchanged.
                            if (versions.length > 0)
                                layout_title.setText(versions[Math.min(noteRo, versions.length - 1)]);
                            // 如果是自定义的Fragment需要手动加入显示集合中
                            fragments.clear();
                            // One page per room, each built from its own model.
                            for (int i = 0; i < versions.length; i++) {
                                fragments.add(new HomeWidgetFragment(dataRo.get(i)));
                            }
                            // The pager is touched only while the activity is alive. getData is
                            // set only here, so a reply that arrives while finishing leaves it at
                            // 0, and the next resume reloads.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                // Reattaching the adapter and notifying makes the pager and tabs
                                // read the new versions count.
                                indicatorViewPager.setAdapter(iAdapter);
                                indicatorViewPager.notifyDataSetChanged();
                                indicatorViewPager.setCurrentItem(noteRo, false);

                                // The grid adapter wraps dataRo, so notifying it shows the rebuilt
                                // list.
                                adapter.notifyDataSetChanged();

                                getData = 1;
                            }

                        }


                    } else if (65 == OrderTool.getResult(json)) {
                        // A result of 65 hides the tabs and pager and empties the grid; versions
                        // and fragments keep their previous contents.
                        scrollIndicatorView.setVisibility(View.INVISIBLE);
                        viewPager.setVisibility(View.INVISIBLE);
                        dataRo.clear();
                        adapter.notifyDataSetChanged();

                    }
                } catch (Exception e) {
                    // Any parse or view error is logged, and the views keep whatever state they
                    // had reached.
                    LogUtil.i("-------------------------HomeFragment > iLook > err = " + e.toString());
                    e.printStackTrace();
                }
            }
        };

        // The observer is registered only for the room-query-by-home order.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_H_RQUERY_WITH_ID, OrderTool.ID_HOME));
        DataLooked.getDataLooked().addObserver(iLook);

    }

    @Override
    public void onPause() {
        super.onPause();
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Requests fresh rooms each time the fragment becomes visible, but only while its view
        // exists.
        if (isVisibleToUser && viewOn) {
            initData();
        }
    }

    /**
     * viewPager适配器
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // The page count follows versions, not the fragments list.
            return versions.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(versions[position]);
            textView.setWidth((int) getResources().getDimension(R.dimen.x720) / 5);
            getTextWidth(textView);
            DisplayUtil.dipToPix(context.getApplicationContext(), 8);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // A position beyond the fragments list gets a page built from an empty room model.
            if (position >= fragments.size()) {
                return new HomeWidgetFragment(new RoomInfoModel());
            }

            Fragment fragment = fragments.get(position);
            // Each page receives its position and room model under these two argument keys.
            Bundle bundle = new Bundle();
            bundle.putInt("intent_int_index", position);
            bundle.putSerializable("r_info", dataRo.get(position));
            fragment.setArguments(bundle);

            return fragment;
        }

        /**
         * 获取指定TextView内容实际宽度
         *
         * @param textView 指定TextView
         * @return 实际宽度
         */
        private int getTextWidth(TextView textView) {
            if (textView == null) {
                return 0;
            }
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            return bounds.left + bounds.width();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.layout_right_ll) {
            // With homeId 0, or with no current page (index -1), a toast is shown instead of
            // opening add-device.
            if (0 == SyroraInfo.homeId) {
                ToastUtil.show(context, SyroraApplication.getStringResources(R.string.p_input_add_with_h_r));
                return;
            }

            int currentItem = indicatorViewPager.getCurrentItem();
            if (currentItem == -1) {
                ToastUtil.show(context, SyroraApplication.getStringResources(R.string.p_input_add_with_h_r));
                return;
            }
            // The current page index is used as an index into dataRo, which relies on pages and
            // rooms staying aligned.
            toAddDev(indicatorViewPager.getCurrentItem());

        } else if (v.getId() == R.id.layout_title_ll || v.getId() == R.id.gv_out) {
            showWindow();
        }

    }

    /**
     * Opens AddDeviceActivity with the room id at index v under "room_id"; an index that is out of
     * range is caught and logged.
     */
    public void toAddDev(int v) {
        try {
            context.startActivity(new Intent(context, AddDeviceActivity.class).putExtra("room_id", dataRo.get(v).getRoomId()));
            getActivity().overridePendingTransition(R.anim.translate_dialog_in, R.anim.translate_dialog_out);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("----------------------------e = " + e.toString());
        }
    }

    private CommonAdapter<RoomInfoModel> adapter;
    private GridView gv;

    private void initRgv() {
        gv = getView(R.id.h_editor_r_with_add_gv);

        // The grid adapter wraps dataRo itself, so the clear and add in the reply followed by
        // notifyDataSetChanged update the grid.
        adapter = new CommonAdapter<RoomInfoModel>(context, dataRo, R.layout.h_editor_r_widget) {
            @Override
            public void convert(ViewHolder helper, RoomInfoModel item, int position) {
                LinearLayout h_editor_r_ll = helper.getView(R.id.h_editor_r_ll);
                ImageView h_editor_r = helper.getView(R.id.h_editor_ro);
                TextView h_editor_roNa = helper.getView(R.id.h_editor_roNa);

                // The icon is looked up by resource name: with igLight 0 and room type 3 it is
                // mipmap editor_r_3, otherwise editor_r_light_3. getIdentifier returns 0 when no
                // resource has that name.
                h_editor_r.setBackgroundResource(item.getIgLight() == 0 ?
                        context.getResources().getIdentifier("editor_r_" + item.getRoomType(), "mipmap", context.getPackageName()) :
                        context.getResources().getIdentifier("editor_r_light_" + item.getRoomType(), "mipmap", context.getPackageName()));
                h_editor_roNa.setText(item.getRoomName(context));
            }

        };

        gv.setAdapter(adapter);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a room moves the pager with animation, updates the title and then calls
                // showWindow, which closes the grid because it was open.
                noteRo = position;
                indicatorViewPager.setCurrentItem(noteRo, true);
                layout_title.setText(versions[noteRo]);
                showWindow();
            }
        });
    }

    /**
     * 1 关闭
     * 0 打开
     */
    private void showWindow() {
        // Each call flips both the grid visibility and the arrow icon, so the icon always matches
        // the grid state.
        if (showTag == 1) {
            showTag = 0;
            general_r_gv.setVisibility(View.VISIBLE);
            layout_down.setBackgroundResource(R.mipmap.layout_r_d_editor_up);
        } else {
            showTag = 1;
            general_r_gv.setVisibility(View.GONE);
            layout_down.setBackgroundResource(R.mipmap.layout_r_d_editor);
        }
    }

    /**
     * 销毁触发
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes the next onResume reload, and stops setUserVisibleHint from sending requests while
        // no view exists.
        viewOn = false;
    }

}
