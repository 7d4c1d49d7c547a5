/*
 * Lets the user pick a play type for a scene from a horizontal list of ten pictured entries,
 * reusing the EditSceneActivity edit screen. initLayout reads the scene id, type and name from the
 * launching Intent and clears the inherited condition state. initThePlay swaps the condition list
 * for the play list, builds it and attaches the click handler. The selected row index is kept in
 * iPositionIg and copied into the inherited sceneType, so the chosen play type travels with the
 * rest of the scene data.
 */
package com.valvito.threeinone.activity.scene;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valvito.threeinone.R;
import com.valvito.threeinone.adapter.recyclerView.LinearItemDecoration;
import com.valvito.threeinone.config.SyroraApplication;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 *  玩法实现
 */
public class EditPlayActivity extends EditSceneActivity {

    private RecyclerView rv_ig;
    private ArrayList<HashMap<String, Object>> dataIg;
    private BaseQuickAdapter<HashMap<String, Object>, BaseViewHolder> adapterIg;
    private String qjDefineData[];
    private int iPositionIg;
    private TextView title_tijian;

    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_edit_scene;
        // The inherited scene fields are filled from the Intent here, in the same step that sets
        // the layout id.
        initGetData();
    }

    private void initGetData() {
        // Resets the inherited scene state: control type 0, linkage off and an empty condition
        // array, so a play scene starts with no conditions.
        sceneControlType = 0;
        linkageFlag = false;
        sceneConditions = new JSONArray();

        Intent intent = getIntent();
        sceneId = intent.getIntExtra("sceneId", 0);
        sceneType = intent.getIntExtra("scene_type", 0);
        // The highlighted row starts at the stored scene type. With no scene_type extra, both
        // values are 0 and the first play type is lit.
        iPositionIg = sceneType;

        na = intent.getStringExtra("scene_na");
    }


    /**
     * 进入玩法
     */
    @Override
    protected void initThePlay() {
        // The condition list and the add-condition row are hidden, and the play list is shown in
        // their place.
        conditionListView.setVisibility(View.GONE);
        rl_add_condition.setVisibility(View.GONE);
        initViewPlay();
        initEventPlay();
        rv_ig.setVisibility(View.VISIBLE);
    }



    protected void initViewPlay() {
        title_tijian = getView(R.id.title_tijian);
        title_tijian.setText(SyroraApplication.getStringResources(R.string.scene_play_ig));

        // Fills the inherited name field with the scene_na extra read in initGetData.
        editText.setText(na);

        rv_ig = getView(R.id.eidt_play_ig);
        dataIg = new ArrayList<>();
        qjDefineData = SyroraApplication.getArrayResources(R.array.qj_define_na);
        LinearLayoutManager recyGroupManagerig = new LinearLayoutManager(this);
        recyGroupManagerig.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_ig.setLayoutManager(recyGroupManagerig);

        // Builds exactly ten items, so qj_define_na must hold at least ten names. Item i takes
        // name i and the drawable named qingjing_type_ plus i, for example qingjing_type_3 for the
        // fourth row.
        for (int i = 0; i <10; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("na",qjDefineData[i]);
            map.put("ig_vId",SyroraApplication.getDrawIdResources("qingjing_type_" + i));
            dataIg.add(map);
        }

        adapterIg = new BaseQuickAdapter<HashMap<String, Object>, BaseViewHolder>(R.layout.add_play_rv_with_widget, dataIg) {
            @Override
            protected void convert(BaseViewHolder helper, HashMap<String, Object> item) {
                FrameLayout qj_ig_ft = helper.getView(R.id.qj_ig_ft);
                ImageView qj_do_light = helper.getView(R.id.qj_do_light);
                helper
                        .setText(R.id.play_na, (String) item.get("na"))
                        .setBackgroundRes(R.id.qj_ig_iv, (Integer) item.get("ig_vId"));

                // Rows are recycled, so each bind must set both states. Only the row whose adapter
                // position equals iPositionIg gets the lit frame and visible marker; every other
                // row is reset to the plain frame.
                if (helper.getAdapterPosition() == iPositionIg) {
                    qj_ig_ft.setBackgroundResource(R.drawable.add_play_rv_with_widget_light);
                    qj_do_light.setVisibility(View.VISIBLE);
                } else {
                    qj_ig_ft.setBackgroundResource(R.drawable.add_play_rv_with_widget);
                    qj_do_light.setVisibility(View.INVISIBLE);
                }
            }
        };

        LinearItemDecoration linearItemDecorationig = new LinearItemDecoration(SyroraApplication.getDimen(R.dimen.x10));
        rv_ig.addItemDecoration(linearItemDecorationig);
        rv_ig.setAdapter(adapterIg);
    }




    @Override
    protected void litCondition() {

    }




    protected void initEventPlay() {
        adapterIg.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked position becomes both the highlight index and sceneType, so the row
                // index is what the base screen sees as the scene type.
                iPositionIg = position;
                sceneType = iPositionIg;
                // A full rebind is needed so the previously lit row is redrawn unlit, not just the
                // new one lit.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
