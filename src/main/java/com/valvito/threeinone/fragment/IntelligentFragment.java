/*
 * Shows a home's scenes in two tabs: tab 0 is a two-column grid of scenes that run when tapped,
 * and tab 1 is a list of scenes, each with an on/off switch. Requests go out through SceneService
 * to query, switch, delete or run a scene. Replies come back later to four DataLook observers,
 * which are registered with the DataLooked singleton in the constructor and removed in onDestroy.
 * The query handler replaces dataOperation or listData according to the reply's sceneControlType
 * and refreshes the matching adapter. The sceneFlag field is shared by onResume, onClick and
 * showAdd to decide which tab's list is loaded, shown or counted.
 */
package com.valvito.threeinone.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.SceneService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.DialogUtil;
import com.valvito.threeinone.Tool.GeneralQjCache;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.NetUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.PopUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.TogetherIirData;
import com.valvito.threeinone.Tool.dialog.DialogLoading;
import com.valvito.threeinone.Tool.dialog.NavigationDialog;
import com.valvito.threeinone.activity.MainActivity;
import com.valvito.threeinone.activity.scene.AddPlayActivity;
import com.valvito.threeinone.activity.scene.EditPlayActivity;
import com.valvito.threeinone.activity.scene.EditSceneActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.adapter.recyclerView.GridSpacingItemDecoration;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.ReqSceneInfoModel;
import com.valvito.threeinone.model.SceneActionInfoModel;
import com.valvito.threeinone.model.SceneInfoModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header tabs and the add button, and as the item listener for
 * the tab-1 ListView.
 */
