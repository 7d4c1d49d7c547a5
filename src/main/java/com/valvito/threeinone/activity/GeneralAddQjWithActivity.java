/*
 * Lists the home's scenes in a two-column grid and lets the user mark or unmark each one, keeping
 * the marks in a GeneralQjCache backed by the activity's aCache. onCreate creates the cache
 * helper, registers a DataLook observer for the scene-query order and sends the request. A
 * successful reply replaces data, and initQjCache then sets generalTag 0 on every scene whose id
 * is found in the cache. Tapping an item flips its tag and passes the scene to the cache with mode
 * 3 or 1. The observer is removed in onDestroy.
 */
package com.valvito.threeinone.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.SceneService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralQjCache;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.adapter.recyclerView.GridSpacingItemDecoration;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.SceneInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralAddQjWithActivity extends BaseActivity {
    private LinearLayout layout_return_ll;
    private TextView layout_title;
    private LinearLayout no_qj_ll;
    private RecyclerView rv;
    /**
     * Shared by the adapter and the reply handler; it is cleared and refilled in place, so the
     * adapter keeps seeing the same list.
     */
    private List<SceneInfoModel.SceneData> data;
    private BaseQuickAdapter<SceneInfoModel.SceneData, BaseViewHolder> adapter;
    private DataLook iLook;
    private GeneralQjCache generalQjCache;

    @Override
    protected void initLayout() {
        layoutId = R.layout.general_add_qj_with_activity;
    }

    @Override
    protected void initView() {

        layout_return_ll = getView(R.id.layout_return_ll,this);
        layout_title = getView(R.id.layout_title);
        layout_title.setText(SyroraApplication.getStringResources(R.string.general_adddev_title));
        no_qj_ll = getView(R.id.no_qj_ll);
        rv = getView(R.id.rv);
        // The span count 2 here must match the 2 passed to GridSpacingItemDecoration below, or the
        // spacing will not line up with the columns.
        rv.setLayoutManager(new GridLayoutManager(this,2));
        data=new ArrayList<>();

        adapter=new BaseQuickAdapter<SceneInfoModel.SceneData, BaseViewHolder>(R.layout.general_add_qj_with_rv_widget,data) {
            @Override
            protected void convert(BaseViewHolder helper, SceneInfoModel.SceneData item) {
                helper.setText(R.id.qj_general_na,item.getSceneName())
                        .setBackgroundRes(R.id.qj_general_type, SyroraApplication.getDrawIdResources("qingjing_type_"+item.getSceneType()));
                // A tag of 0 means the scene is marked and shows general_dev_ok; any other value
                // shows general_dev_no.
                if(item.getGeneralTag() == 0){
                    helper.setBackgroundRes(R.id.general_qj_add,SyroraApplication.getDrawIdResources("general_dev_ok"));
                }else{
                    helper.setBackgroundRes(R.id.general_qj_add,SyroraApplication.getDrawIdResources("general_dev_no"));
                }
            }
        };

        rv.addItemDecoration(new GridSpacingItemDecoration(2, SyroraApplication.getDimen(R.dimen.x10), false));

        rv.setAdapter(adapter);

    }

    @Override
    protected void initEvent() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                SceneInfoModel.SceneData sceneData = data.get(position);
                // Only a tag of exactly 1 takes the first branch; any other value, including 0,
                // goes to the else branch and becomes 1.
                if(sceneData.getGeneralTag() == 1){//ADD
                    sceneData.setGeneralTag(0);
                    //生成缓存
                    generalQjCache.generalQjCache(sceneData, 3);

                }else{
                    sceneData.setGeneralTag(1);
                    //删除缓存
                    generalQjCache.generalQjCache(sceneData, 1);
                }
                // Redraws the whole list; the tapped item's icon changes because convert reads
                // generalTag.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // aCache comes from BaseActivity. The helper is created before the request is sent, so it
        // exists when the click handler or initQjCache first uses it.
        generalQjCache = new GeneralQjCache(aCache);
        // The observer is registered before getData sends the request, so the reply is not missed.
        addLook();
        getData();
    }

    /**
     * Shows the placeholder for an empty list. Otherwise it calls the cache with mode 10, reads
     * the cached scenes and gives tag 0 to the first scene in data with a matching id. E.g. cached
     * id 5 and data ids 3 and 5 leave only the second item tagged 0. Unmatched scenes keep the tag
     * the server sent.
     */
    private void initQjCache(){
        if(data.size() == 0){
            no_qj_ll.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
        }else{
            no_qj_ll.setVisibility(View.GONE);
            rv.setVisibility(View.VISIBLE);
            //获取缓存
            SceneInfoModel.SceneData sceneData = new SceneInfoModel.SceneData();
            generalQjCache.generalQjCache(sceneData, 10);
            List<SceneInfoModel.SceneData> dataCache = generalQjCache.getData();
            for (SceneInfoModel.SceneData scene:dataCache) {
                for(int i=0;i<data.size();i++){
                    if(scene.getSceneId() == data.get(i).getSceneId()){
                        data.get(i).setGeneralTag(0);
                        break;
                    }
                }
            }
            adapter.setNewData(data);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_return_ll:
                finish();
                break;
        }
    }

    private void addLook() {
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                try {
                    JSONObject jsonObject = new JSONObject(message.data);
                    Gson gson = new Gson();
                    if(OrderTool.getResult(jsonObject)==0){
                        int sceneControlType = jsonObject.getInt("sceneControlType") ;
                        // The raw array string is wrapped as the value of the key sences, so Gson
                        // can map it onto SceneInfoModel's list field.
                        SceneInfoModel sceneInfoModel = gson.fromJson("{sences:" +jsonObject.getString("sences") + "}",SceneInfoModel.class);
                        // An empty list returns before data is cleared, so the earlier list and
                        // its visibility stay unchanged.
                        if (sceneInfoModel == null || sceneInfoModel.getSences().isEmpty()) {
                            return;
                        }
                        data.clear();
                        data.addAll(sceneInfoModel.getSences());
                        initQjCache();


                    }else if(OrderTool.getResult(jsonObject)==62){
                        ToastUtil.show(context, SyroraApplication.getStringResources(R.string.add_na_repeat));
                    }else{
                        ToastUtil.show(context, getString(R.string.to_do_fail));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        iLook.addOrder(new OrderModel(OrderTool.ORDER_QUERY_SCENE, OrderTool.ID_SCENE));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    private void getData(){
        SceneService ser = ServiceApi.getInstance().getService(SceneService.class);
        try {
            ser.querySceneByHomeId(SyroraInfo.userId,SyroraInfo.homeId,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the observer only in onDestroy keeps it receiving replies while the activity is
        // stopped.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }
}
