/*
 * Builds one scene (a name, trigger conditions and device actions) in a form, either new or loaded
 * from the server, and sends it through SceneService. The constructor registers three DataLook
 * observers with the DataLooked singleton: one for the scene query reply, one for the add reply
 * and one for the update reply; onDestroy removes all three. initView reads the intent extras, and
 * initEvent creates the two lists, the service and the adapters, then starts the query when
 * editing. Taps open editor activities whose results onActivityResult merges back into the lists,
 * keyed by request code. saveSceneMsg validates the lists, converts them to JSON and calls
 * sceneAdd or sceneUpdate, and the matching observer finishes the screen on success.
 */
package com.valvito.threeinone.activity.scene;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.SceneService;
import com.syrora.util.SyroraException;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.DialogUtil;
import com.valvito.threeinone.Tool.DisplayUtil;
import com.valvito.threeinone.Tool.GeneralIirTypeInThree;
import com.valvito.threeinone.Tool.GeneralQjCache;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.NWDevType;
import com.valvito.threeinone.Tool.NetUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.StringUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.BaseActivity;
import com.valvito.threeinone.activity.SceneLinearLayoutActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.IntelligentFragment;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.ReqSceneInfoModel;
import com.valvito.threeinone.model.SceneActionInfoModel;
import com.valvito.threeinone.model.SceneDetailInfoModel;
import com.valvito.threeinone.model.SceneInfoModel;
import com.valvito.threeinone.widget.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * listActionData and listConditionData are the only copies of the scene being edited: both
 * adapters display them, onActivityResult and the query observer change them, and saveSceneMsg
 * serializes them.
 */
