/*
 * Lets the user create a new scene by picking one of ten predefined scene types from a
 * three-column grid and giving it a name. The selected index iPosition controls the grid highlight
 * and the default name, and it is sent as the scene type when the scene is saved. A text watcher
 * works with haveEditorEt and iIPosition to tell typed input from the prefills, so a name the user
 * has typed is not replaced when they pick another type. Saving only sends the request. The
 * observer handles the add-scene reply: it either opens EditPlayActivity with the returned id,
 * type and name and closes this screen, or shows a message for the result code.
 */
package com.valvito.threeinone.activity.scene;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.SceneService;
import com.syrora.util.SyroraException;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.StringUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.BaseActivity;
import com.valvito.threeinone.adapter.recyclerView.GridSpacingItemDecoration;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPlayActivity extends BaseActivity {
    private LinearLayout layout_left_ll;
    private TextView layout_title;
    private LinearLayout layout_right_ll;
    private ImageView layout_right_add;
    private TextView layout_keep;
    private EditText play_et;
    private RecyclerView rv;
    /**
     * One map per predefined type, holding the display name under "na" and the drawable id under
     * "ig_vId". It is built once in initView and is not changed afterwards.
     */
    private ArrayList<HashMap<String,Object>> data;
    private String[] qjDefineData;
    private BaseQuickAdapter<HashMap<String,Object>,BaseViewHolder> adapter;
    /**
     * Starts at 0, so the first type is selected when the screen opens.
     */
    private int iPosition;
    private DataLook iLook;//监听器
    /**
     * Holds the value iPosition had at the last text change. The watcher compares the two to
     * decide whether a change was typed or came from a type switch.
     */
    private int iIPosition;//内部的iPosition
    /**
     * Stays 1 while the name still follows the selected type's default. Once it is set to 0
     * nothing sets it back, so later taps leave the name alone.
     */
    private int haveEditorEt=1;

    @Override
    protected void initLayout() {
        layoutId= R.layout.add_play_activity;
        // The observer is registered during layout setup, so it is in place before any save can
        // send a request.
        addLook();
    }

    @Override
    protected void initView() {
        layout_left_ll=getView(R.id.layout_left_ll,this);
        layout_title=getView(R.id.layout_title);
        layout_title.setText(SyroraApplication.getStringResources(R.string.title_new_scene));
        layout_right_ll=getView(R.id.layout_right_ll,this);
        layout_right_add=getView(R.id.layout_right_add);
        layout_right_add.setVisibility(View.GONE);
        layout_keep=getView(R.id.layout_keep,this);
        layout_keep.setVisibility(View.VISIBLE);
        play_et=getView(R.id.play_et);
        rv=getView(R.id.play_rv);
        rv.setLayoutManager(new GridLayoutManager(this,3));
        data=new ArrayList<>();
        qjDefineData= SyroraApplication.getArrayResources(R.array.qj_define_na);
        // The loop is fixed at ten. It needs qj_define_na to have at least ten entries and
        // drawables named qingjing_type_0 through qingjing_type_9.
        for (int i=0;i<10;i++){
            HashMap<String,Object> map=new HashMap<>();
            map.put("na",qjDefineData[i]);
            map.put("ig_vId", SyroraApplication.getDrawIdResources("qingjing_type_"+i));
            data.add(map);
        }
        // Prefills the name with the default for the selected type, which is index 0 at start.
        play_et.setText(qjDefineData[iPosition]);
        adapter=new BaseQuickAdapter<HashMap<String, Object>, BaseViewHolder>(R.layout.add_play_rv_with_widget, data) {
            @Override
            protected void convert(BaseViewHolder holder, HashMap<String, Object> item) {
                FrameLayout ftv=holder.getView(R.id.qj_ig_ft);
                ImageView do_light=holder.getView(R.id.qj_do_light);
                holder.setText(R.id.play_na,(String)item.get("na"))
                        .setBackgroundRes(R.id.qj_ig_iv,(Integer)item.get("ig_vId"));
                // The highlight is recomputed from iPosition on every bind. The full
                // notifyDataSetChanged after a click therefore clears the old cell and lights the
                // new one.
                if (holder.getAdapterPosition()==iPosition){
                    ftv.setBackgroundResource(R.drawable.add_play_rv_with_widget_light);
                    do_light.setVisibility(View.VISIBLE);
                }else {
                    ftv.setBackgroundResource(R.drawable.add_play_rv_with_widget);
                    do_light.setVisibility(View.INVISIBLE);
                }
            }
        };
        rv.addItemDecoration(new GridSpacingItemDecoration(3, SyroraApplication.getDimen(R.dimen.x10),false));
        rv.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Re-tapping the selected cell returns early, which avoids a rebind and a needless
                // rewrite of the name.
                if (iPosition==position){
                    return;
                }
                iPosition=position;
                adapter.notifyDataSetChanged();
                if(haveEditorEt==1){//没有手动编辑过
                    play_et.setText(qjDefineData[position]);
                }
            }
        });
        play_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: the user taps cell 3, so iPosition becomes 3 and setText fires this
                // watcher with iIPosition 0, which is not 3. Only iIPosition is synced. Typing
                // afterwards fires it with 3 equal to 3, so the change counts as a manual edit and
                // haveEditorEt drops to 0.
                if (iIPosition==iPosition){
                    haveEditorEt=0;
                }
                iIPosition=iPosition;
            }
        });
    }

    /**
     * 添加数据监听器
     */
    private void addLook() {
        iLook=new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                try {
                    JSONObject jb = new JSONObject(message.data);
                    // Success is acted on only when the reply's cmd is the add-scene order. It
                    // passes the new scene's id, type and name on to the editor.
                    if (OrderTool.getResult(jb)== 0){
                        if (jb.getInt("cmd")==OrderTool.ORDER_ADD_SCENE){
                            Intent intent=new Intent(AddPlayActivity.this,EditPlayActivity.class);
                            intent.putExtra("sceneId",jb.getInt("sceneId"));
                            intent.putExtra("scene_type",jb.getInt("sceneType"));
                            intent.putExtra("scene_na",jb.getString("sceneName"));
                            startActivity(intent);
                            // Finishing here means the editor takes the place of this screen and
                            // back does not return to it.
                            finish();
                        }

                    }else if (OrderTool.getResult(jb)==62){//添加失败
                        // Result 62 shows the add_na_repeat message and 5 shows add_qingjing_lit.
                        // Any other non-zero code gets the generic failure message.
                        ToastUtil.show(context,SyroraApplication.getStringResources(R.string.add_na_repeat));
                    }else if (OrderTool.getResult(jb)== 5){
                        ToastUtil.show(context,SyroraApplication.getStringResources(R.string.add_qingjing_lit));
                    } else {
                        ToastUtil.show(AddPlayActivity.this, SyroraApplication.getStringResources(R.string.to_do_fail));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        iLook.addOrder(new OrderModel(OrderTool.ORDER_ADD_SCENE,OrderTool.ID_SCENE));//场景添加命令监听
        DataLooked.getDataLooked().addObserver(iLook);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer from the shared DataLooked instance so this finished screen stops
        // being notified.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_left_ll:
                finish();
                break;
            case R.id.layout_keep:
                // The trimmed text is what gets validated and sent. A name made only of spaces is
                // caught by the isSpace check.
                String addNa=play_et.getText().toString().trim();
                if (StringUtil.isSpace(addNa)){
                    ToastUtil.show(this,SyroraApplication.getStringResources(R.string.input_qj_na_with_hint));
                    break;
                }
                if (!StringUtil.judgeNaRational(addNa)){
                    ToastUtil.show(this,SyroraApplication.getStringResources(R.string.na_input_unrational));
                    break;
                }
                // The selected grid index goes out as the scene type, followed by three zeros and
                // two empty JSON arrays.
                SceneService sceneService= ServiceApi.getInstance().getService(SceneService.class);
                try {
                    // This screen does not navigate here; it moves on only when the 4551 reply
                    // reaches the observer. Exceptions are logged and the user is told the action
                    // failed.
                    sceneService.sceneAdd(SyroraInfo.userId,SyroraInfo.homeId,addNa,iPosition,0,0,0,new JSONArray(),new JSONArray());
                } catch (SyroraException e) {
                    e.printStackTrace();
                    ToastUtil.show(this, SyroraApplication.getStringResources(R.string.to_do_fail));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(this, SyroraApplication.getStringResources(R.string.to_do_fail));
                }
                break;
        }
    }
}
