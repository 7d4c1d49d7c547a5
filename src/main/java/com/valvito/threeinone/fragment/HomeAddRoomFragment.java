/*
 * Screen for adding or editing a room of a home, where viewTag from the arguments picks one of
 * four modes: 0 adds and 2 edits through RoomService, 1 appends to and 3 edits the room list held
 * by HomeAddHAndRActivity. A grid of eleven room types keeps one tile lit at iPosition, which is
 * also the type that is saved. In the add modes a tile click fills the name field unless the user
 * has typed. The server modes wait for a reply through a DataLook observer, registered in
 * onActivityCreated and removed in onDestroy, which pops back or reports the result code.
 */
package com.valvito.threeinone.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.RoomService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.StringUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.dialog.DialogSure;
import com.valvito.threeinone.activity.HomeAddHAndRActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.HomeInfoModel;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.RoomInfoModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeAddRoomFragment extends BaseFragment implements View.OnClickListener {

    private TextView layout_title;
    private LinearLayout layout_return_ll;

    private GridView gv;
    private CommonAdapter<RoomInfoModel> adapter;
    private ArrayList<RoomInfoModel> data;
    /**
     * Index of the lit grid tile and the room type that is saved. It stays 0 in the add modes, so
     * the first tile starts lit, and in the edit modes it is read from rInfo.
     */
    private int iPosition;
    /**
     * Set once the user has typed a name of their own; after that, tile clicks in the add modes no
     * longer overwrite the name field.
     */
    private boolean haveEditor;
    private LinearLayout layout_right_ll;
    private EditText h_add_r_et;
    /**
     * Mode from the arguments: 0 server add, 1 local add, 2 server edit, 3 local edit. Only modes
     * 2 and 3 read r_info.
     */
    private int viewTag;
    private HomeInfoModel hInfo;
    private RoomInfoModel rInfo;
    private TextView layout_right_word;
    private TextView add_h_r_with_keep;
    private HomeAddHAndRActivity hostActivity;
    /**
     * Index of the edited room in the host activity's room list, read only in mode 3.
     */
    private int positonInData;
    /**
     * iPosition as it was at the previous text change, or -1 before any change. The watcher
     * compares the two to tell text set by a tile click from typing.
     */
    private int iIPosition = -1;
    private DataLook iLook;

    @SuppressLint("ValidFragment")
    public HomeAddRoomFragment(FragmentChangeCallback iCallback) {
        this.iCallback = iCallback;
    }

    public HomeAddRoomFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // hostActivity stays null if the fragment is attached to another activity, yet modes 1 and
        // 3 dereference it in onClick.
        if (context instanceof HomeAddHAndRActivity) {
            hostActivity = (HomeAddHAndRActivity) context;
        }
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.h_editor_r_with_add;
    }

    @Override
    protected void init() {
        Bundle bundle = getArguments();
        // The arguments bundle and home_with_info are read without a null check, so every mode
        // must supply them.
        hInfo = (HomeInfoModel) bundle.getSerializable("home_with_info");
        viewTag = bundle.getInt("view_tag");
        if(viewTag == 2 || viewTag == 3){
            rInfo = (RoomInfoModel) bundle.getSerializable("r_info");
            // getRoomType is used directly as a grid index, so it must lie between 0 and 10 for a
            // tile to light.
            iPosition = rInfo.getRoomType();
        }
        if (viewTag == 3) {
            positonInData = bundle.getInt("rinfo_pos_data");
        }
    }

    @Override
    protected void initView() {
        layout_return_ll = getView(R.id.layout_return_ll, this);
        layout_title = getView(R.id.layout_title);
        layout_title.setText(SyroraApplication.getStringResources(context, R.string.h_editor_add_with_r_title));
        layout_right_word = getView(R.id.layout_right_word);
        layout_right_word.setVisibility(View.VISIBLE);
        layout_right_ll = getView(R.id.layout_right_ll, this);
        h_add_r_et = getView(R.id.h_add_r_et);
        // The default name is the first preset, which matches the first tile being lit in the add
        // modes.
        h_add_r_et.setText(SyroraApplication.getArrayResources(R.array.h_editor_rNa)[0]);
        add_h_r_with_keep = getView(R.id.add_h_r_with_keep);
//        编辑房间时和 操作本地数据的信息的改变是一样的

        if (viewTag == 2 || viewTag == 3) {
            h_add_r_et.setText(rInfo.getRoomName(context));
            layout_title.setText(SyroraApplication.getStringResources(R.string.h_editor_r_with_r_editor_title));
            add_h_r_with_keep.setVisibility(View.VISIBLE);
            add_h_r_with_keep.setText(SyroraApplication.getStringResources(R.string.h_editor_r_with_del_r));
//            只有在编辑房间时才会有删除操作
            add_h_r_with_keep.setOnClickListener(this);
        }
        gv = getView(R.id.h_editor_r_with_add_gv);
        data = new ArrayList<>();
//        房间有11个

        for (int i = 0; i < 11; i++) {
            RoomInfoModel roomInfo = new RoomInfoModel();
            roomInfo.setRoomType(i);
            if (i == iPosition) roomInfo.setIgLight(1);
            roomInfo.setRoomName(SyroraApplication.getArrayResources(context, R.array.h_editor_rNa)[i]);
            data.add(roomInfo);
        }
        adapter = new CommonAdapter<RoomInfoModel>(context, data, R.layout.h_editor_r_widget) {

            @Override
            public void convert(ViewHolder h, RoomInfoModel item, int position) {

                LinearLayout h_editor_r_ll = h.getView(R.id.h_editor_r_ll);
                ImageView h_editor_ro = h.getView(R.id.h_editor_ro);
                TextView h_editor_roNa = h.getView(R.id.h_editor_roNa);
                // Looks up mipmap editor_r_N or editor_r_light_N by name at runtime, so each of
                // the eleven types needs both images; a missing one yields identifier 0.
                h_editor_ro.setBackgroundResource(item.getIgLight() == 0 ?
                        HomeAddRoomFragment.this.context.getResources().getIdentifier("editor_r_" + item.getRoomType(), "mipmap", HomeAddRoomFragment.this.context.getPackageName())
                        : HomeAddRoomFragment.this.context.getResources().getIdentifier("editor_r_light_" + item.getRoomType(), "mipmap", HomeAddRoomFragment.this.context.getPackageName()));
                h_editor_roNa.setText(item.getRoomName(HomeAddRoomFragment.this.context));
            }
        };
        gv.setAdapter(adapter);
    }


    @Override
    protected void initEvent() {

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears the old tile before lighting the new one. Clicking the tile that is
                // already lit clears it and then relights it, so it stays lit.
                if (iPosition != -1) data.get(iPosition).setIgLight(0);
                data.get(position).setIgLight(1);
                adapter.setmData(data);
                adapter.notifyDataSetChanged();
//              如果点的是同一个，直接return
                if (iPosition == position) return;
//              记录下上一次点的位置，也就是下一次要变为无颜色的位置，通过与自己比较判断是否点的是同一个位置
                iPosition = position;
//              此两处需考虑重复屏蔽
                if ((viewTag == 1 || viewTag == 0) && !haveEditor)
                    h_add_r_et.setText(SyroraApplication.getArrayResources(R.array.h_editor_rNa)[position]);
            }
        });
        h_add_r_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trace: a tile click moves iPosition from 0 to 4 before calling setText, so the
                // stored iIPosition of 0 differs, no flag is set, and iIPosition becomes 4. The
                // next keystroke then finds 4 equal to 4 and sets haveEditor. A keystroke made
                // while iIPosition is still -1 only records the position.
                if (iIPosition == -1 || iIPosition != iPosition) {
                } else {
                    haveEditor = true;
                }
                iIPosition = iPosition;
            }

        });

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroy, so replies are handled only between those two
        // callbacks.
        addDataLook();
    }

    private void addDataLook() {
        iLook = new DataLook() {

            @Override
            protected void respondAndUpdata(XhcMessage message) {
                try {
                    JSONObject json = new JSONObject(message.data);
                    // Result 0 is handled as success: an add reply pops this fragment, while an
                    // update or delete reply pops back to HomeEditorFragment, passing 1.
                    if (OrderTool.getResult(json) == 0) {
                        if (json.getInt("cmd") == OrderTool.ORDER_R_ADD)
                            iCallback.popFragmentChange(getFragmentManager());
                        else
                            iCallback.popFragmentChange(getFragmentManager(), "HomeEditorFragment", 1);
                    } else if (OrderTool.getResult(json) == 62) {
                        ToastUtil.show(context, SyroraApplication.getStringResources(R.string.add_na_repeat));
                    } else if (OrderTool.getResult(json) == 70) {
                        showDialog();
                    } else {
                        ToastUtil.show(context, SyroraApplication.getStringResources(context, R.string.get_date_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The look is given the room add, update and delete orders before it joins DataLooked's
        // observers.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_R_ADD, OrderTool.ID_ROOM));
        iLook.addOrder(new OrderModel(OrderTool.ORDER_R_UPDATE, OrderTool.ID_ROOM));
        iLook.addOrder(new OrderModel(OrderTool.ORDER_R_DELETE, OrderTool.ID_ROOM));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    private void showDialog() {
        DialogSure dialogSure = new DialogSure(context, new DialogSure.DialogSureListener() {
            @Override
            public void pushEvent(int pushTag) {
                if (pushTag == (DialogSure.okTag)) {
                    try {
                        // Sends the delete again with a last argument of 1, where the delete
                        // button sends 0. It reads rInfo, which is set only in modes 2 and 3.
                        ServiceApi.getInstance().getService(RoomService.class).delete(hInfo.getHomeId(), SyroraInfo.userId, rInfo.getRoomId(), 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (pushTag == (DialogSure.noTag)) {
                    return;
                }
            }
        });
        dialogSure.setWord(SyroraApplication.getStringResources(R.string.r_del_alert));
        dialogSure.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the observer keeps later replies from reaching this destroyed fragment.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_return_ll) {
            iCallback.popFragmentChange(getFragmentManager());
        } else if (v.getId() == R.id.layout_right_ll) {
            String roomName;
            // A blank name, and then a name failing judgeNaRational, are rejected before any mode
            // runs.
            if (StringUtil.isSpace(roomName = h_add_r_et.getText().toString().trim())) {
                ToastUtil.show(context, SyroraApplication.getStringResources(context, R.string.input_r_na));
                return;
            }
            if (!StringUtil.judgeNaRational(roomName)) {
                ToastUtil.show(context, SyroraApplication.getStringResources(context, R.string.h_editor_na));
                return;
            }
            // The server modes do not pop here; navigation waits for the reply handled in
            // addDataLook, and an exception thrown by the service is only logged.
            if (viewTag == 0) {
                RoomService roomService = ServiceApi.getInstance().getService(RoomService.class);
                try {
                    roomService.add(SyroraInfo.userId, hInfo.getHomeId(), roomName, iPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (viewTag == 1) {
                RoomInfoModel rInfoTest = new RoomInfoModel();
                // Every local room gets id 1. A duplicate is refused by comparing display names,
                // case-sensitively, with each room already in the host list.
                rInfoTest.setRoomId(1);
                rInfoTest.setRoomName(roomName);
                rInfoTest.setRoomType(iPosition);
                for (RoomInfoModel rInfo : hostActivity.getRInfoArray()) {
                    if (rInfo.getRoomName(context).equals(rInfoTest.getRoomName(context))) {
                        ToastUtil.show(context, SyroraApplication.getStringResources(R.string.add_na_repeat));
                        return;
                    }
                }
                hostActivity.getRInfoArray().add(rInfoTest);
                iCallback.popFragmentChange(getFragmentManager());

            } else if (viewTag == 2) {
                RoomService roomService = ServiceApi.getInstance().getService(RoomService.class);
                try {
                    roomService.update(SyroraInfo.userId, hInfo.getHomeId(), rInfo.getRoomId(), roomName, iPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
//             在本地修改房间信息的话，单个房间修改即可
            } else if (viewTag == 3) {
                // Edits the host list entry in place, so this mode runs no duplicate-name check.
                RoomInfoModel tempInfo = hostActivity.getRInfoArray().get(positonInData);
                tempInfo.setRoomId(1);
                tempInfo.setRoomName(roomName);
                tempInfo.setRoomType(iPosition);
                iCallback.popFragmentChange(getFragmentManager());
            }
        } else if (v.getId() == R.id.add_h_r_with_keep) {
            // In mode 2 delete sends a server request and waits for the reply; in mode 3 it
            // removes the entry at positonInData and pops at once.
            if (viewTag == 2) {
                RoomService roomService = ServiceApi.getInstance().getService(RoomService.class);
                try {
                    roomService.delete(hInfo.getHomeId(), SyroraInfo.userId, rInfo.getRoomId(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (viewTag == 3) {
                hostActivity.getRInfoArray().remove(positonInData);
                iCallback.popFragmentChange(getFragmentManager());
            }
        }
    }

}
