/*
 * Shows the user's shortcut devices and scenes from the local aCache store in two grid
 * RecyclerViews, lets the user open, remove and reorder them, and switches the current home
 * through a dialog pinned to the top of the screen. Home lists and IR plug query replies arrive
 * asynchronously through a DataLook observer created in the constructor. Broadcasts trigger a
 * device reload or a home switch. SyroraInfo.userId and SyroraInfo.homeId are the shared keys for
 * every cache lookup: a home switch rewrites homeId, stores the user-to-home pair under "h_id" and
 * tells the main activity to refresh. The static flags DeviceInfoModel showDel and
 * SceneData.showRight control whether the per-item remove icons are visible.
 */
package com.valvito.threeinone.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.HomeService;
import com.syrora.service.IrplugService;
import com.syrora.service.SceneService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralDevCache;
import com.valvito.threeinone.Tool.GeneralQjCache;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.Tool.NwHttpTool;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.dialog.DialogLoading;
import com.valvito.threeinone.Tool.dialog.GeneralDialog;
import com.valvito.threeinone.activity.GeneralAddDevWithActivity;
import com.valvito.threeinone.activity.GeneralAddQjWithActivity;
import com.valvito.threeinone.activity.HomeManageActivity;
import com.valvito.threeinone.activity.MainActivity;
import com.valvito.threeinone.activity.control.EspControlActivity;
import com.valvito.threeinone.activity.control.IirControlActivity;
import com.valvito.threeinone.activity.control.IirControlLiteActivity;
import com.valvito.threeinone.activity.control.IirDevDoWithActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.adapter.recyclerView.GridSpacingItemDecoration;
import com.valvito.threeinone.adapter.recyclerView.IRecyclerViewAdapter;
import com.valvito.threeinone.adapter.recyclerView.IRecyclerViewViewHolder;
import com.valvito.threeinone.adapter.recyclerView.OnItemEvent;
import com.valvito.threeinone.adapter.recyclerView.RecyItemTouchHelperCallback;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.DeviceInfoModel;
import com.valvito.threeinone.model.GeneralWidgetModel;
import com.valvito.threeinone.model.HomeInfoModel;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.SceneInfoModel;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the "general" tab. It shows the current user's shortcut devices (iGeneralType 0) or
 * scenes (iGeneralType 1) for the current home, and offers a dialog for switching homes.
 * Everything shown is keyed by SyroraInfo.userId together with SyroraInfo.homeId.
 */
