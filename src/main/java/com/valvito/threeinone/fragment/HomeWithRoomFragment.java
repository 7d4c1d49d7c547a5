/*
 * Form for creating a home: the user enters a name, reviews the rooms held by the host
 * HomeAddHAndRActivity in a grid, and saves. Tapping a room or the add row hands over to
 * HomeAddRoomFragment through iCallback, with view_tag 3 to edit a room or 1 to add one. Save
 * sends the name and every host room to HomeService.addHomeAndRooms. The 0x9eb reply arrives at a
 * DataLook that is registered at construction and removed in onDestroy; it finishes the activity
 * on success or shows a toast.
 */
package com.valvito.threeinone.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.HomeService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.StringUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.HomeAddHAndRActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.RoomInfoModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeWithRoomFragment extends BaseFragment implements View.OnClickListener{
    private LinearLayout layout_return_ll;
    private TextView add_h_r_with_keep,layout_title,editor_na_title,editor_iv_title;
    private EditText h_add_r_et;
    private GridView gv;
    private ArrayList<RoomInfoModel> data;
    private CommonAdapter<RoomInfoModel> adapter;
    private HomeAddHAndRActivity hostActivity;
    private DataLook iLook;
    /**
     * Both constructors register the reply handler at once, before the page is attached; onDestroy
     * removes it.
     */
    @SuppressLint("ValidFragment")
    public HomeWithRoomFragment(FragmentChangeCallback iCallback){
        addDataLook();
        this.iCallback=iCallback;
    }
    public HomeWithRoomFragment(){
        addDataLook();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The page must be hosted by HomeAddHAndRActivity, since any other host fails this cast;
        // initView and onClick read the room list from it.
        hostActivity= (HomeAddHAndRActivity) context;
    }

    @Override
    protected void initLayout() {
        layoutId= R.layout.h_editor_r_with_add;
    }

    @Override
    protected void initView() {
        layout_return_ll=getView(R.id.layout_return_ll,this);
        layout_title=getView(R.id.layout_title);
        layout_title.setText(SyroraApplication.getStringResources(R.string.h_editor_add));
        editor_na_title=getView(R.id.editor_na_title);
        editor_na_title.setText(SyroraApplication.getStringResources(R.string.h_editor_add_with_h_na_title));
        h_add_r_et=getView(R.id.h_add_r_et);
        h_add_r_et.setHint(SyroraApplication.getStringResources(R.string.h_editor_add_with_h_na_hint));
        editor_iv_title=getView(R.id.editor_iv_title);
        editor_iv_title.setText(SyroraApplication.getStringResources(R.string.h_editor_add_with_r));
        getView(R.id.editor_r_ll,this);
        getView(R.id.editor_add_r).setVisibility(View.VISIBLE);
        add_h_r_with_keep=getView(R.id.add_h_r_with_keep,this);
        add_h_r_with_keep.setVisibility(View.VISIBLE);
        gv=getView(R.id.h_editor_r_with_add_gv);
        // The grid gets its own list, filled from the host's rooms when the view is built; later
        // changes to the host list don't reach it until initView runs again.
        data=new ArrayList<RoomInfoModel>();
        data.addAll(hostActivity.getRInfoArray());
        adapter=new CommonAdapter<RoomInfoModel>(context,data,R.layout.h_editor_r_widget) {
            @Override
            public void convert(ViewHolder helper, RoomInfoModel item, int position) {
                LinearLayout ll=helper.getView(R.id.h_editor_r_ll);
                ImageView h_editor_ro_tiem=helper.getView(R.id.h_editor_ro);
                TextView h_editor_roNa=helper.getView(R.id.h_editor_roNa);
                // Room id 0 draws the add tile with its name hidden. Other rooms pick an icon by
                // room type and igLight, e.g. type 2 with igLight 0 gives mipmap editor_r_2, and
                // any other igLight gives editor_r_light_2.
                if(item.getRoomId()!=0){
                    h_editor_ro_tiem.setBackgroundResource(item.getIgLight() == 0? context.getResources().getIdentifier("editor_r_" + item.getRoomType(), "mipmap", context.getPackageName()):context.getResources().getIdentifier("editor_r_light_" + item.getRoomType(), "mipmap", context.getPackageName()));
                    h_editor_roNa.setText(item.getRoomName(context));
                    h_editor_roNa.setVisibility(View.VISIBLE);
                }
                else{
                    h_editor_roNa.setVisibility(View.INVISIBLE);
                    h_editor_ro_tiem.setBackgroundResource(R.drawable.h_editor_r_with_add_draw);
                }
            }
        };
        gv.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rooms with a nonzero id open for editing; the room and its grid position
                // travel in the arguments with view_tag 3.
                if(data.get(position).getRoomId()!=0){
                    try {
                        Bundle args = new Bundle();
                        args.putSerializable("r_info",(Serializable) data.get(position));
                        args.putSerializable("rinfo_pos_data",position);
                        args.putInt("view_tag",3);
                        iCallback.addFragmentChange(HomeWithRoomFragment.this, HomeAddRoomFragment.class, args);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    private void addDataLook(){
        iLook=new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                try {
                    JSONObject jsonObject=new JSONObject(message.data);
                    // Success closes the activity, so the handler relies on getActivity() still
                    // being non-null when the reply arrives; a 0x3e result shows the add_na_repeat
                    // message instead.
                    if(OrderTool.getResult(jsonObject)==0)
                    {
                        getActivity().finish();
                    }else if(OrderTool.getResult(jsonObject)==0x3e) {
                        ToastUtil.show(context,SyroraApplication.getStringResources(R.string.add_na_repeat));
                    }
                    else
                    {
                        ToastUtil.show(context,SyroraApplication.getStringResources(context, R.string.to_do_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        iLook.addOrder(new OrderModel(0x9eb, OrderTool.ID_HOME));
        DataLooked.getDataLooked().addObserver(iLook);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    @Override
    public void onClick(View v) {
        // Back closes the activity without saving.
        if(v.getId()==R.id.layout_return_ll){
            getActivity().finish();
        }
        else if(v.getId()==R.id.add_h_r_with_keep){
            // The name is trimmed first. A blank name, or one that StringUtil.judgeNaRational
            // rejects, stops with its own toast before anything is sent.
            String na=h_add_r_et.getText().toString().trim();
            if(StringUtil.isSpace(na)){
                ToastUtil.show(context, SyroraApplication.getStringResources(context, R.string.input_h_na));
                return;
            }else if(!StringUtil.judgeNaRational(na)){
                ToastUtil.show(context, SyroraApplication.getStringResources(context,R.string.h_editor_na));
                return;
            }
            // Validation runs before this gate, so its toasts show even when
            // GeneralTool.allowTouch blocks the request.
            if(!GeneralTool.allowTouch())return;
            HomeService hs= ServiceApi.getInstance().getService(HomeService.class);
            JSONArray jsonArray=new JSONArray();
            // Every host room becomes one object with roomName and roomType; a JSONException on
            // one room leaves that room out, and the rest are still sent.
            for(int i=0;i<hostActivity.getRInfoArray().size();i++){
                try {
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("roomName",hostActivity.getRInfoArray().get(i).getRoomName(context));
                    jsonObject.put("roomType",hostActivity.getRInfoArray().get(i).getRoomType());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Errors from the call are only printed; with no reply the form stays open.
            try {
                hs.addHomeAndRooms(SyroraInfo.userId, na, "", jsonArray.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(v.getId()==R.id.editor_r_ll){
            // A home holds at most 49 rooms here: at 49 the add screen doesn't open and a toast
            // shows instead, while at 48 it opens with view_tag 1.
            if(hostActivity.getRInfoArray().size()>=49){
                ToastUtil.show(context,SyroraApplication.getStringResources(R.string.add_r_lit));
                return;
            }
            try {
                Bundle args = new Bundle();
                args.putInt("view_tag",1);
                iCallback.addFragmentChange(this, HomeAddRoomFragment.class, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