public class EditSceneActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Highest action count accepted by the add-action button while linkageFlag is true;
     * actionLitPlay is the limit when it is false.
     */
    public static int actionLit = 10;
    public static int actionLitPlay = 20;
    public static int actionLitPlayWithIr = 10;

    /**
     * Sent as-is with every sceneAdd and sceneUpdate call, together with sceneConditionType below.
     */
    protected int sceneControlType = 1;
    private int sceneConditionType = 0;
    // 场景开关
    private int sceneSwitch = 0;
    // 场景类型
    protected int sceneType = 1;
    // 场景ID
    protected int sceneId;
    // 创建场景还是编辑场景
    protected int flag;
    protected LinearLayout tiaojian_info_ll;
    /**
     * Row for adding a condition; litCondition hides it whenever listConditionData holds at least
     * one entry.
     */
    protected LinearLayout rl_add_condition;
    //场景名称
    protected EditText editText;

    /**
     * Written as the scene name into the cached SceneData after a successful update while
     * linkageFlag is false.
     */
    protected String na;
    // 场景的条件
    protected JSONArray sceneConditions;
    /**
     * Set in initEvent; getData and saveSceneMsg both call through it, so neither may run before
     * initEvent.
     */
    protected SceneService service;
    /**
     * True means the scene has trigger conditions. False means no conditions are saved, initView
     * forces edit mode, the actionLitPlay limit applies and saving always uses sceneUpdate.
     */
    protected boolean linkageFlag;
    /**
     * The observers are registered at construction, before any request is sent. Their handlers
     * read linkageFlag and the lists only when a reply arrives, so assigning linkageFlag after
     * registration still takes effect.
     */
    public EditSceneActivity() {
        queryDataLook();
        addDataLook();
        updateDataLook();
        linkageFlag = true;
    }

    /**
     * Row index of the last tapped condition or action. onActivityResult uses it to replace or
     * remove that row, so it must be set before a 1000, 1003 or 1006 request starts.
     */
    private int postion;
    /**
     * Holds the active time window as "HH:MM～HH:MM". showBottomView writes it, and saveSceneMsg
     * parses it by fixed character positions.
     */
    private TextView tv_time;
    protected MyListView conditionListView;
    private MyListView actionListView;
    private List<ReqSceneInfoModel.SceneAction> listActionData;
    private List<ReqSceneInfoModel.ConditionData> listConditionData;
    private CommonAdapter<ReqSceneInfoModel.SceneAction> actionAdapter;
    /**
     * Window bounds in seconds since midnight, for example 08:30 is 30600. showBottomView and
     * saveSceneMsg fill them, and the time dialog receives them as its starting values.
     */
    public int vStartTime = 0, vEndTime = 0;
    private Gson gson;
    /**
     * Filled from the Gson output in saveSceneMsg and trimmed in place by doData before it is
     * sent.
     */
    private JSONArray sceneActions;
    /**
     * Bar for choosing the time window; showBottomView makes it visible only while a non-time
     * condition exists.
     */
    private View btn_bottom;
    private ScrollView scrollView;
    /**
     * Wheel values for the time dialog: "00" to "23" for hours and "00" to "59" for minutes.
     */
    private List<String> startList, endList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclass hook, run right after super.onCreate.
        initThePlay();
        // The only user of this cache is the update observer, which writes to it after a
        // successful update.
        generalQjCache = new GeneralQjCache(aCache);
    }

    /**
     * Empty here, so only a subclass override adds behaviour.
     */
    protected void initThePlay() {

    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_edit_scene;
    }

    private TextView layout_title;
    private String sceneName;
    private CommonAdapter<ReqSceneInfoModel.ConditionData> conditionAdapter;

    private void doAriData() {


    }


    /**
     * flag is 1 for editing an existing scene and 0 (the default) for creating one. When
     * linkageFlag is already false at this point the screen is always in edit mode, so a subclass
     * must set linkageFlag before this runs.
     */
    @Override
    protected void initView() {
        Intent activity = getIntent();
        flag = activity.getIntExtra("flag", 0);
        if (!linkageFlag) {
            flag = 1;
        }
        // -1 when the caller passes no scene id; only the query and sceneUpdate use it.
        sceneId = activity.getIntExtra("sceneId", -1);

        sceneSwitch = activity.getIntExtra("sceneSwitch", 0);

        layout_title = getView(R.id.layout_title);
        scrollView = getView(R.id.scrollView);
        // Views fetched with this as the second argument are the ones handled in onClick's switch.
        LinearLayout layout_left_ll = getView(R.id.layout_left_ll, this);
        getView(R.id.layout_right_ll, this);

        ImageView layout_right_add = getView(R.id.layout_right_add);
        TextView layout_keep = getView(R.id.layout_keep);

        // The header shows the save text in place of the add icon, and tapping the right area
        // saves the scene.
        layout_right_add.setVisibility(View.GONE);
        layout_keep.setVisibility(View.VISIBLE);
        layout_left_ll.setVisibility(View.VISIBLE);

        btn_bottom = getView(R.id.btn_bottom, this);

        getView(R.id.rl_add_action, this);
        tiaojian_info_ll = getView(R.id.tiaojian_info_ll);
        rl_add_condition = getView(R.id.rl_add_condition, this);

        editText = getView(R.id.ed_room_name);
        tv_time = getView(R.id.tv_time);

        conditionListView = getView(R.id.list_item);
        actionListView = getView(R.id.list_item2);

        // Condition rows go to this activity's onItemClick. Action rows get their own listener
        // below because they open different editors.
        conditionListView.setOnItemClickListener(this);

        actionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so the 1003 result can replace or delete this row.
                postion = position;
                Intent intent = new Intent(context, SceneLinearLayoutActivity.class);
                // Converts the row to the SceneActionInfoModel form, whose iType picks the editor
                // and which the editor receives as dev_info.
                SceneActionInfoModel.SceneAction sceneAction = IntelligentFragment.
                        getSceneAction(listActionData.get(position));
                // Air-conditioner remotes open their own editor, which gets both the raw row and
                // the converted info. Its result comes back under the same 1003 code as the other
                // editors.
                if (sceneAction.getiType() == NWDevType.IirAirTelecontroller.getTypeValue()) {
                    Intent intent1 = new Intent(EditSceneActivity.this, AirDeviceActionActivity.class);
                    intent1.putExtra("action_data", (Serializable) listActionData.get(position));
                    intent1.putExtra("dev_info", sceneAction);
                    startActivityForResult(intent1, 1003);
                    return;
                } else if (sceneAction.getiType() == NWDevType.IirTvTelecontroller.getTypeValue()) {
                    intent.putExtra("dev_info", sceneAction);
                    intent.putExtra("add_or_editor", 1);
                } else if (sceneAction.getiType() == NWDevType.IirAclTelecontroller.getTypeValue()) {
                    intent.putExtra("dev_info", sceneAction);
                    intent.putExtra("add_or_editor", 1);
                } else if (sceneAction.getiType() == NWDevType.IirJidingheTelecontroller.getTypeValue()) {
                    intent.putExtra("dev_info", sceneAction);
                    intent.putExtra("add_or_editor", 1);
                } else if (sceneAction.getiType() == NWDevType.IirIptvTelecontroller.getTypeValue()) {
                    intent.putExtra("dev_info", sceneAction);
                    intent.putExtra("add_or_editor", 1);
                } else if (sceneAction.getiType() == NWDevType.IirAudTelecontroller.getTypeValue()) {
                    intent.putExtra("dev_info", sceneAction);
                    intent.putExtra("add_or_editor", 1);
                } else if (sceneAction.getiType() == NWDevType.IirDvdTelecontroller.getTypeValue()) {
                    intent.putExtra("dev_info", sceneAction);
                    intent.putExtra("add_or_editor", 1);
                } else if (sceneAction.getiType() == NWDevType.IirDIYTelecontroller.getTypeValue()) {
                    intent.putExtra("dev_info", sceneAction);
                    intent.putExtra("add_or_editor", 1);
                } else if (sceneAction.getiType() == NWDevType.ThreeEspOn.getTypeValue()) {
                    intent.putExtra("dev_info", sceneAction);
                    intent.putExtra("add_or_editor", 1);
                } else if (sceneAction.getiType() == NWDevType.ThreeACL.getTypeValue()) {
                    intent.putExtra("dev_info", sceneAction);
                    intent.putExtra("add_or_editor", 1);
                } else {
                    // Any other device type ignores the tap, and postion has already changed.
                    return;
                }
                startActivityForResult(intent, 1003);
            }
        });
    }

    /**
     * The lists, JSON arrays and service must exist before getData sends the query and before
     * setAdaptert binds the adapters to these exact list objects.
     */
    @Override
    protected void initEvent() {


        gson = new Gson();
        listActionData = new ArrayList<>();

        listConditionData = new ArrayList<>();
        sceneActions = new JSONArray();
        sceneConditions = new JSONArray();

        service = ServiceApi.getInstance().getService(SceneService.class);

        // Edit mode loads the stored scene; new mode starts with empty lists.
        if (flag == 1) {
            layout_title.setText(R.string.title_edit_scene);
            getData();
        } else {
            layout_title.setText(R.string.title_new_scene);
        }

        startList = new ArrayList<>();
        endList = new ArrayList<>();
        // Fills the hour wheel with 24 entries and the minute wheel with 60.
        setWheelData(startList, 24);
        setWheelData(endList, 60);

        setAdaptert();
    }

    /**
     * Both adapters wrap the same list objects that the rest of the class changes. Each change is
     * followed by setmData and notifyDataSetChanged so the rows redraw.
     */
    private void setAdaptert() {


        conditionAdapter = new CommonAdapter<ReqSceneInfoModel.ConditionData>(context, listConditionData, R.layout.list_edit_scene_item1) {
            @Override
            public void convert(ViewHolder helper, ReqSceneInfoModel.ConditionData item, int position) {
                ImageView img_scene = helper.getView(R.id.img_scene);
                TextView tv_timer = helper.getView(R.id.tv_timer);
                TextView tv_condition1 = helper.getView(R.id.tv_condition1);
                TextView tv_condition2 = helper.getView(R.id.tv_condition2);

                // conditionType 0 is a timer, 1 a temperature range, 2 a humidity range and 3 an
                // air-quality state. Binding a row also copies that type into sceneType, so the
                // type of the most recently bound row is the one sent on save.
                ReqSceneInfoModel.ConditionData.ConditionContent conditionConent = item.getConditionContent();
                if (conditionConent.getConditionType() == 0) {
                    sceneType = 0;
                    img_scene.setBackgroundResource(R.mipmap.img_timer);
                    tv_timer.setText(getString(R.string.indoor_environment_text10));
                    // The displayed time is read from maxTime in seconds: for example 27000 gives
                    // h = 7 and m = 30, which shows as "07:30".
                    int minTime = conditionConent.getMaxTime();
                    int cycle = conditionConent.getCycle();
                    int h = minTime / 3600;
                    int m = minTime % 3600 / 60;
                    tv_condition1.setText(setTime(h) + ":" + setTime(m));

                    // cycle is handed to DisplayUtil as a binary string, for example 5 becomes
                    // "101".
                    tv_condition2.setText(DisplayUtil.binaryDate(EditSceneActivity.this, Integer.toBinaryString(cycle) + ""));

                } else if (conditionConent.getConditionType() == 1) {
                    sceneType = 1;
                    img_scene.setBackgroundResource(R.mipmap.img_environment);
                    tv_timer.setText(getString(R.string.indoor_environment_text9));
                    tv_condition1.setText(getString(R.string.indoor_environment_text7)
                            + ":" + conditionConent.getMinTmp() + "～" + conditionConent.getMaxTmp() + "℃");
                    tv_condition2.setText(item.getiName());
                } else if (conditionConent.getConditionType() == 2) {
                    sceneType = 2;
                    img_scene.setBackgroundResource(R.mipmap.img_environment);
                    tv_timer.setText(getString(R.string.indoor_environment_text9));
                    tv_condition1.setText(getString(R.string.indoor_environment_text8)
                            + ":" + conditionConent.getMinHum() + "～" + conditionConent.getMaxHum() + "%");
                    tv_condition2.setText(item.getiName());
                } else if (conditionConent.getConditionType() == 3) {
                    sceneType = 3;
                    img_scene.setBackgroundResource(R.mipmap.img_environment);
                    tv_timer.setText(getString(R.string.indoor_environment_text9));
                    // A minTmp of 0 shows the excellent label; any other value shows the
                    // notexcellent label.
                    if (conditionConent.getMinTmp() == 0) {
                        tv_condition1.setText(getString(R.string.air_quality) + ":" + getString(R.string.excellent));
                    } else {
                        tv_condition1.setText(getString(R.string.air_quality) + ":" + getString(R.string.notexcellent));
                    }

                    tv_condition2.setText(item.getiName());
                }
            }
        };


        actionAdapter = new CommonAdapter<ReqSceneInfoModel.SceneAction>(context, listActionData, R.layout.list_edit_scene_item2) {
            @Override
            public void convert(ViewHolder helper, final ReqSceneInfoModel.SceneAction item, int position) {
                TextView tv_device_name = helper.getView(R.id.tv_device_name);
                TextView tv_device_status = helper.getView(R.id.tv_device_status);
                final TextView tv_delayed_status = helper.getView(R.id.tv_delayed_status);
                View ll_right = helper.getView(R.id.ll_right);
                TextView tv_delayed = helper.getView(R.id.tv_delayed);
                ImageView img_scene = helper.getView(R.id.img_scene);
                // The icon resource name is "iir_dev_" plus the remote type in lowercase hex, for
                // example remote type 26 gives "iir_dev_1a".
                img_scene.setBackgroundResource(SyroraApplication.getDrawIdResources("iir_dev_" + Integer.toHexString(item.getRemoteType()).toLowerCase()));
                tv_device_name.setText(item.getiName());

                if (item.getRemoteType() == NWDevType.IirAirTelecontroller.getTypeValue()) {
                    // ctemp is stored 16 lower than the shown temperature: ctemp 10 displays
                    // "26℃". This first text is replaced below when iExtend parses.
                    tv_device_status.setText(item.getActionContent().getCtemp() + 16 + "℃");
                    int ckey = item.getActionContent().getKeyId();
                    JSONObject m_keyfile;
                    try {
                        // iExtend is built by the query observer with either remote_id or
                        // m_keyfile. remote_id present means the action is labelled from the key
                        // list by keyId; otherwise it is shown as mode plus temperature.
                        m_keyfile = new JSONObject(item.getiExtend());
                        if (m_keyfile.has("remote_id")) {
                            tv_device_status.setText(SyroraApplication.getArrayResources(R.array.dev_iir_copy_key_learn)[ckey]);
                        } else {
                            int cmode = item.getActionContent().getCmode();
                            int conoff = item.getActionContent().getConoff();
                            // Swaps mode indices 3 and 4 before looking them up in iir_air_mode,
                            // the same swap modeValueArray does. Other modes index the array
                            // directly.
                            if (cmode == 3) {
                                cmode = 4;
                            } else if (cmode == 4) {
                                cmode = 3;
                            }
                            // conoff 0 shows mode and temperature, and conoff 1 shows the off
                            // text. Any other value keeps the temperature text set earlier.
                            if (conoff == 0) {
                                tv_device_status.setText(SyroraApplication.getArrayResources(R.array.iir_air_mode)[cmode] + " " + (item.getActionContent().getCtemp() + 16) + "℃");
                            } else if (conoff == 1) {
                                tv_device_status.setText(SyroraApplication.getStringResources(R.string.off));
                            }
                        }
                    } catch (JSONException e) {
                        // If iExtend is not valid JSON, the row keeps the plain temperature text.
                        e.printStackTrace();
                    }
                } else if (item.getRemoteType() == NWDevType.IirTvTelecontroller.getTypeValue()) {
                    // These remote types all label the action by using keyId as an index into
                    // dev_iir_copy_key_learn.
                    tv_device_status.setText(SyroraApplication.getArrayResources(R.array.dev_iir_copy_key_learn)[item.getActionContent().getKeyId()]);
                } else if (item.getRemoteType() == NWDevType.IirJidingheTelecontroller.getTypeValue()) {
                    tv_device_status.setText(SyroraApplication.getArrayResources(R.array.dev_iir_copy_key_learn)[item.getActionContent().getKeyId()]);
                } else if (item.getRemoteType() == NWDevType.IirIptvTelecontroller.getTypeValue()) {
                    tv_device_status.setText(SyroraApplication.getArrayResources(R.array.dev_iir_copy_key_learn)[item.getActionContent().getKeyId()]);
                } else if (item.getRemoteType() == NWDevType.IirAudTelecontroller.getTypeValue()) {
                    tv_device_status.setText(SyroraApplication.getArrayResources(R.array.dev_iir_copy_key_learn)[item.getActionContent().getKeyId()]);
                } else if (item.getRemoteType() == NWDevType.IirAclTelecontroller.getTypeValue()) {
                    tv_device_status.setText(SyroraApplication.getArrayResources(R.array.dev_iir_copy_key_learn)[item.getActionContent().getKeyId()]);
                } else if (item.getRemoteType() == NWDevType.IirDvdTelecontroller.getTypeValue()) {
                    tv_device_status.setText(SyroraApplication.getArrayResources(R.array.dev_iir_copy_key_learn)[item.getActionContent().getKeyId()]);
                } else if (item.getRemoteType() == NWDevType.IirDIYTelecontroller.getTypeValue()) {
                    // DIY remotes keep the key's own name in the action instead of a table index.
                    tv_device_status.setText(item.getActionContent().getKeyName());
                }

                // The delay is in seconds and shown as HH:MM:SS, for example 3725 becomes
                // "01:02:05".
                int delay = item.getActionContent().getDelay();
                if (delay != 0) {
                    tv_delayed_status.setText(setTime(delay / 3600) + ":" + setTime(delay % 3600 / 60) + ":" + setTime(delay % 60));
                } else {
                    tv_delayed_status.setText(SyroraApplication.getStringResources(R.string.no_delay));
                }
                // ThreeEspOn and ThreeACL actions hide the delay label, its value and the delay
                // button, and show only their own state.
                if (item.getRemoteType() == NWDevType.ThreeEspOn.getTypeValue() || item.getRemoteType() == NWDevType.ThreeACL.getTypeValue()) {
                    tv_delayed.setVisibility(View.GONE);
                    tv_delayed_status.setVisibility(View.GONE);
                    LogUtil.i("happy", "add action ret2:ckey " + String.valueOf(item.getActionContent().getCkey()));
                    if (item.getRemoteType() == NWDevType.ThreeEspOn.getTypeValue()) {
                        // For ThreeEspOn, conoff 0 means on. For ThreeACL with ckey 0 below the
                        // rule is reversed: conoff 1 means on.
                        tv_device_status.setText(item.getActionContent().getConoff() == 0 ? SyroraApplication.getStringResources(R.string.text_on) : SyroraApplication.getStringResources(R.string.text_off));
                    } else {
                        if (item.getActionContent().getCkey() == 0) {
                            tv_device_status.setText(item.getActionContent().getConoff() == 1 ? SyroraApplication.getStringResources(R.string.text_on) : SyroraApplication.getStringResources(R.string.text_off));
                        } else if (item.getActionContent().getCkey() == 1) {
                            // ThreeACL ckey 1 is a mode: 0 is manual, 1 is saving, and any other
                            // value is auto.
                            if (item.getActionContent().getCmode() == 0) {
                                tv_device_status.setText(SyroraApplication.getStringResources(R.string.manual_mode));
                            } else if (item.getActionContent().getCmode() == 1) {
                                tv_device_status.setText(SyroraApplication.getStringResources(R.string.saving_mode));
                            } else {
                                tv_device_status.setText(SyroraApplication.getStringResources(R.string.auto_mode));
                            }
                        } else {
                            // Wind speed 10 is shown as "SS"; other values are shown one-based,
                            // for example cwind 2 displays "3".
                            if (item.getActionContent().getCwind() == 10) {
                                tv_device_status.setText(SyroraApplication.getStringResources(R.string.tv_wind_speed) + " SS");
                            } else {
                                tv_device_status.setText(SyroraApplication.getStringResources(R.string.tv_wind_speed) + " " + (item.getActionContent().getCwind() + 1));
                            }
                        }
                    }
                    ll_right.setVisibility(View.GONE);
                } else {
                    tv_delayed.setVisibility(View.VISIBLE);
                    tv_delayed_status.setVisibility(View.VISIBLE);
                    ll_right.setVisibility(View.VISIBLE);
                }
                // The listener is attached on every bind but can only be reached while ll_right is
                // visible. The dialog receives the item and tv_delayed_status directly, and the
                // callback passed here has no statements.
                ll_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.setDelayedTimeDialog(EditSceneActivity.this, item, tv_delayed_status, 0, new DelayedTListen() {
                            @Override
                            public void setDelayed(String hour, String minute, String sec) {

                            }
                        });
                    }
                });
            }
        };
        conditionListView.setAdapter(conditionAdapter);
        actionListView.setAdapter(actionAdapter);
    }

    /**
     * Pads to two digits for the time labels: 7 gives "07" and 12 gives "12".
     */
    private String setTime(int hour) {
        if (hour < 10) {
            return "0" + hour;
        } else {
            return hour + "";
        }
    }

    /**
     * Appends num two-digit strings starting at "00", for example num 24 gives "00" through "23".
     */
    private void setWheelData(final List<String> list, int num) {
        for (int i = 0; i < num; i++) {
            if ((i + "").length() < 2) {
                list.add("0" + i);
            } else {
                list.add(i + "");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        postion = position;
        // Timer conditions open TimeConditionActivity under code 1000; every other type opens
        // EnvironmentConditionActivity under 1006. The two codes are handled differently in
        // onActivityResult.
        if (listConditionData.get(position).getConditionContent().getConditionType() == 0) {
            Intent intent = new Intent(this, TimeConditionActivity.class);
            intent.putExtra("condition_data", listConditionData.get(position));
            startActivityForResult(intent, 1000);
        } else {
            Intent intent = new Intent(this, EnvironmentConditionActivity.class);
            intent.putExtra("condition_data", listConditionData.get(position));
            startActivityForResult(intent, 1006);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume, so the add-condition row reflects any condition
        // just added or removed.
        litCondition();
    }

    /**
     * The null check covers a call made before initEvent has created the list.
     */
    protected void litCondition() {
        if (listConditionData != null && listConditionData.size() >= 1) {
            rl_add_condition.setVisibility(View.GONE);
        } else {
            rl_add_condition.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left_ll:
                finish();
                break;
            case R.id.layout_right_ll:
                saveSceneMsg();
                break;
            case R.id.btn_refresh:
                getData();
                break;
            case R.id.btn_bottom:
                // The dialog starts from the current window and wheel lists. saveSceneMsg later
                // reads the chosen window back from tv_time, not from these fields.
                DialogUtil.selectTimeDialog(this, tv_time, vStartTime, vEndTime, startList, endList);
                break;
            case R.id.rl_add_condition:
                Intent intent1 = new Intent(this, AddConditionActivity.class);
                startActivityForResult(intent1, 1002);
                break;
            case R.id.rl_add_action:
                int max_action;
                int add_warning;
                if (linkageFlag) {
                    max_action = actionLit;
                    add_warning = R.string.action_lit;
                } else {
                    max_action = actionLitPlay;
                    add_warning = R.string.action_lit_play;
                }
                //动作数量未达上限时才可以继续添加
                if (listActionData.size() >= max_action) {
                    ToastUtil.show(this, SyroraApplication.getStringResources(add_warning));
                    return;
                }
                Intent intent = new Intent(this, AddActionActivity.class);
                // The current list is cast to ArrayList so it goes through the Serializable extra.
                intent.putExtra("action", (ArrayList) listActionData);
                intent.putExtra("linkage_flag", linkageFlag);
                startActivityForResult(intent, 1004);
                break;
            default:
                break;
        }
    }


    /**
     * The order is: validate the name and lists, build the request model, convert it to JSON
     * arrays, trim the action content, then send. Any exception in the outer try, including a
     * failed parse of tv_time, ends the save without sending a request.
     */
    private void saveSceneMsg() {
        try {
            LogUtil.i("happy", "=sceneId=>" + sceneId);
            sceneName = editText.getText().toString();
            if (sceneName.isEmpty()) {
                ToastUtil.showLong(this, getResources().getString(R.string.new_scene_name_null));
                return;
            }
            // Names that StringUtil.judgeNaRational rejects stop the save with a toast.
            boolean b = StringUtil.judgeNaRational(sceneName);
            if (!b) {
                ToastUtil.show(context, SyroraApplication.getStringResources(R.string.na_input_unrational));
                return;
            }
            //如果没有添加触发条件
            if (linkageFlag && (listConditionData.size() == 0)) {
                ToastUtil.show(this, SyroraApplication.getStringResources(R.string.qingjing_add_tj));
                return;
            }
            if (listActionData.size() == 0) {
                ToastUtil.show(this, SyroraApplication.getStringResources(R.string.qingjing_add_dz));
                return;
            }
            try {
                ReqSceneInfoModel reqSceneInfoModel = new ReqSceneInfoModel();
                if (linkageFlag) {
                    String time = tv_time.getText().toString();
                    // Parses "HH:MM～HH:MM" by fixed positions: "08:30～18:00" gives vStartTime =
                    // 8*3600 + 30*60 = 30600 and vEndTime = 18*3600 = 64800.
                    vStartTime = Integer.parseInt(time.substring(0, 2)) * 3600 + Integer.parseInt(time.substring(3, 5)) * 60;
                    vEndTime = Integer.parseInt(time.substring(6, 8)) * 3600 + Integer.parseInt(time.substring(9, 11)) * 60;
                    for (ReqSceneInfoModel.ConditionData conditionData : listConditionData) {
                        // Only non-time conditions take the shared window; timer conditions keep
                        // their own minTime and maxTime.
                        if (conditionData.getConditionContent().getConditionType() != 0) {
                            conditionData.getConditionContent().setMinTime(vStartTime);
                            conditionData.getConditionContent().setMaxTime(vEndTime);
                        }
                    }
                    reqSceneInfoModel.setSceneConditions(listConditionData);
                }
                LogUtil.i("linkageFlag = " + linkageFlag);
                // The request gets the actions regrouped by device with intervals worked out, not
                // listActionData's own order.
                reqSceneInfoModel.setSceneActions(orderActionDelay());

                if (linkageFlag) {
                    // Runs after orderActionDelay, which builds a new list, so the last action in
                    // listActionData's original order is the one whose sn is used.
                    setTheSnWithT();
                }

                for (ReqSceneInfoModel.ConditionData conditionData : listConditionData) {
                    if (conditionData.getConditionContent().getConditionType() == 1) {

                    } else if (conditionData.getConditionContent().getConditionType() == 0) {

                    }
                }
                // The model goes through Gson and back into org.json so the service receives
                // JSONArray values for the actions and conditions.
                String reqSceneInfoModelStr = gson.toJson(reqSceneInfoModel);
                JSONObject jsonObject = new JSONObject(reqSceneInfoModelStr);
                sceneActions = jsonObject.getJSONArray("sceneActions");

                if (linkageFlag) {
                    // In non-linkage mode sceneConditions keeps its previous value, which is the
                    // empty array from initEvent.
                    sceneConditions = jsonObject.getJSONArray("sceneConditions");
                }
                // Must run after sceneActions has been taken from the converted JSON, because it
                // edits those objects in place.
                doData();
                doAriData();
                LogUtil.i("happy", "=转换为json=>" + gson.toJson(reqSceneInfoModel));
                LogUtil.i("happy", "=转换为:sceneActions=>" + sceneActions.toString());
                LogUtil.i("happy", "=转换为sceneConditions:=>" + sceneConditions.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (linkageFlag) {
                    // A flag other than 1 creates the scene; the add observer handles the reply.
                    if (flag != 1) {//新建场景
                        service.sceneAdd(SyroraInfo.userId, SyroraInfo.homeId, sceneName, sceneType, sceneControlType, sceneConditionType, sceneSwitch, sceneActions, sceneConditions);
                    } else {//更新--编辑场景
                        service.sceneUpdate(SyroraInfo.userId, SyroraInfo.homeId, sceneName, sceneId, sceneType, sceneControlType, sceneConditionType, sceneSwitch, sceneActions, sceneConditions);
                    }
                } else {
                    // Non-linkage scenes are always updated, which matches initView forcing edit
                    // mode for them.
                    service.sceneUpdate(SyroraInfo.userId, SyroraInfo.homeId, sceneName, sceneId, sceneType, sceneControlType, sceneConditionType, sceneSwitch, sceneActions, sceneConditions);
                }
            } catch (SyroraException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback type for the delay dialog, receiving hour, minute and second as strings.
     */
    public interface DelayedTListen {
        void setDelayed(String hour, String minute, String sec);
    }

    /**
     * Gives every timer condition (type below 1) the sn and deviceType of the last action. For
     * example, with actions A(sn1) then B(sn2), all timer conditions get sn2. The list is
     * non-empty because saveSceneMsg rejects an empty action list first.
     */
    private void setTheSnWithT() {
        int ios = listActionData.size() - 1;
        String sceneActionSn = listActionData.get(ios).getSn();
        int type = listActionData.get(ios).getDeviceType();
        for (ReqSceneInfoModel.ConditionData conditionData : listConditionData) {
            if (conditionData.getConditionContent().getConditionType() < 1) {
                LogUtil.i("happy", "set sn when condition is time " + sceneActionSn + " " + String.valueOf(type));
                conditionData.setDeviceType(type);
                conditionData.setSn(sceneActionSn);
            } else {
                LogUtil.i("happy", "condition is not time ");
            }
        }
    }

    /**
     * For each serialized action, re-parses actionContent and keeps only one of remote_id and
     * m_keyfile: a remote_id of 0 is dropped, and any other value causes m_keyfile to be dropped.
     * Putting the trimmed object back changes the entry inside sceneActions itself. An entry
     * without remote_id throws, is caught, and is left as it was.
     */
    private void doData() {
        for (int i = 0; i < sceneActions.length(); i++) {
            try {
                JSONObject jsonObject = sceneActions.getJSONObject(i);
                String string = jsonObject.getString("actionContent");
                JSONObject jsonObject1 = new JSONObject(string);

                // remote_id为0时去掉remote_id，否则去掉m_keyfile
                if (jsonObject1.getInt("remote_id") == 0) {
                    jsonObject1.remove("remote_id");
                } else {
                    jsonObject1.remove("m_keyfile");
                }
                jsonObject.put("actionContent", jsonObject1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Groups actions by sn, keeping list order within each group, and stamps each action with its
     * original list position before any sorting. Groups are joined in HashMap key order, so the
     * output order across devices is not list order, and the index field is what keeps the added
     * order. The stamp changes the same objects held in listActionData.
     */
    private ArrayList<ReqSceneInfoModel.SceneAction> orderActionDelay() {
        ArrayList<ReqSceneInfoModel.SceneAction> sceneActionArrayList = new ArrayList<>();
        HashMap<String, ArrayList<ReqSceneInfoModel.SceneAction>> stringArrayListHashMap = new HashMap<>();
        ArrayList<ReqSceneInfoModel.SceneAction> sceneActions = new ArrayList<>();
        sceneActions.addAll(listActionData);
        for (int i = 0; i < sceneActions.size(); i++) {
            ReqSceneInfoModel.SceneAction sceneAction = sceneActions.get(i);
            sceneAction.setIndex(i);//保存添加时的动作顺序
            String sn = sceneAction.getSn();
            if (!stringArrayListHashMap.containsKey(sn)) {
                stringArrayListHashMap.put(sn, new ArrayList<ReqSceneInfoModel.SceneAction>());
            }
            stringArrayListHashMap.get(sn).add(sceneAction);
        }

        for (String s : stringArrayListHashMap.keySet()) {
            ArrayList<ReqSceneInfoModel.SceneAction> orderSceneActionDelay = orderDelay(stringArrayListHashMap.get(s));
            sceneActionArrayList.addAll(orderSceneActionDelay);
        }
        return sceneActionArrayList;
    }

    /**
     * Sorts one device's actions by ascending delay; Collections.sort is stable, so equal delays
     * keep their index order. interval is then the gap from the previous action: delays 5, 0, 30
     * become 0, 5, 30 with intervals 0, 5, 25.
     */
    private ArrayList<ReqSceneInfoModel.SceneAction> orderDelay(ArrayList<ReqSceneInfoModel.SceneAction> oneSceneActionList) {
        Collections.sort(oneSceneActionList, new Comparator<ReqSceneInfoModel.SceneAction>() {
            @Override
            public int compare(ReqSceneInfoModel.SceneAction o1, ReqSceneInfoModel.SceneAction o2) {
                int o1time = o1.getActionContent().getDelay();
                int o2time = o2.getActionContent().getDelay();
                if (o1time > o2time) {
                    return 1;
                } else if (o1time < o2time) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        for (int i = 0; i < oneSceneActionList.size(); i++) {
            int delayLast = 0;
            if (i > 0) {
                delayLast = oneSceneActionList.get(i - 1).getActionContent().getDelay();
            }
            int delay = oneSceneActionList.get(i).getActionContent().getDelay();
            oneSceneActionList.get(i).setInterval(delay - delayLast);
        }
        return oneSceneActionList;
    }

    /**
     * Only sends the request; the scene arrives later through iLook. Without a network connection
     * it shows the same status 2 used for a failed reply.
     */
    private void getData() {
        try {
            LogUtil.i("EditSceneActivity=>", "=sceneId=>" + sceneId);
            if (NetUtil.isNetWorkConnected(this)) {
                service.querySceneBySceneId(SyroraInfo.userId, sceneId);

            } else {//没有网络
                setUnusualStatus(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles query replies: on result 0 it rebuilds the action and condition rows from the stored
     * scene; on any other result it shows status 2.
     */
    private void queryDataLook() {
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                try {
                    JSONObject jsonObject = new JSONObject(message.data);
                    LogUtil.i("happy", "=RESULT_OK=>" + OrderTool.getResult(jsonObject));
                    if (OrderTool.getResult(jsonObject) == 0) {
                        LogUtil.i("happy", "=scene=>" + jsonObject.getString("scene"));
                        // The scene value is wrapped as {scene: ...} so Gson can fill
                        // SceneDetailInfoModel's scene field from it.
                        SceneDetailInfoModel sceneDetailInfoModel = gson.fromJson("{scene:" + jsonObject.getString("scene") + "}", SceneDetailInfoModel.class);
                        if (sceneDetailInfoModel != null) {
                            setUnusualStatus(0);
                            for (SceneDetailInfoModel.DetailData data : sceneDetailInfoModel.getScene()) {
                                // With several scenes in the reply, the last one's name stays in
                                // the field.
                                editText.setText(data.getSceneName());
                                for (SceneDetailInfoModel.DetailData.SceneAction sceneAction : data.getSceneActionList()) {
                                    ReqSceneInfoModel.SceneAction.ActionContent actionContent2 = new ReqSceneInfoModel.SceneAction.ActionContent();
                                    ReqSceneInfoModel.SceneAction action = new ReqSceneInfoModel.SceneAction();
                                    action.setDeviceId(sceneAction.getDeviceId());
                                    action.setDeviceType(sceneAction.getDeviceType());
                                    action.setiName(sceneAction.getDeviceName());
                                    action.setSn(sceneAction.getiSn());
                                    action.setRemoteType(sceneAction.getRemoteType());
                                    LogUtil.i("happy", "=getActionContent=>" + sceneAction.getActionContent());
                                    // Actions without content are skipped, so they never reach the
                                    // list or the next save.
                                    if (sceneAction.getActionContent() == null || sceneAction.getActionContent().isEmpty()) {
                                        continue;
                                    }
                                    JSONObject actionContent = new JSONObject(sceneAction.getActionContent());
                                    actionContent2.setDevice_id(actionContent.getInt("device_id"));
                                    // The content's device_id is what selects the key table
                                    // further down.
                                    int type = actionContent.getInt("device_id");
                                    // Whichever of m_keyfile or remote_id is present is copied
                                    // into iExtend. The action adapter checks iExtend for
                                    // remote_id to choose how to label the row.
                                    if (!actionContent.has("remote_id")) {
                                        JSONObject jsonObject1 = new JSONObject();
                                        jsonObject1.put("m_keyfile", actionContent.getString("m_keyfile"));
                                        jsonObject1.put("device_id", actionContent.getInt("device_id"));
                                        action.setiExtend(jsonObject1.toString());
                                        actionContent2.setM_keyfile(actionContent.getString("m_keyfile"));
                                    } else {
                                        JSONObject jsonObject1 = new JSONObject();
                                        jsonObject1.put("remote_id", actionContent.getInt("remote_id"));
                                        jsonObject1.put("device_id", actionContent.getInt("device_id"));
                                        action.setiExtend(jsonObject1.toString());
                                        actionContent2.setRemote_id(actionContent.getInt("remote_id"));
                                    }
                                    // These keys are read with getInt, so a missing one throws.
                                    // The catch then ends the whole reply, leaving only the rows
                                    // already added.
                                    actionContent2.setDelay(actionContent.getInt("delay"));
                                    actionContent2.setCmode(actionContent.getInt("cmode"));
                                    actionContent2.setCwind(actionContent.getInt("cwind"));
                                    actionContent2.setCkey(actionContent.getInt("ckey"));
                                    actionContent2.setConoff(actionContent.getInt("conoff"));
                                    actionContent2.setCtemp(actionContent.getInt("ctemp"));
                                    if (actionContent.has("keyName")) {
                                        actionContent2.setKeyName(actionContent.getString("keyName"));
                                    }
                                    // A stored keyId is used as-is; otherwise one is derived from
                                    // ckey according to the device_id type.
                                    if (actionContent.has("keyId")) {
                                        actionContent2.setKeyId(actionContent.getInt("keyId"));
                                    } else {
                                        // 按红外设备类型把ckey转换为键值
                                        int ckey = actionContent.getInt("ckey");
                                        int pak_keyid = 0;
                                        // For type 1, content with remote_id uses ckey directly.
                                        // Without it, getKeyId combines power, the mapped mode,
                                        // wind and the real temperature (ctemp + 16).
                                        if (type == 1) {
                                            if (actionContent.has("remote_id")) {
                                                pak_keyid = ckey;
                                            } else {
                                                int on0_off1 = actionContent.getInt("conoff");
                                                int modeKey = modeValueArray.get(actionContent.getInt("cmode"));
                                                int wind = actionContent.getInt("cwind");
                                                int mode = modeValueArray.get(actionContent.getInt("cmode"));
                                                int ctemp = actionContent.getInt("ctemp") + 16;
                                                pak_keyid = getKeyId(ckey, on0_off1, modeKey, wind, mode, ctemp);
                                            }
                                        } else if (type == 2) {
                                            // Other types translate ckey through their
                                            // GeneralIirTypeInThree table; a type not listed here
                                            // keeps keyId 0.
                                            pak_keyid = GeneralIirTypeInThree.irTvKeyValueLinkToThree.get(ckey);
                                        } else if (type == 3) {
                                            pak_keyid = GeneralIirTypeInThree.iirJingdingheKeyValueLinkToThree.get(ckey);
                                        } else if (type == 6) {
                                            pak_keyid = GeneralIirTypeInThree.iirAclKeyValueLinkToThree.get(ckey);
                                        } else if (type == 7) {
                                            pak_keyid = GeneralIirTypeInThree.iirIptvKeyValueLinkToThree.get(ckey);
                                        } else if (type == 9) {
                                            pak_keyid = GeneralIirTypeInThree.iirAudKeyValueLinkToThree.get(ckey);
                                        } else if (type == 4) {
                                            pak_keyid = GeneralIirTypeInThree.iirDvdKeyValueLinkToThree.get(ckey);
                                        }
                                        actionContent2.setKeyId(pak_keyid);
                                    }
                                    action.setActionContent(actionContent2);
                                    listActionData.add(action);
                                    // The adapter is refreshed after each action, not once after
                                    // the loop.
                                    actionAdapter.setmData(listActionData);
                                    actionAdapter.notifyDataSetChanged();
                                }
                                // Conditions are loaded only in linkage mode, matching the fact
                                // that non-linkage saves send none.
                                if (linkageFlag) {
                                    for (SceneDetailInfoModel.DetailData.ConditionData conditon : data.getSceneConditionList()) {
                                        ReqSceneInfoModel.ConditionData.ConditionContent conditionContent = new ReqSceneInfoModel.ConditionData.ConditionContent();
                                        ReqSceneInfoModel.ConditionData conditionData = new ReqSceneInfoModel.ConditionData();
                                        conditionData.setDeviceId(conditon.getDeviceId());
                                        conditionData.setDeviceType(conditon.getDeviceType());
                                        conditionData.setiName(conditon.getDeviceName());
                                        conditionData.setSn(conditon.getiSn());
                                        LogUtil.i("happy", "=getConditionConent=>" + conditon.getConditionConent());
                                        if (conditon.getConditionConent() == null || conditon.getConditionConent().isEmpty()) {
                                            continue;
                                        }
                                        JSONObject conditionConent = new JSONObject(conditon.getConditionConent());
                                        int conditionType = conditionConent.getInt("conditionType");
                                        conditionContent.setConditionType(conditionType);
                                        // Timer conditions carry a cycle. Types 1 and 3 read the
                                        // temperature keys, type 2 the humidity keys, and all
                                        // three non-timer types also read the time window.
                                        if (conditionType == 0) {
                                            conditionContent.setMaxTime(conditionConent.getInt("maxTime"));
                                            conditionContent.setMinTime(conditionConent.getInt("minTime"));
                                            conditionContent.setCycle(conditionConent.getInt("cycle"));
                                        } else if (conditionType == 1) {
                                            conditionContent.setMaxTmp(conditionConent.getInt("maxTmp"));
                                            conditionContent.setMinTmp(conditionConent.getInt("minTmp"));
                                            conditionContent.setMaxTime(conditionConent.getInt("maxTime"));
                                            conditionContent.setMinTime(conditionConent.getInt("minTime"));
                                        } else if (conditionType == 2) {
                                            conditionContent.setMaxHum(conditionConent.getInt("maxHum"));
                                            conditionContent.setMinHum(conditionConent.getInt("minHum"));
                                            conditionContent.setMaxTime(conditionConent.getInt("maxTime"));
                                            conditionContent.setMinTime(conditionConent.getInt("minTime"));
                                        } else if (conditionType == 3) {
                                            conditionContent.setMaxTmp(conditionConent.getInt("maxTmp"));
                                            conditionContent.setMinTmp(conditionConent.getInt("minTmp"));
                                            conditionContent.setMaxTime(conditionConent.getInt("maxTime"));
                                            conditionContent.setMinTime(conditionConent.getInt("minTime"));
                                        }
                                        conditionData.setConditionContent(conditionContent);
                                        listConditionData.add(conditionData);
                                        conditionAdapter.setmData(listConditionData);
                                        conditionAdapter.notifyDataSetChanged();
                                        // Run after every added condition so the time bar and
                                        // window follow the first non-timer condition.
                                        showBottomView();
                                    }
                                }
                            }
                        }
                        litCondition();
                    } else {
                        setUnusualStatus(2);
                        //没有数据
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Ties iLook to replies with order code 0x11ca for scenes; the add and update observers
        // use 0x11c7 and 0x11c8.
        OrderModel orderModel = new OrderModel(0x11ca, OrderTool.ID_SCENE);
        iLook.addOrder(orderModel);
        DataLooked.getDataLooked().addObserver(iLook);
    }

    /**
     * Same swap as the action adapter: 3 and 4 trade places and 0, 1 and 2 map to themselves, so
     * for example cmode 3 gives 4.
     */
    public static HashMap<Integer, Integer> modeValueArray = new HashMap<Integer, Integer>() {{
        put(0, 0);
        put(1, 1);
        put(4, 3);
        put(3, 4);
        put(2, 2);
    }};

    /**
     * Keys for ckey 0, 1 and 3 are ckey concatenated with the matching state, for example ckey 0
     * with on0_off1 1 looks up "01". For ckey 2, mode 1 gives 29 + ctemp (26 gives 55), mode 3
     * gives 44 + ctemp, and any other mode or ckey gives 0.
     */
    private int getKeyId(int ckey, int on0_off1, int modeKey, int wind, int mode, int ctemp) {
        int keyid = 0;
        if (ckey == 0) {
            keyid = GeneralIirTypeInThree.keyIdArray.get(ckey + "" + on0_off1);
        } else if (ckey == 1) {
            keyid = GeneralIirTypeInThree.keyIdArray.get(ckey + "" + modeKey);
        } else if (ckey == 2) {
            if (mode == 1) {
                keyid = 29 + ctemp;
            } else if (mode == 3) {
                keyid = 29 + 15 + ctemp;
            }
        } else if (ckey == 3) {
            keyid = GeneralIirTypeInThree.keyIdArray.get(ckey + "" + wind);
        }
        return keyid;
    }

    /**
     * Each observer is registered in the constructor and removed in onDestroy.
     */
    private DataLook iLook;
    private DataLook iLook1, iLook2;
    private GeneralQjCache generalQjCache;

    /**
     * Handles add replies. Result 0 returns 1005 to the caller and closes the screen, 0x05 shows
     * add_qingjing_lit, 0x3e shows add_na_repeat, and any other result shows the create-failure
     * text.
     */
    private void addDataLook() {
        iLook1 = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                try {
                    JSONObject jsonObject = new JSONObject(message.data);
                    LogUtil.i("=EditSceneActivity=>", "=新建场景=>" + jsonObject);
                    if (OrderTool.getResult(jsonObject) == 0) {
                        // setResult comes before finish so the caller receives 1005.
                        EditSceneActivity.this.setResult(1005);
                        EditSceneActivity.this.finish();
                        ToastUtil.show(EditSceneActivity.this.context, getString(R.string.create_status_success));

                    } else if (OrderTool.getResult(jsonObject) == 0x05) {
                        ToastUtil.show(EditSceneActivity.this.context, SyroraApplication.getStringResources(R.string.add_qingjing_lit));

                    } else if (OrderTool.getResult(jsonObject) == 0x3e) {
                        ToastUtil.show(EditSceneActivity.this.context, SyroraApplication.getStringResources(R.string.add_na_repeat));

                    } else {
                        ToastUtil.show(EditSceneActivity.this.context, getString(R.string.create_status_failure));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        OrderModel orderModel = new OrderModel(0x11c7, OrderTool.ID_SCENE);
        iLook1.addOrder(orderModel);
        DataLooked.getDataLooked().addObserver(iLook1);

    }


    /**
     * Handles update replies with the same 0 and 0x3e handling as adds. A successful non-linkage
     * update also writes the scene id, na and sceneType into the local cache with argument 2.
     */
    private void updateDataLook() {
        iLook2 = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                try {
                    JSONObject jsonObject = new JSONObject(message.data);
                    LogUtil.i("=EditSceneActivity=>", "=更新场景=>" + jsonObject);

                    if (OrderTool.getResult(jsonObject) == 0) {
                        EditSceneActivity.this.setResult(1005);
                        EditSceneActivity.this.finish();
                        //非联动场景就更新缓存
                        if (!linkageFlag) {
                            SceneInfoModel.SceneData sceneData = new SceneInfoModel.SceneData();
                            sceneData.setSceneId(sceneId);
                            sceneData.setSceneName(na);
                            sceneData.setSceneType(sceneType);
                            generalQjCache.generalQjCache(sceneData, 2);
                        }
                    } else if (OrderTool.getResult(jsonObject) == 0x3e) {
                        ToastUtil.show(EditSceneActivity.this.context, SyroraApplication.getStringResources(R.string.add_na_repeat));

                    } else {
                        ToastUtil.show(EditSceneActivity.this.context, getString(R.string.update_status_failure));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        OrderModel orderModel = new OrderModel(0x11c8, OrderTool.ID_SCENE);
        iLook2.addOrder(orderModel);
        DataLooked.getDataLooked().addObserver(iLook2);
    }

    /**
     * Walks the conditions in order. Each timer condition hides the bar; the first non-timer
     * condition shows it, copies its window into tv_time, vStartTime and vEndTime, and stops the
     * loop. With an empty list the loop body never runs, so the bar keeps its current state.
     */
    private void showBottomView() {
        for (ReqSceneInfoModel.ConditionData conditionData : listConditionData) {
            if (conditionData.getConditionContent().getConditionType() != 0) {
                btn_bottom.setVisibility(View.VISIBLE);
                // minTime 30600 and maxTime 64800 give "08:30～18:00", the exact layout
                // saveSceneMsg parses back.
                tv_time.setText(setTime(conditionData.getConditionContent().getMinTime() / 3600) + ":" + setTime(conditionData.getConditionContent().getMinTime() % 3600 / 60) + "～" + setTime(conditionData.getConditionContent().getMaxTime() / 3600) + ":" + setTime(conditionData.getConditionContent().getMaxTime() % 3600 / 60));
                // Bottom padding of y90 is added while the bar is visible and reset to 0 when it
                // is hidden.
                scrollView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.y90));
                vStartTime = conditionData.getConditionContent().getMinTime();
                vEndTime = conditionData.getConditionContent().getMaxTime();
                break;
            } else {
                btn_bottom.setVisibility(View.GONE);
                scrollView.setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("happy", "=触发条件2=>" + requestCode);
        // Each branch acts only when the result code equals the request code. Any other pair, such
        // as a cancelled editor, leaves both lists unchanged.
        if (requestCode == 1002 && resultCode == 1002) {
            if (data != null) {
                List<ReqSceneInfoModel.ConditionData> ArrayList = (List<ReqSceneInfoModel.ConditionData>) data.getSerializableExtra("environment_change");
                // Every returned condition is appended, so this path can bring the list above one
                // entry.
                listConditionData.addAll(ArrayList);
                conditionAdapter.setmData(listConditionData);
                conditionAdapter.notifyDataSetChanged();
                showBottomView();
            }
        } else if (requestCode == 1004 && resultCode == 1004) {
            if (data != null) {
                List<ReqSceneInfoModel.SceneAction> addAction = (List<ReqSceneInfoModel.SceneAction>) data.getSerializableExtra("add_action_dation");
                // Returned actions are appended without checking the action limit again.
                listActionData.addAll(addAction);
                actionAdapter.setmData(listActionData);
                actionAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1003 && resultCode == 1003) {
            if (data != null) {
                ReqSceneInfoModel.SceneAction ret = (ReqSceneInfoModel.SceneAction) data.getSerializableExtra("remote_control_result");
                // An edited action is removed from its row and the result appended at the end, so
                // it moves to the bottom. A result without data deletes the row.
                listActionData.remove(postion);
                listActionData.add(ret);
                actionAdapter.setmData(listActionData);
                actionAdapter.notifyDataSetChanged();
            } else {
                listActionData.remove(postion);
                actionAdapter.setmData(listActionData);
                actionAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1000 && resultCode == 1000) {
            if (data != null) {
                ReqSceneInfoModel.ConditionData conditionContent = (ReqSceneInfoModel.ConditionData) data.getSerializableExtra("time_condition_min");
                // An edited timer condition keeps its position; a result without data deletes it.
                listConditionData.set(postion, conditionContent);
                conditionAdapter.setmData(listConditionData);
                conditionAdapter.notifyDataSetChanged();
            } else {
                listConditionData.remove(postion);
                conditionAdapter.setmData(listConditionData);
                conditionAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 1006 && resultCode == 1006) {
            if (data != null) {
                ReqSceneInfoModel.ConditionData ret = (ReqSceneInfoModel.ConditionData) data.getSerializableExtra("environment_device");
                // An edited environment condition moves to the end of the list. Deleting one
                // refreshes the time bar, because the remaining conditions may no longer include a
                // non-timer one.
                listConditionData.remove(postion);
                listConditionData.add(ret);
                conditionAdapter.setmData(listConditionData);
                conditionAdapter.notifyDataSetChanged();
            } else {
                listConditionData.remove(postion);
                conditionAdapter.setmData(listConditionData);
                conditionAdapter.notifyDataSetChanged();
                showBottomView();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the observers stops the DataLooked singleton from holding this finished
        // activity or delivering replies to it.
        DataLooked.getDataLooked().deleteObserver(iLook);
        DataLooked.getDataLooked().deleteObserver(iLook1);
        DataLooked.getDataLooked().deleteObserver(iLook2);
    }

}