public class GeneralFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Broadcast action that makes the receiver reload the device shortcuts for the current user
     * and home from the cache.
     */
    public static String GENERAL_EDITOR = "general_editor";
    /**
     * Broadcast action that makes the receiver drop the current home from hData and switch to the
     * first remaining home.
     */
    public static String CHANGE_H_INFO = "turn_h_info";
    private LinearLayout
            have_dev_in_the_h,have_no_dev_the_h,
            layout_zhu_ll,general_nodev_ll1,
            general_nodev_ll,layout_right_ll_with_add_general,
            general_add_dev_with_ll;
    private GridView gv;
    private RelativeLayout attention_server_update,intelligent_title_rl1,intelligent_title_rl2;
    private LinearLayout have_dev_or_the_qj;
    private TextView
            layout_title,intelligent_title_tv1,
            intelligent_title_tv2,attention_tv,
            no_general_alert;
    private CommonAdapter<HomeInfoModel> hAdapter;
    /**
     * Homes from the last home-query reply, in reply order; this list backs the home-switch grid,
     * and iHPosition indexes into it.
     */
    private ArrayList<HomeInfoModel> hData = new ArrayList<>();
    private ImageView layout_return,page_general_add;
    private View intelligent_title_line1,intelligent_title_line2;
    private RecyclerView general_addagain_gv,general_addqj_rv;
    /**
     * Both caches wrap the fragment's aCache and are created in onCreate, so they are null until
     * then.
     */
    private GeneralDevCache generalDevCache;
    private GeneralQjCache generalQjCache;
    /**
     * Backing list of the device grid; it is cleared and refilled in place so the adapter and the
     * drag callback keep working on the same instance.
     */
    private ArrayList<DeviceInfoModel> data;
    /**
     * Backing list of the scene grid, refilled in place for the same reason as the device list.
     */
    private ArrayList<SceneInfoModel.SceneData> dataQj;
    private BaseQuickAdapter<SceneInfoModel.SceneData,BaseViewHolder> qjAdapter;
    private IRecyclerViewAdapter adapter;
    private ItemTouchHelper itemTouchHelper,itemTouchHelperWithQj;
    /**
     * Shortcut record for the current user and home; generalDevCache replaces it only when it
     * finds a match and creates a new one only while it is null.
     */
    private GeneralWidgetModel general;
    private ArrayList<DeviceInfoModel> devGeneralData;
    private ArrayList<GeneralWidgetModel> generalData;
    private ImageView addDev;
    /**
     * Index in hData of the selected home, used to restore the title in onResume.
     */
    private int iHPosition;
    private GeneralDialog addGeneralDialog;
    private Dialog dialog;
    /**
     * changeHomeInfoWithaCacheTag stops an empty home list from resetting the home more than once
     * in a row; iGeneralType is 0 for the device tab and 1 for the scene tab.
     */
    private int changeHomeInfoWithaCacheTag,iGeneralType;
    private MainActivity.UpdataViewPage iUpdataViewPage;
    /**
     * Set in initLayout; it lets setUserVisibleHint refresh the server notice only after the
     * layout has been configured.
     */
    private boolean loadTag;
    private DialogLoading dialogLoading;
    private MainActivity.GenearlToAddTheDev genearlToAddTheDev;
    /**
     * Observer for home and IR plug replies; it is registered with DataLooked when the fragment is
     * constructed and removed in onDestroy.
     */
    private DataLook iLook;

    /**
     * The observer is registered in the constructor, so replies can reach it before any view
     * exists; it stays registered until onDestroy.
     */
    public GeneralFragment() {
        addDataLook();
    }

    /**
     * Registers the broadcast receiver for both actions, builds the two caches over aCache, then
     * asks the server for a maintenance notice. onDestroy unregisters the receiver, so this call
     * must stay paired with it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(GeneralFragment.CHANGE_H_INFO);
        filter.addAction(GeneralFragment.GENERAL_EDITOR);
        context.registerReceiver(receiver, filter);
        generalDevCache = new GeneralDevCache(aCache);
        generalQjCache = new GeneralQjCache(aCache);
        attentionServerUpdate();
    }

    /**
     * Fetches the server-update notice. When result is 0 and "data" is present, the banner shows
     * the start and end times, each formatted by getDate. When result is 0 but "data" is absent,
     * the banner is hidden. Any other result leaves the banner as it is. JSON errors are only
     * printed.
     */
    private void attentionServerUpdate() {
        NwHttpTool nwHttpTool = new NwHttpTool();
        nwHttpTool.getUrl(SyroraInfo.getAttentionUpdateTheServer, new NwHttpTool.HttpListen() {
            @Override
            public void respondData(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    int result = object.getInt("result");
                    if (result ==0){
                        if (object.has("data")){
                            // The "data" field is read as a string and parsed again, so the server
                            // must send it as a JSON object or as a string holding one.
                            JSONObject serverInfoWithTime = new JSONObject(object.getString("data"));
                            long  startTime = serverInfoWithTime.getLong("startTime");
                            long  endTime = serverInfoWithTime.getLong("endTime");
                            attention_server_update.setVisibility(View.VISIBLE);
                            attention_tv.setText(String.format(SyroraApplication.getStringResources(R.string.attention_server_update),
                                    getDate(startTime).get(0)+ getDate(startTime).get(1),
                                    getDate(endTime).get(0)+ getDate(endTime).get(1)));
                        }else{
                            attention_server_update.setVisibility(View.INVISIBLE);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Turns epoch milliseconds into two strings: index 0 is year, month and day joined with CJK
     * unit characters, and index 1 is hour and minute separated by a full-width colon. Calendar
     * months start at 0, hence the +1. Fields are not zero-padded, so 9:05 becomes "9：5".
     */
    private ArrayList<String> getDate(long time){
        ArrayList<String > arrayList = new ArrayList<>() ;
        Time date_time = new Time(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date_time);
        arrayList.add(""+calendar.get(calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH)+1)+"月"+calendar.get(Calendar.DAY_OF_MONTH)+"日");
        arrayList.add(""+calendar.get(Calendar.HOUR_OF_DAY)+"："+calendar.get(Calendar.MINUTE));
        return arrayList;
    }
    /**
     * Only sets the layout id and marks the layout as loaded; the base class is expected to
     * inflate layoutId.
     */
    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_page_general;
        loadTag = true;
    }

    /**
     * Binds every view the fragment uses. Views passed with this get the fragment's onClick. The
     * two grids are set up last because their adapters need the view references.
     */
    @Override
    protected void initView() {
        layout_return = getView(R.id.layout_return);
        layout_title = getView(R.id.layout_title);
        initHTitle();
        getView(R.id.layout_return_ll);
        getView(R.id.layout_zhu_ll,this);
        have_dev_or_the_qj = getView(R.id.have_dev_or_the_qj);
        page_general_add = getView(R.id.page_general_add,this);
        general_addagain_gv = getView(R.id.general_addagain_gv);
        general_dev_ll = getView(R.id.general_dev_ll);
        general_nodev_ll = getView(R.id.general_nodev_ll);
        general_nodev_ll1 = getView(R.id.general_nodev_ll1);
        no_general_alert = getView(R.id.no_general_alert);
        intelligent_title_rl1 = getView(R.id.intelligent_title_rl1,this);
        intelligent_title_tv1 = getView(R.id.intelligent_title_tv1);
        intelligent_title_line1 = getView(R.id.intelligent_title_line1);
        intelligent_title_rl2 = getView(R.id.intelligent_title_rl2,this);
        intelligent_title_tv2 = getView(R.id.intelligent_title_tv2);
        intelligent_title_line2 = getView(R.id.intelligent_title_line2);
        layout_right_ll_with_add_general = getView(R.id.layout_right_ll_with_add_general,this);
        have_dev_in_the_h = getView(R.id.have_dev_in_the_h);
        have_no_dev_the_h = getView(R.id.have_no_dev_the_h);
        general_add_dev_with_ll = getView(R.id.general_add_dev_with_ll,this);
        attention_server_update = getView(R.id.attention_server_update);
        attention_tv = getView(R.id.attention_tv);
        general_addqj_rv = getView(R.id.general_addqj_rv);
        initDevRv();
        initQingjingRv();
    }

    /**
     * Builds the three-column device grid. Each cell is tagged with its DeviceInfoModel, so click
     * handlers read the item from the view instead of a position that may change while dragging.
     */
    private void initDevRv() {
        data = new ArrayList<>();
        adapter = new IRecyclerViewAdapter<DeviceInfoModel>(context,data,
                R.layout.general_add_dev_gv_widget) {
            // Binds one device cell. The item comes from the fragment's data list at this
            // position. The icon resource name is "iir_dev_" followed by the lowercase hex of the
            // type, so type 26 gives "iir_dev_1a".
            @Override
            public void convert(IRecyclerViewViewHolder holder, DeviceInfoModel item, int position) {
                FrameLayout general_dev_fl = holder.getView(R.id.general_dev_fl);
                ImageView general_dev_ig = holder.getView(R.id.general_dev_ig);
                TextView general_dev_na = holder.getView(R.id.general_dev_na);
                ImageView del = holder.getView(R.id.general_dev_del);
                final DeviceInfoModel deviceInfoModel = GeneralFragment.this.data.get(position);
                general_dev_fl.setTag(deviceInfoModel);
                del.setTag(deviceInfoModel);
                // showDel is a static flag shared by every cell: 1 hides the remove icon and 0
                // shows it.
                if (DeviceInfoModel.getShowDel() == 1){
                    del.setVisibility(View.INVISIBLE);
                }else{
                    del.setVisibility(View.VISIBLE);
                }
                general_dev_na.setText(deviceInfoModel.getiName());
                general_dev_ig.setBackgroundResource(SyroraApplication.getDrawIdResources("iir_dev_"+
                        Integer.toHexString(deviceInfoModel.getiType()).toLowerCase()));
                // Opens the control screen that matches the device type, with general_tag 1 in the
                // intent. A type matched by no branch opens nothing, but the remove icons are
                // still hidden afterwards.
                general_dev_fl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final DeviceInfoModel deviceInfoModel1 = (DeviceInfoModel)v.getTag();
                        int iType = deviceInfoModel1.getiType();

                        if (iType == NWDevType.IirAirTelecontroller.getTypeValue()||
                                iType == NWDevType.IirTvTelecontroller.getTypeValue()||
                                iType == NWDevType.IirJidingheTelecontroller.getTypeValue()||
                                iType == NWDevType.IirIptvTelecontroller.getTypeValue()||
                                iType == NWDevType.IirAclTelecontroller.getTypeValue()||
                                iType == NWDevType.IirAudTelecontroller.getTypeValue()||
                                iType == NWDevType.IirDvdTelecontroller.getTypeValue()||
                                iType == NWDevType.IirDIYTelecontroller.getTypeValue()){
                            context.startActivity(new Intent(context,IirDevDoWithActivity.class)
                                    .putExtra("dev_info",deviceInfoModel1)
                                    .putExtra("general_tag",1)
                            );
                        }else if (iType == NWDevType.IirPower.getTypeValue()||
                                iType == NWDevType.Iir.getTypeValue()){
                            context.startActivity(new Intent(context, IirControlActivity.class)
                                    .putExtra("dev_info",deviceInfoModel1)
                                    .putExtra("general_tag",1));
                        }else if (iType == NWDevType.IirPowerLite.getTypeValue()||
                                        iType == NWDevType.IirNoEnvir.getTypeValue()
                                ){
                            context.startActivity(new Intent(context, IirControlLiteActivity.class)
                                    .putExtra("dev_info",deviceInfoModel1)
                                    .putExtra("general_tag",1));
                        } else if (iType == NWDevType.ThreeEspOn.getTypeValue()) {
                            context.startActivity(new Intent(context, EspControlActivity.class)
                                            .putExtra("dev_info",deviceInfoModel1)
                                            .putExtra("general_tag",1));

                        } else if (iType == NWDevType.ThreeACL.getTypeValue()) {
                            context.startActivity(new Intent(context, EspControlActivity.class)
                                    .putExtra("dev_info",deviceInfoModel1)
                                    .putExtra("general_tag",1));
                        }
                        onTouchEvent();
                    }
                });
                // Removing a shortcut takes three steps: drop it from the visible list, drop it
                // from the persisted "general" cache, then reload both lists from the caches so
                // the empty-state views match what was stored.
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeviceInfoModel deviceInfoModel1 = (DeviceInfoModel)v.getTag();
                        generalDevUi(deviceInfoModel1);
                        generalDevCache(deviceInfoModel1);
                        haveNodevWithNoqj();
                    }
                });
            }
        };
        general_addagain_gv.setLayoutManager(new GridLayoutManager(context, 3));
        // When a drag ends, the reordered list is written back through a new GeneralDevCache over
        // the same aCache, so the saved order follows the grid.
        itemTouchHelper = new ItemTouchHelper(
                new RecyItemTouchHelperCallback<DeviceInfoModel>(data) {
                    @Override
                    public void notifyData(ArrayList<DeviceInfoModel> data) {
                        new GeneralDevCache(aCache).generalDevCache(data);
                    }
                }
        );
        itemTouchHelper.attachToRecyclerView(general_addagain_gv);
        general_addagain_gv.addItemDecoration(new GridSpacingItemDecoration(3,
                SyroraApplication.getDimen(R.dimen.x10), false));
        general_addagain_gv.setAdapter(adapter);
    }

    /**
     * Builds the two-column scene grid. As in the device grid, the remove icon is tagged with its
     * scene, and the static showRight flag decides whether that icon is visible (0 shows it).
     */
    private void initQingjingRv() {
        dataQj = new ArrayList<>();
        general_addqj_rv.setLayoutManager(new GridLayoutManager(context,2));
        qjAdapter = new BaseQuickAdapter<SceneInfoModel.SceneData, BaseViewHolder>(
                R.layout.general_add_qj_with_rv_widget,dataQj) {
            // Binds one scene cell. The type icon resource is "qingjing_type_" plus the scene
            // type. The remove icon always uses the same stop drawable and is only shown or
            // hidden.
            @Override
            protected void convert(BaseViewHolder helper, SceneInfoModel.SceneData item) {
                helper.setText(R.id.qj_general_na,item.getSceneName()).setBackgroundRes(R.id.qj_general_type,
                        SyroraApplication.getDrawIdResources("qingjing_type_"
                                +item.getSceneType()));
                helper.setBackgroundRes(R.id.general_qj_add, R.mipmap.h_info_dialog_stop);
                if (SceneInfoModel.SceneData.showRight==0){
                    helper.setVisible(R.id.general_qj_add, true);
                }else{
                    helper.setVisible(R.id.general_qj_add, false);
                }
                ImageView qj_general_add = helper.getView(R.id.general_qj_add);
                qj_general_add.setTag(item);
                // Removes the scene from the visible list, updates the scene cache with mode 1,
                // then reloads both lists from the caches.
                qj_general_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SceneInfoModel.SceneData item = (SceneInfoModel.SceneData)view.getTag();
                        generalQjUi(item);
                        generalQjCache.generalQjCache(item,1);
                        haveNodevWithNoqj();
                    }
                });
            }
        };
        itemTouchHelperWithQj = new ItemTouchHelper(
                new RecyItemTouchHelperCallback<SceneInfoModel.SceneData>(dataQj) {
                    // Saves the reordered scene list to the cache after a drag.
                    @Override
                    public void notifyData(ArrayList<SceneInfoModel.SceneData> data) {
                        generalQjCache.generalQjCache(data);
                    }
                }
        );
        itemTouchHelperWithQj.attachToRecyclerView(general_addqj_rv);
        general_addqj_rv.addItemDecoration(new GridSpacingItemDecoration(2,
                SyroraApplication.getDimen(R.dimen.x10), false));
        general_addqj_rv.setAdapter(qjAdapter);
    }

    /**
     * Wires item gestures. A device long-press toggles the remove icons and starts a drag. A scene
     * tap runs the scene. A scene long-press toggles the scene remove icons.
     */
    @Override
    protected void initEvent() {
        general_addagain_gv.addOnItemTouchListener(new OnItemEvent(general_addagain_gv) {
            @Override
            public void onItemClick(View view, int position) {

            }

            // Toggles showDel and updates the remove icons of attached child views directly
            // instead of rebinding. getChildAt covers only laid-out children, so null children are
            // skipped; cells bound later take the flag in convert.
            @Override
            public void onLongClick(View view, int position) {
                if (DeviceInfoModel.getShowDel()==0){
                    DeviceInfoModel.setShowDel(1);
                    for (int i=0;i<data.size();i++){
                        View v =general_addagain_gv.getChildAt(i);
                        if (v!=null){
                            View imageView = v.findViewById(R.id.general_dev_del);
                            imageView.setVisibility(View.INVISIBLE);
                        }
                    }
                }else{
                    DeviceInfoModel.setShowDel(0);
                    for (int i=0;i<data.size();i++){
                        View v =general_addagain_gv.getChildAt(i);
                        if (v!=null){
                            View imageView = v.findViewById(R.id.general_dev_del);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The drag starts on every long-press, whether the icons were just shown or
                // hidden.
                itemTouchHelper.startDrag(general_addagain_gv.getChildViewHolder(view));
            }
        });
        // Shows a loading dialog, hides the scene remove icons, then asks SceneService to run the
        // scene for the current user. Any exception, including a position out of range, is only
        // printed.
        qjAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    dialogLoading = new DialogLoading(context,1000);
                    dialogLoading.showDialog();
                    onTouchEventWithQj();
                    SceneService service = ServiceApi.getInstance().getService(SceneService.class);
                    service.sceneControl(SyroraInfo.userId, dataQj.get(position).getSceneId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Flips showRight and rebinds the scene list. Returning true consumes the long-press, so
        // the click listener does not also fire.
        qjAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (SceneInfoModel.SceneData.showRight==0){
                    SceneInfoModel.SceneData.showRight=1;
                }else{
                    SceneInfoModel.SceneData.showRight=0;
                }
                qjAdapter.setNewData(dataQj);
                return true;
            }
        });
    }

    /**
     * Removes every device whose iId matches, not only the first, then shows the empty placeholder
     * or the grid. Changes only the in-memory list; the cache is updated separately.
     */
    private void generalDevUi(DeviceInfoModel info) {
        Iterator<DeviceInfoModel> iterator = data.iterator();
        while (iterator.hasNext()){
            DeviceInfoModel deviceInfoModel1 = iterator.next();
            if (deviceInfoModel1.getiId() == info.getiId()){
                iterator.remove();
            }
        }
        if (data.size()==0){
            general_nodev_ll1.setVisibility(View.VISIBLE);
            general_addagain_gv.setVisibility(View.GONE);
        }else{
            general_nodev_ll1.setVisibility(View.GONE);
            general_addagain_gv.setVisibility(View.VISIBLE);
        }
        adapter.setmData(data);
        adapter.notifyDataSetChanged();
    }
    /**
     * Scene counterpart of generalDevUi. It matches on sceneId, removes all matches and toggles
     * the scene grid and the placeholder.
     */
    private void generalQjUi(SceneInfoModel.SceneData info) {
        Iterator<SceneInfoModel.SceneData> iterator = dataQj.iterator();
        while (iterator.hasNext()){
            SceneInfoModel.SceneData deviceInfoModel1 = iterator.next();
            if (deviceInfoModel1.getSceneId() == info.getSceneId()){
                iterator.remove();
            }
        }
        if (dataQj.size()==0){
            general_nodev_ll1.setVisibility(View.VISIBLE);
            general_addqj_rv.setVisibility(View.GONE);
        }else{
            general_addqj_rv.setVisibility(View.VISIBLE);
            general_nodev_ll1.setVisibility(View.GONE);
        }
        qjAdapter.setNewData(dataQj);
    }

    /**
     * Removes a device from the persisted shortcut list of the current user and home. It loads the
     * "general" list, finds this pair's record, removes every device with the same iId, and
     * deletes every record for the pair before adding the updated one. Afterwards the pair has
     * exactly one record, stored again under "general". A missing cache list starts empty.
     */
    private void generalDevCache(DeviceInfoModel info){
        generalData = (ArrayList<GeneralWidgetModel>)aCache.getAsObject("general");
        if (generalData==null){
            generalData = new ArrayList<>();
        }else{
            // When several records match, the last one wins.
            for (GeneralWidgetModel g:generalData){
                if (g.getUserId()==SyroraInfo.userId&&g.getHomeId()==SyroraInfo.homeId){
                    general = g;
                }
            }
        }
        if (general==null){
            general = new GeneralWidgetModel();
        }
        devGeneralData = general.getDeviceInfoModel();
        if (devGeneralData==null){
            devGeneralData = new ArrayList<>();
        }
        Iterator<DeviceInfoModel> deviceInfoModelIterator = devGeneralData.iterator();
        while (deviceInfoModelIterator.hasNext()){
            DeviceInfoModel info1 = deviceInfoModelIterator.next();
            if (info1.getiId()==info.getiId()){
                deviceInfoModelIterator.remove();
            }
        }
        general.setDeviceInfoModel(devGeneralData);
        Iterator<GeneralWidgetModel> generalWidgetModelIterator = generalData.iterator();
        while (generalWidgetModelIterator.hasNext()){
            GeneralWidgetModel generalWidgetModel = generalWidgetModelIterator.next();
            if (generalWidgetModel.getHomeId() ==SyroraInfo.homeId&&generalWidgetModel.getUserId()
                ==SyroraInfo.userId){
                generalWidgetModelIterator.remove();
            }
        }
        general.setHomeId(SyroraInfo.homeId);
        general.setUserId(SyroraInfo.userId);
        generalData.add(general);
        aCache.put("general", generalData);
    }

    /**
     * Each return to the screen reloads both lists from the caches, repaints the active tab,
     * requests fresh home and IR plug data, and restores the title for the remembered home if that
     * index is still valid.
     */
    @Override
    public void onResume() {
        super.onResume();
        haveNodevWithNoqj();
        turnGeneralType(iGeneralType);
        initData();
        if (hData.size()>iHPosition){
            layout_title.setText(hData.get(iHPosition).getHomeName(context));
        }
    }

    /**
     * Refreshes the server notice each time the page becomes visible after the layout has been set
     * up.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser &&loadTag){
            attentionServerUpdate();
        }
    }
    /**
     * Reloads both lists from their caches and shows the empty-state block only when both are
     * empty. Each cache is first called with a blank model and the code 10, and its getData result
     * is read afterwards.
     */
    private void haveNodevWithNoqj(){
        generalDevCache.generalDevCache(new DeviceInfoModel(),10);
        data.clear();
        data.addAll(generalDevCache.getData());
        generalQjCache.generalQjCache(new SceneInfoModel.SceneData(),10);
        dataQj.clear();
        dataQj.addAll(generalQjCache.getData());
        if (data.size()==0&&dataQj.size()==0){
            have_dev_or_the_qj.setVisibility(View.GONE);
            general_nodev_ll.setVisibility(View.VISIBLE);
        }else{
            have_dev_or_the_qj.setVisibility(View.VISIBLE);
            general_nodev_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the device list from the "general" cache for the current user and home. It returns
     * early while aCache is null. Devices from every matching record are appended, and a record
     * with a null device list gets an empty one. The placeholder shows when nothing matched.
     */
    public void initGeneralDev() {
        if (aCache==null){
            return;
        }
        ArrayList<GeneralWidgetModel> data1 = (ArrayList<GeneralWidgetModel>)aCache.getAsObject("general");
        if (data1==null){
            data1 = new ArrayList<>();
        }
        data.clear();
        for (GeneralWidgetModel widget:data1){
            if (widget.getUserId()== SyroraInfo.userId&&widget.getHomeId()== SyroraInfo.homeId){
                if (widget.getDeviceInfoModel()==null){
                    widget.setDeviceInfoModel(new ArrayList<>());
                }
                data.addAll(widget.getDeviceInfoModel());
            }
        }
        if (data.size()==0){
            general_nodev_ll1.setVisibility(View.VISIBLE);
            general_addagain_gv.setVisibility(View.GONE);
        }else{
            general_nodev_ll1.setVisibility(View.GONE);
            general_addagain_gv.setVisibility(View.VISIBLE);
        }
        adapter.setmData(data);
        adapter.notifyDataSetChanged();
    }
    /**
     * Reloads scenes through a new GeneralQjCache over aCache rather than the field, then toggles
     * the scene grid and the placeholder.
     */
    private void initGeneralQj() {
        GeneralQjCache generalQjCache1 = new GeneralQjCache(aCache);
        generalQjCache1.generalQjCache(new SceneInfoModel.SceneData(),10);
        dataQj.clear();
        dataQj.addAll(generalQjCache1.getData());
        if (dataQj.size()==0){
            general_nodev_ll1.setVisibility(View.VISIBLE);
            general_addqj_rv.setVisibility(View.GONE);
        }else{
            general_nodev_ll1.setVisibility(View.GONE);
            general_addqj_rv.setVisibility(View.VISIBLE);
        }
        qjAdapter.setNewData(dataQj);
        qjAdapter.notifyDataSetChanged();
    }

    /**
     * Switches the visible tab. Type 0 highlights the device title, shows the device grid, reloads
     * devices and hides their remove icons. Type 1 does the same for scenes. Any other value is
     * stored but changes nothing on screen.
     */
    private void turnGeneralType(int type){
        iGeneralType = type;
        if (iGeneralType ==0){
            intelligent_title_tv1.setTextColor(getResources().getColor(R.color.login_title));
            intelligent_title_tv2.setTextColor(getResources().getColor(R.color.login_et_hint));
            intelligent_title_line1.setVisibility(View.VISIBLE);
            intelligent_title_line2.setVisibility(View.INVISIBLE);
            general_addagain_gv.setVisibility(View.VISIBLE);
            general_addqj_rv.setVisibility(View.GONE);
            initGeneralDev();
            onTouchEvent();
            no_general_alert.setText(SyroraApplication.getStringResources(R.string.general_no_dev_word1));
        }else if (iGeneralType ==1){
            intelligent_title_tv1.setTextColor(getResources().getColor(R.color.login_et_hint));
            intelligent_title_tv2.setTextColor(getResources().getColor(R.color.login_title));
            intelligent_title_line1.setVisibility(View.INVISIBLE);
            intelligent_title_line2.setVisibility(View.VISIBLE);
            general_addagain_gv.setVisibility(View.GONE);
            general_addqj_rv.setVisibility(View.VISIBLE);
            initGeneralQj();
            onTouchEventWithQj();
            no_general_alert.setText(SyroraApplication.getStringResources(R.string.general_no_qj_word1));
        }
    }
    /**
     * Type 0 shows the block for a home that has IR plugs and type 1 shows the block for a home
     * that has none; other values change nothing. Errors are only logged.
     */
    private void judgeHHave(int type){
       try{
           if (type==0){
               have_dev_in_the_h.setVisibility(View.VISIBLE);
               have_no_dev_the_h.setVisibility(View.GONE);
           }else if (type ==1){
               have_dev_in_the_h.setVisibility(View.GONE);
               have_no_dev_the_h.setVisibility(View.VISIBLE);
           }
       }catch(Exception e){
            LogUtil.e("--------------------------GeneralFragment >> judgeHHave >> err = " + e.toString());
       }
    }
    /**
     * Every click first hides the device remove icons, then dispatches on the view id.
     */
    @Override
    public void onClick(View v) {
        onTouchEvent();
        if (v.getId() == R.id.layout_return_ll||v.getId() ==R.id.layout_title
                ||v.getId() ==R.id.layout_zhu_ll){
            showDialog();
        }else if (v.getId() == R.id.page_general_add){
            showAddGeneralWithDialog();
        }else if (v.getId()==R.id.intelligent_title_rl1){
            turnGeneralType(0);
        }else if (v.getId()==R.id.intelligent_title_rl2){
            turnGeneralType(1);
        }else if (v.getId() ==R.id.layout_right_ll_with_add_general){
            //创建清净和设备
            if (iGeneralType==0){
                context.startActivity(new Intent(context, GeneralAddDevWithActivity.class));
            }else if (iGeneralType ==1){
                context.startActivity(new Intent(context, GeneralAddQjWithActivity.class));
            }
        }else if (v.getId() ==R.id.general_add_dev_with_ll){
            // A device can be added only when a home is selected; homeId 0 means no home, so a
            // toast is shown instead. The actual add is delegated to the callback set by the main
            // activity, and nothing happens if that callback is null.
            if(SyroraInfo.homeId ==0){
                ToastUtil.show(context,SyroraApplication.getStringResources(R.string.p_input_add_with_h_r));
                return;
            }
            if (genearlToAddTheDev !=null){
                genearlToAddTheDev.addDev();
            }
        }
    }
    /**
     * Offers two choices, add a device shortcut or add a scene shortcut; each opens its activity
     * and then closes the dialog.
     */
    private void showAddGeneralWithDialog() {
        addGeneralDialog = new GeneralDialog(context,R.layout.add_general_dialog) {
            @Override
            protected void init(Dialog dialog) {
                TextView add_general_dev = dialog.findViewById(R.id.add_general_dev);
                TextView add_general_qj = dialog.findViewById(R.id.add_general_qj);
                add_general_dev.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context,GeneralAddDevWithActivity.class));
                        dismiss();
                    }
                });
                add_general_qj.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, GeneralAddQjWithActivity.class));
                        dismiss();
                    }
                });
            }
        };
        addGeneralDialog.showDialog();
    }

    /**
     * Creates a new home-switch dialog on each call, pinned to the top and shifted down by the y90
     * dimension, and keeps it in the dialog field so the listeners can dismiss it.
     */
    private void showDialog() {
        dialog = new Dialog(context,R.style.DialogAlert);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lP = window.getAttributes();
        lP.gravity = Gravity.TOP;
        lP.y = (int)getResources().getDimension(R.dimen.y90);
        window.setAttributes(lP);
        dialog.setContentView(R.layout.home_change_alert);
        initDialogView(dialog);
        dialog.show();
    }
    /**
     * Wires the home dialog: the back icon dismisses it, the manage row opens HomeManageActivity,
     * and the grid lists hData.
     */
    private void initDialogView(Dialog view) {
        ImageView general_h_return = view.findViewById(R.id.general_h_return);
        ImageView general_enter_editor = view.findViewById(R.id.general_enter_editor);
        LinearLayout general_enter_ll = view.findViewById(R.id.general_enter_ll);
        general_h_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        general_enter_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent h = new Intent(context, HomeManageActivity.class);
                context.startActivity(h);
            }
        });

        gv = view.findViewById(R.id.gv);
        hAdapter = new CommonAdapter<HomeInfoModel>(context,hData,R.layout.general_h_widget) {
            // Highlights the current home. When homeId is 0, every home is drawn highlighted;
            // otherwise only the home whose id matches is.
            @Override
            public void convert(ViewHolder holder, HomeInfoModel item, int position) {
                TextView gv_tv = holder.getView(R.id.general_h_widget_tv);
                gv_tv.setText(item.getHomeName(context));
                if (SyroraInfo.homeId ==0){
                    gv_tv.setBackgroundResource(R.drawable.general_h_gv_with_tv_light);
                    gv_tv.setTextColor(getResources().getColor(R.color.white));
                }else if (SyroraInfo.homeId ==item.getHomeId()) {
                    gv_tv.setBackgroundResource(R.drawable.general_h_gv_with_tv_light);
                    gv_tv.setTextColor(getResources().getColor(R.color.white));
                }else{
                    gv_tv.setBackgroundResource(R.drawable.general_h_gv_with_tv);
                    gv_tv.setTextColor(getResources().getColor(R.color.login_et_hint));
                }
            }
        };
        gv.setAdapter(hAdapter);
        // Picking a home switches and persists it, requests that home's IR plug status, and then
        // closes the dialog.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                iHPosition = position;
                changeHomeInfoWithaCache(position);
                requestDataJudgeWithIrPlug(SyroraInfo.homeId);
                dialog.dismiss();
            }
        });

    }

    /**
     * Makes the home at position current. If the index is out of range, including when hData is
     * empty, homeId becomes 0 and the title is cleared. It then reloads device shortcuts for the
     * new home (scenes are not reloaded here), saves the user-to-home pair and notifies the
     * view-pager listener if one is set.
     */
    private void changeHomeInfoWithaCache(int position){
        iHPosition = position;
        if (hData.size()>position){
            SyroraInfo.homeId = hData.get(position).getHomeId();
            if (layout_title!=null){
                layout_title.setText(hData.get(position).getHomeName(context));
            }
        }else{
            SyroraInfo.homeId = 0;
            if (layout_title!=null){
                layout_title.setText("");
            }
        }
        initGeneralDev();
        homeInfoaCache();
        if (iUpdataViewPage!=null){
            iUpdataViewPage.updataViewPageWithChangeH();
        }
    }
    /**
     * Keeps one user-to-home entry per user under the "h_id" cache key: it removes this user's old
     * maps and appends a map with uId and hId. The (int) cast unboxes the stored value, so every
     * map must hold an Integer under "uId".
     */
    private void homeInfoaCache() {
        String h_id = "h_id";
        LinkedList<HashMap<String,Object>> data = (LinkedList<HashMap<String,Object>>)aCache.getAsObject(h_id);
        if (data==null){
            data = new LinkedList<>();
        }
        Iterator<HashMap<String,Object>> iterator = data.iterator();
        while (iterator.hasNext()){
            HashMap<String,Object> hashMap = iterator.next();
            if (SyroraInfo.userId==(int)hashMap.get("uId")){
                iterator.remove();
            }
        }
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("uId", SyroraInfo.userId);
        hashMap.put("hId", SyroraInfo.homeId);
        data.add(hashMap);
        aCache.put(h_id, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handles the two actions registered in onCreate. For CHANGE_H_INFO, it removes the current
     * home from hData and switches to index 0, which becomes home 0 when no homes remain.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(GENERAL_EDITOR)){
                initGeneralDev();
            }else if(intent.getAction().equals(CHANGE_H_INFO)){
                //刷新家的本地
                Iterator<HomeInfoModel> iterator = hData.iterator();
                while (iterator.hasNext()){
                    if (SyroraInfo.homeId == iterator.next().getHomeId()){
                        iterator.remove();
                    }
                }
                changeHomeInfoWithaCache(0);
            }
        }
    };

    /**
     * Builds the observer for home-query and IR plug query replies and registers it with the
     * DataLooked singleton. A result of 0 is handled by cmd, a result of 73 marks the home as
     * having no IR plug, and any other result shows a failure toast.
     */
    private void addDataLook() {
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage data) {//5564是IRplug
                try {
                    JSONObject result = new JSONObject(data.data);
                    if (OrderTool.getResult(result) == 0) {
                        // Rebuilds hData from the "homes" array with Gson and sets the title when
                        // the current home appears in it. An empty list forces homeId to 0.
                        if (result.getInt("cmd") == OrderTool.ORDER_H_QUERY){
                            hData.clear();
                            JSONArray jsonArray0 = new JSONArray(result.getString("homes"));
                            Gson gson = new Gson();
                            for(int i = 0; i < jsonArray0.length(); i++){
                                HomeInfoModel homeInfoModel = gson.fromJson(jsonArray0.get(i).toString(), HomeInfoModel.class);
                                if (homeInfoModel.getHomeId()==SyroraInfo.homeId){
                                    layout_title.setText(homeInfoModel.getHomeName(context));
                                }
                                hData.add(homeInfoModel);
                            }

                            if (hData.size()==0){
                                SyroraInfo.homeId = 0;
                            }

                            // With no current home: if homes exist, switch to the first one and
                            // reset the guard. Otherwise switch to home 0 only once until homes
                            // appear again. Example: homes with ids 7 and 9 while homeId is 0
                            // makes 7 the current home.
                            if (SyroraInfo.homeId==0){
                                if (hData.size()>0){
                                    changeHomeInfoWithaCacheTag = 0;
                                    changeHomeInfoWithaCache(0);
                                }else{
                                    if (changeHomeInfoWithaCacheTag==0){
                                        changeHomeInfoWithaCache(0);
                                        changeHomeInfoWithaCacheTag = 1;
                                    }
                                }
                            }


                        }else if (result.getInt("cmd") == OrderTool.ORDER_QUERY_IRPULG_WITH_H_ID){//有设备
                            judgeHHave(0);
                        }

                    } else if (OrderTool.getResult(result) == 73) {
                        judgeHHave(1);
                    } else {
                        ToastUtil.show(context, SyroraApplication.getStringResources(
                                R.string.to_do_fail));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        iLook.addOrder(new OrderModel(OrderTool.ORDER_H_QUERY,OrderTool.ID_HOME));
        iLook.addOrder(new OrderModel(OrderTool.ORDER_QUERY_IRPULG_WITH_H_ID,OrderTool.ID_IRPLUG));
        DataLooked.getDataLooked().addObserver(iLook);
    }
    /**
     * Hides the device remove icons and rebinds; it does nothing when they are already hidden.
     */
    public void onTouchEvent(){
        if (DeviceInfoModel.getShowDel()==0){
            DeviceInfoModel.setShowDel(1);
            adapter.setmData(data);
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Hides the scene remove icons and rebinds; it does nothing when they are already hidden.
     */
    public void onTouchEventWithQj(){
        if (SceneInfoModel.SceneData.showRight==0){
            SceneInfoModel.SceneData.showRight=1;
            qjAdapter.setNewData(dataQj);
        }
    }
    /**
     * Requests the user's home list and the IR plug status of the current home. Neither call
     * returns data here; this fragment handles those replies in the observer built in addDataLook.
     * Exceptions are only printed.
     */
    private void initData(){
        HomeService homeService = ServiceApi.getInstance().getService(HomeService.class);
        try {
            homeService.list(SyroraInfo.userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestDataJudgeWithIrPlug(SyroraInfo.homeId);
    }
    /**
     * Asks the IR plug service about the given home; the reply goes to judgeHHave through the
     * observer.
     */
    private void requestDataJudgeWithIrPlug(int homeId){
        IrplugService irplugService =ServiceApi.getInstance()
                .getService(IrplugService.class);
        try {
            irplugService.queryirPlugByHomeId(homeId);//5564是IRplug
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The main activity registers this callback so it can refresh its pages after a home switch.
     */
    public void setUpdataViewPageListern(MainActivity.UpdataViewPage iUpdataViewPage) {
        this.iUpdataViewPage = iUpdataViewPage;
    }
    /**
     * The main activity registers this callback to run the add-device flow started from the empty
     * home view.
     */
    public void setGenearlToAddTheDev(MainActivity.GenearlToAddTheDev genearlToAddTheDev) {
        this.genearlToAddTheDev = genearlToAddTheDev;
    }
    /**
     * Undoes the constructor and onCreate registrations, so the observer and the receiver no
     * longer hold this fragment after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DataLooked.getDataLooked().deleteObserver(iLook);
        context.unregisterReceiver(receiver);
    }
    private LinearLayout general_dev_ll;
    private void initHTitle(){
    }

}