public class IntelligentFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /**
     * Handles scene query replies and forwarded messages; see getDataLook.
     */
    private DataLook iLook;
    /**
     * Handles replies to scene on/off switch requests.
     */
    private DataLook iLook1;
    /**
     * Handles scene delete replies for both tabs.
     */
    private DataLook iLook2;
    /**
     * Handles replies to running a scene from the grid.
     */
    private DataLook iLook3;
    private Gson gson;
    /**
     * ListView adapter for tab 1; its data is reset through setmData whenever listData is
     * replaced.
     */
    private CommonAdapter<SceneInfoModel.SceneData> adapter;
    private LinearLayout layout_right_ll;
    /**
     * Replaced wholesale by reply handlers, so code must read the field each time rather than keep
     * an older reference.
     */
    private List<SceneInfoModel.SceneData> listData;
    private SceneService sceneService;
    private ListView listView;
    private int postion;
    private RecyclerView rv;
    private RelativeLayout operation_rl, linkage_rl;
    private ImageView img;
    private RelativeLayout intelligent_title_rl1, intelligent_title_rl2;
    private TextView intelligent_title_tv1, intelligent_title_tv2;
    private View intelligent_title_line1, intelligent_title_line2;
    /**
     * 0 selects the grid tab and 1 the list tab; any other value makes updateViewWithTagOfScene,
     * onResume and showAdd do nothing.
     */
    private int sceneFlag;
    private BaseQuickAdapter<SceneInfoModel.SceneData, BaseViewHolder> adapterOperation;
    /**
     * Starts as the empty list given to adapterOperation and is later swapped for the list parsed
     * from a query reply.
     */
    private List<SceneInfoModel.SceneData> dataOperation;
    private DialogLoading dialogLoading;
    private NavigationDialog dialogPlayDel, dialogPlayEditor;
    private LinearLayout ll_top;

    /**
     * Observers are registered here, before any view exists, and stay registered until onDestroy.
     */
    public IntelligentFragment() {
        sceneFlag = 0;
        getDataLook();
        carryStatusLook();
        deleteSceneLook();
        sceneControl();
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.fragment_scene;
    }

    @Override
    protected void initView() {
        operation_rl = getView(R.id.operation_rl);
        // Passing this registers the fragment as the click listener, so taps reach the
        // intelligent_title_rl1 case in onClick.
        intelligent_title_rl1 = getView(R.id.intelligent_title_rl1, this);
        intelligent_title_tv1 = getView(R.id.intelligent_title_tv1);
        intelligent_title_line1 = getView(R.id.intelligent_title_line1);
        // Container for the tab-1 list, shown only when sceneFlag is 1.
        linkage_rl = getView(R.id.view_normal);
        intelligent_title_rl2 = getView(R.id.intelligent_title_rl2, this);
        intelligent_title_tv2 = getView(R.id.intelligent_title_tv2);
        intelligent_title_line2 = getView(R.id.intelligent_title_line2);
        listView = getView(R.id.list_item);

        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);

        ll_top = getView(R.id.ll_top);
        img = getView(R.id.layout_right_add);
        layout_right_ll = getView(R.id.layout_right_ll, this);

        rv = getView(R.id.operation_rv);
        rv.setLayoutManager(new GridLayoutManager(context, 2));
        dataOperation = new ArrayList<>();
        // The adapter starts on dataOperation; later replies hand it a new list through
        // setNewData.
        adapterOperation = new BaseQuickAdapter<SceneInfoModel.SceneData, BaseViewHolder>(R.layout.intelligent_operation_rv_with_widget, dataOperation) {
            @Override
            protected void convert(BaseViewHolder helper, SceneInfoModel.SceneData item) {
                helper.setText(R.id.na, item.getSceneName())
                        .setBackgroundRes(R.id.type_iv, SyroraApplication.getDrawIdResources("qingjing_type_" + item.getSceneType()));
                LinearLayout editor = helper.getView(R.id.editor);
                // The tag carries the row's scene, so the click listener reads the bound item when
                // clicked rather than a captured position.
                editor.setTag(item);
                editor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SceneInfoModel.SceneData info = (SceneInfoModel.SceneData) v.getTag();
                        showPlayDialog(info);
                    }
                });
            }
        };
        rv.addItemDecoration(new GridSpacingItemDecoration(2, SyroraApplication.getDimen(R.dimen.x15), false));
        rv.setAdapter(adapterOperation);

        sceneService = ServiceApi.getInstance().getService(SceneService.class);
        // flag and loadFlag are both 0 here, so tab 0 is shown without a query; the first fetch
        // comes from onResume.
        updateViewWithTagOfScene(sceneFlag, sceneFlag);
    }

    /**
     * Two-step dialog: the first offers edit or delete, and delete opens a second dialog that
     * reuses the same layout as a confirmation. Only the second dialog's delete button sends the
     * request. The grid is updated later, when iLook2 gets the reply, not here.
     */
    private void showPlayDialog(final SceneInfoModel.SceneData info) {
        dialogPlayEditor = new NavigationDialog(context, R.layout.dialog_scene1) {
            @Override
            protected void initView(NavigationDialog dialog) {
                ImageView close = dialog.findViewById(R.id.dialog_close);
                TextView edit = dialog.findViewById(R.id.btn_edit_scene);
                TextView delete = dialog.findViewById(R.id.delete_scene);
                delete.setText(SyroraApplication.getStringResources(R.string.delete_scene));

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The editor dialog is closed before EditPlayActivity starts; the extras
                        // keys sceneId, scene_type and scene_na carry the chosen scene.
                        dialogPlayEditor.dismiss();
                        Intent intent = new Intent(IntelligentFragment.this.context, EditPlayActivity.class);
                        intent.putExtra("sceneId", info.getSceneId());
                        intent.putExtra("scene_type", info.getSceneType());
                        intent.putExtra("scene_na", info.getSceneName());
                        IntelligentFragment.this.startActivity(intent);
                    }
                });

                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogPlayEditor.dismiss();
                        // The confirmation reuses dialog_scene1 but shows text_delete, hides the
                        // edit button and changes the delete label.
                        dialogPlayDel = new NavigationDialog(IntelligentFragment.this.context, R.layout.dialog_scene1) {
                            @Override
                            protected void initView(NavigationDialog dialog) {
                                ImageView close = dialog.findViewById(R.id.dialog_close);
                                TextView text_delete = dialog.findViewById(R.id.text_delete);
                                TextView edit = dialog.findViewById(R.id.btn_edit_scene);
                                TextView delete = dialog.findViewById(R.id.delete_scene);

                                text_delete.setVisibility(View.VISIBLE);
                                edit.setVisibility(View.GONE);
                                delete.setText(SyroraApplication.getStringResources(R.string.delete_scene_again));

                                close.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismiss();
                                    }
                                });

                                delete.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        try {
                                            // The trailing 0 matches the control type used by
                                            // getDataPlay for the grid tab.
                                            sceneService.delete(SyroraInfo.userId, info.getSceneId(), 0);
                                            // Dismissed only if delete does not throw; on an
                                            // exception the confirmation stays open.
                                            dialogPlayDel.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        };
                        dialogPlayDel.show();
                    }
                });
            }
        };
        dialogPlayEditor.show();
    }

    /**
     * flag picks the highlighted header and the visible container. loadFlag matters only for tab
     * 0: nonzero queries the grid, zero skips the query. Tab 1 always queries.
     */
    private void updateViewWithTagOfScene(int flag, int loadFlag) {
        if (flag == 0) {
            intelligent_title_tv1.setTextColor(getResources().getColor(R.color.login_title));
            intelligent_title_tv2.setTextColor(getResources().getColor(R.color.login_et_hint));
            intelligent_title_line1.setVisibility(View.VISIBLE);
            intelligent_title_line2.setVisibility(View.INVISIBLE);

            operation_rl.setVisibility(View.VISIBLE);
            linkage_rl.setVisibility(View.GONE);
            if (loadFlag != 0) {
                getDataPlay();
            }
        } else if (flag == 1) {
            intelligent_title_tv1.setTextColor(getResources().getColor(R.color.login_et_hint));
            intelligent_title_tv2.setTextColor(getResources().getColor(R.color.login_title));
            intelligent_title_line1.setVisibility(View.INVISIBLE);
            intelligent_title_line2.setVisibility(View.VISIBLE);

            operation_rl.setVisibility(View.GONE);
            linkage_rl.setVisibility(View.VISIBLE);
            getData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (sceneFlag == 0) {
            getDataPlay();
        } else if (sceneFlag == 1) {
            // Assumes the host activity is a MainActivity; any other host throws
            // ClassCastException.
            MainActivity main = (MainActivity) getActivity();
            if (main.isRefreshScene) {
                main.isRefreshScene = false;
                LogUtil.i("happy", "===刷新界面====");
                getData();
            }
        }

        // Uses the sizes as they are now; the reply handlers call showAdd again once new data
        // arrives.
        showAdd();
    }

    /**
     * Hides the add button once the current tab holds 50 or more scenes, e.g. 49 leaves it visible
     * and 50 hides it. INVISIBLE keeps its layout space.
     */
    private void showAdd() {
        if (sceneFlag == 0) {
            if (dataOperation.size() >= 50) {
                layout_right_ll.setVisibility(View.INVISIBLE);
            } else {
                layout_right_ll.setVisibility(View.VISIBLE);
            }
        } else if (sceneFlag == 1) {
            // listData is created in initEvent, so this needs initEvent to have run.
            if (listData.size() >= 50) {
                layout_right_ll.setVisibility(View.INVISIBLE);
            } else {
                layout_right_ll.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initEvent() {
        gson = new Gson();
        listData = new ArrayList<>();

        adapter = new CommonAdapter<SceneInfoModel.SceneData>(context, listData, R.layout.list_scene_item) {
            @Override
            public void convert(ViewHolder viewHolder, final SceneInfoModel.SceneData item, final int position) {
                final ImageView btn_on_off = viewHolder.getView(R.id.btn_on_off);
                TextView tvScene = viewHolder.getView(R.id.tv_scene);
                ImageView imgScene = viewHolder.getView(R.id.img_scene);
                LinearLayout llOnOff = viewHolder.getView(R.id.ll_on_off);

                tvScene.setText(item.getSceneName());

                // Type 0 gets the timer icon and types 1 or 2 the environment icon; other types
                // leave the background unchanged.
                if (item.getSceneType() == 0) {
                    imgScene.setBackgroundResource(R.mipmap.img_timer);
                } else if (item.getSceneType() == 1 || item.getSceneType() == 2) {
                    imgScene.setBackgroundResource(R.mipmap.img_environment);
                }

                // A sceneSwitch of 0 means on; any other value shows the off icon.
                if (item.getSceneSwitch() == 0) {
                    btn_on_off.setBackgroundResource(R.mipmap.img_on);
                } else {
                    btn_on_off.setBackgroundResource(R.mipmap.img_off);
                }

                llOnOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The model and icon are flipped at once, before any reply;
                        // carryStatusLook only shows a toast on failure and does not change them
                        // back.
                        if (item.getSceneSwitch() == 0) {//当前是开启状态，需要发送命令关闭
                            item.setSceneSwitch(1);
                            btn_on_off.setBackgroundResource(R.mipmap.img_off);
                        } else {
                            btn_on_off.setBackgroundResource(R.mipmap.img_on);
                            item.setSceneSwitch(0);
                        }

                        //发送命令修改场景开关
                        try {
                            // Sends the flipped value, e.g. tapping a scene that is on (0) sends
                            // 1.
                            sceneService.updateScene(SyroraInfo.userId, item.getSceneId(), item.getSceneSwitch());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        listView.setAdapter(adapter);

        adapterOperation.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            // Each tap shows a new DialogLoading and asks the service to run the scene at that
            // grid position.
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SceneService service = ServiceApi.getInstance().getService(SceneService.class);
                try {
                    dialogLoading = new DialogLoading(context, 1000);
                    dialogLoading.showDialog();
                    // Reads dataOperation at click time, so the position refers to the list most
                    // recently passed to setNewData.
                    service.sceneControl(SyroraInfo.userId, dataOperation.get(position).getSceneId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queries grid scenes (control type 0) only when the network is connected; otherwise nothing
     * is sent and the grid keeps its old data. The reply reaches iLook.
     */
    private void getDataPlay() {
        try {
            if (NetUtil.isNetWorkConnected(context)) {
                sceneService.querySceneByHomeId(SyroraInfo.userId, SyroraInfo.homeId, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same query with control type 1 for the tab-1 list.
     */
    private void getData() {
        try {
            if (NetUtil.isNetWorkConnected(getContext())) {
                sceneService.querySceneByHomeId(SyroraInfo.userId, SyroraInfo.homeId, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                getData();
                break;
            // Header taps store the new tab and pass loadFlag 1, so switching to tab 0 also
            // re-queries the grid.
            case R.id.intelligent_title_rl1:
                sceneFlag = 0;
                updateViewWithTagOfScene(sceneFlag, 1);
                break;
            case R.id.intelligent_title_rl2:
                sceneFlag = 1;
                updateViewWithTagOfScene(sceneFlag, 1);
                break;
            // The add button opens the creation screen that matches the current tab.
            case R.id.layout_right_ll:

                LogUtil.i("chb", "==isShowing=>" + PopUtil.isShowing());

                if (sceneFlag == 0) {
                    startActivity(new Intent(context, AddPlayActivity.class));
                } else if (sceneFlag == 1) {
                    // Starts EditSceneActivity through the host activity with request code 1005,
                    // so the result goes to the activity's onActivityResult rather than to this
                    // fragment.
                    Activity activity = (Activity) context;
                    Intent intent = new Intent(activity, EditSceneActivity.class);
                    intent.putExtra("flag", 0);
                    activity.startActivityForResult(intent, 1005);
                }

                break;
            default:
                break;
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so no further item handling follows it.
        return true;
    }

    //操作响应
    private void getDataLook() {
        // One observer serves both the scene query order and the forward order, so the cmd field
        // is checked first to tell them apart.
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage msg) {

                LogUtil.i("IntelligentFragment", "=IntelligentFragment=>" + msg.data);

                try {
                    JSONObject jsonObject = new JSONObject(msg.data);
                    int cmd = jsonObject.getInt("cmd");
                    // Messages with cmd 6561 are handled only for the busy toast and then return,
                    // so they never touch the lists; ones that carry a result field are ignored.
                    if (cmd == 6561) {
                        if (!jsonObject.has("result")) {
                            // The data field holds JSON as a string, so it is parsed a second
                            // time.
                            JSONObject data = new JSONObject(jsonObject.getString("data"));
                            if (TogetherIirData.judgeDataTag(data, "scene_manager", "execute_scene")) {
                                String result = data.getString("result");
                                if ("device_busy".equals(result)) {
                                    ToastUtil.show(IntelligentFragment.this.context, SyroraApplication.getStringResources(R.string.qj_to_do_with_wait));
                                }
                            }
                        }

                        return;
                    }
                    // A result of 0 updates a list, 62 shows the add_na_repeat message, and any
                    // other result shows the generic failure toast.
                    if (OrderTool.getResult(jsonObject) == 0) {
                        int sceneControlType = jsonObject.getInt("sceneControlType");
                        LogUtil.i("IntelligentFragment=>", "=sences=>" + jsonObject.getString("sences"));
                        // The bare sences array is wrapped in an object so Gson can map it onto
                        // SceneInfoModel's sences field, e.g. "[...]" becomes "{sences:[...]}".
                        SceneInfoModel sceneInfoModel = gson.fromJson("{sences:" + jsonObject.getString("sences") + "}", SceneInfoModel.class);
                        LogUtil.i("IntelligentFragment=>", "=size=>" + sceneInfoModel.getSences().size());
                        if (sceneInfoModel != null) {
                            // An empty sences array leaves the current list and adapter unchanged.
                            if (!sceneInfoModel.getSences().isEmpty()) {
                                // sceneControlType routes the result: 0 replaces the grid data and
                                // 1 replaces the list data.
                                if (sceneControlType == 0) {
                                    dataOperation = sceneInfoModel.getSences();
                                    adapterOperation.setNewData(dataOperation);
                                    adapterOperation.notifyDataSetChanged();
                                } else if (sceneControlType == 1) {
                                    listData = sceneInfoModel.getSences();
                                    adapter.setmData(listData);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // Runs after every successful reply, even an empty one, so the add button
                        // matches the current counts.
                        showAdd();
                    } else if (OrderTool.getResult(jsonObject) == 62) {
                        ToastUtil.show(IntelligentFragment.this.context, SyroraApplication.getStringResources(R.string.add_na_repeat));
                    } else {
                        ToastUtil.show(IntelligentFragment.this.context, getString(R.string.to_do_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        iLook.addOrder(new OrderModel(OrderTool.ORDER_QUERY_SCENE, OrderTool.ID_SCENE));
        iLook.addOrder(new OrderModel(OrderTool.ORDER_FORWORD, OrderTool.ID_FORWORD));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    //场景开关状态改变
    private void carryStatusLook() {
        // Success is silent; only a nonzero result shows the update_failure toast.
        iLook1 = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage msg) {

                LogUtil.i("IntelligentFragment", "=场景开关状态改变=>" + msg.data);

                try {
                    JSONObject jsonObject = new JSONObject(msg.data);
                    if (OrderTool.getResult(jsonObject) != 0) {
                        ToastUtil.show(IntelligentFragment.this.context, getString(R.string.update_failure));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        iLook1.addOrder(new OrderModel(OrderTool.ORDER_ON_OFF_SCENE, OrderTool.ID_SCENE));
        DataLooked.getDataLooked().addObserver(iLook1);
    }

    //删除场景
    private void deleteSceneLook() {
        // Removes the deleted scene from the list chosen by sceneControlType, then refreshes that
        // adapter and the add button.
        iLook2 = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage msg) {

                LogUtil.i("IntelligentFragment", "=删除场景=>" + msg.data);

                try {
                    JSONObject jsonObject = new JSONObject(msg.data);
                    if (OrderTool.getResult(jsonObject) == 0) {
                        int sceneControlType = jsonObject.getInt("sceneControlType");
                        int sceneId = jsonObject.getInt("sceneId");
                        if (sceneControlType == 0) {
                            // Wraps the inherited aCache; the removed grid scene is passed to
                            // generalQjCache with 1.
                            GeneralQjCache cache = new GeneralQjCache(aCache);
                            // Removing through the iterator avoids the
                            // ConcurrentModificationException a for-each loop would throw; break
                            // stops at the first scene with a matching id.
                            for (Iterator<SceneInfoModel.SceneData> iterator = dataOperation.iterator(); iterator.hasNext(); ) {
                                SceneInfoModel.SceneData next = iterator.next();
                                if (next.getSceneId() == sceneId) {
                                    iterator.remove();
                                    cache.generalQjCache(next, 1);
                                    break;
                                }
                            }
                            // Passes the same, now shorter, list back so the grid redraws without
                            // the removed item.
                            adapterOperation.setNewData(dataOperation);
                            adapterOperation.notifyDataSetChanged();
                        } else if (sceneControlType == 1) {
                            // The linkage row removed is the one with the reply's sceneId.
                            for (Iterator<SceneInfoModel.SceneData> iterator = listData.iterator(); iterator.hasNext(); ) {
                                if (iterator.next().getSceneId() == sceneId) {
                                    iterator.remove();
                                    break;
                                }
                            }
                            adapter.setmData(listData);
                            adapter.notifyDataSetChanged();
                        }
                        // Recounts after removal, e.g. going from 50 scenes to 49 makes the add
                        // button visible again.
                        showAdd();
                        ToastUtil.show(IntelligentFragment.this.context, getString(R.string.delete_success));
                    } else {
                        ToastUtil.show(IntelligentFragment.this.context, getString(R.string.delete_failure));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        iLook2.addOrder(new OrderModel(OrderTool.ORDER_DELETE_SCENE, OrderTool.ID_SCENE));
        DataLooked.getDataLooked().addObserver(iLook2);
    }

    public static void getReqSceneAction() {
    }

    /**
     * Copies a request-side scene action into the display model without using any fragment state.
     * Several fields change names on the way: sn becomes iSn, deviceId becomes iId, deviceType
     * becomes irType and remoteType becomes iType. getActionContent's result is used directly, so
     * a null content throws.
     */
    public static SceneActionInfoModel.SceneAction getSceneAction(ReqSceneInfoModel.SceneAction sceneAction) {
        ReqSceneInfoModel.SceneAction.ActionContent actionContent = sceneAction.getActionContent();

        SceneActionInfoModel.SceneAction action = new SceneActionInfoModel.SceneAction();
        action.setiName(sceneAction.getiName());
        action.setiSn(sceneAction.getSn());
        action.setiId(sceneAction.getDeviceId());

        action.setIrType(sceneAction.getDeviceType());
        action.setiType(sceneAction.getRemoteType());
        action.setiExtend(sceneAction.getiExtend());

        action.setDelay(actionContent.getDelay());
        action.setIsAdd(actionContent.getIsAdd());
        action.setKeyId(actionContent.getKeyId());
        action.setConoff(actionContent.getConoff());
        action.setCmode(actionContent.getCmode());
        action.setCtemp(actionContent.getCtemp());
        action.setCwind(actionContent.getCwind());
        action.setCwindaddr(actionContent.getCwindaddr());
        action.setCkey(actionContent.getCkey());
        action.setKeyName(actionContent.getKeyName());

        return action;
    }

    private void sceneControl() {
        // Success from running a scene is silent; a nonzero result shows the dev_to_do_fail toast.
        iLook3 = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage msg) {
                LogUtil.i("IntelligentFragment", "=控制场景=>" + msg.data);

                try {
                    JSONObject jsonObject = new JSONObject(msg.data);
                    if (OrderTool.getResult(jsonObject) != 0) {
                        ToastUtil.show(IntelligentFragment.this.context, getString(R.string.dev_to_do_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        iLook3.addOrder(new OrderModel(OrderTool.ORDER_CONTROL_SCENE, OrderTool.ID_SCENE));
        DataLooked.getDataLooked().addObserver(iLook3);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
        this.postion = postion;
        DialogUtil.editSceneDialog(getContext(), sceneService, listData.get(postion).getSceneId(), listData.get(postion), 0);
    }

    @Override
    public void onDestroy() {
        // The DataLooked singleton keeps its observers, so all four are removed here; otherwise it
        // would keep delivering replies to this destroyed fragment.
        super.onDestroy();
        DataLooked.getDataLooked().deleteObserver(iLook);
        DataLooked.getDataLooked().deleteObserver(iLook1);
        DataLooked.getDataLooked().deleteObserver(iLook2);
        DataLooked.getDataLooked().deleteObserver(iLook3);
    }
}
