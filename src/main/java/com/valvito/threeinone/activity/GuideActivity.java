/*
 * Shows the user guide as one flat list in which each section header is followed by its questions,
 * and opens GuideLightActivity when a question is tapped. initLayout registers a DataLook observer
 * for the guide order and asks UserService for the guide. The reply's result.user_guide array is
 * parsed into GuideModel objects and flattened into data. View types 1 and 2 pick the header or
 * question layout, and bIsZh chooses between Chinese and English text and URLs. The observer is
 * removed in onDestroy.
 */
package com.valvito.threeinone.activity;

import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.UserService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.GuideModel;
import com.valvito.threeinone.model.OrderModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideActivity extends BaseActivity {
    private LinearLayout layout_return_ll;
    private TextView layout_title;
    private RecyclerView rv;
    private IBaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> adapter;
    /**
     * Mixed rows: GuideModel headers and GuideModel.GuideWidgetQ questions, each header directly
     * followed by its own questions.
     */
    private ArrayList<MultiItemEntity> data = new ArrayList<>();
    /**
     * convert and the click handler cast items by these values, so headers must report type 1 and
     * questions type 2, or the casts throw.
     */
    public static  int HEAD_TITLE= 1;
    public static  int TITLE= 2;
    private DataLook iLook;

    @Override
    protected void initLayout() {
        layoutId = R.layout.guide_activity;
        // The observer and the request are set up here, before initView builds the views.
        getInitData();
    }

    private void getInitData() {
        addLook();
        getData();
    }


    @Override
    protected void initView() {
        layout_return_ll = getView(R.id.layout_return_ll, this);
        layout_title = getView(R.id.layout_title);
        layout_title.setText(SyroraApplication.getStringResources(R.string.u_guide));

        rv = getView(R.id.guide_re);
        adapter = new IBaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
            @Override
            protected void convert(BaseViewHolder helper, MultiItemEntity item) {
                if(helper.getItemViewType() == HEAD_TITLE){
                    GuideModel guideModel = (GuideModel) item;
                    // bIsZh picks the Chinese header text; otherwise the English header is shown.
                    if(bIsZh){
                        helper.setText(R.id.title_head_tv,guideModel.getHead_title());
                    }else{
                        helper.setText(R.id.title_head_tv,guideModel.getHead_title_en());
                        TextView view = helper.getView(R.id.title_head_tv);
                    }

                }else if(helper.getItemViewType() == TITLE){
                    GuideModel.GuideWidgetQ guideWidgetQ = (GuideModel.GuideWidgetQ) item;
                    if(bIsZh) {
                        helper.setText(R.id.title_guide_tv, guideWidgetQ.getTitle());
                    }else{
                        helper.setText(R.id.title_guide_tv, guideWidgetQ.getTitle_en());
                        TextView view = helper.getView(R.id.title_guide_tv);
                    }
                }
            }
        };
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        rv.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only question rows open a detail page; taps on headers do nothing. position
                // indexes data directly, the same list the adapter displays.
                if(adapter.getItemViewType(position) == TITLE){
                    GuideModel.GuideWidgetQ guideWidgetQ = (GuideModel.GuideWidgetQ) data.get(position);
                    Intent intent = new Intent(GuideActivity.this, GuideLightActivity.class);
                    // The URL and title passed to GuideLightActivity are both taken in the same
                    // language as the list text.
                    if(bIsZh){
                        intent.putExtra("u_guide_url",guideWidgetQ.getUrl());
                        intent.putExtra("u_guide_q",guideWidgetQ.getTitle());
                    }else{
                        intent.putExtra("u_guide_url",guideWidgetQ.getUrl_en());
                        intent.putExtra("u_guide_q",guideWidgetQ.getTitle_en());
                    }

                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_return_ll:
                finish();
                break;
        }
    }
    /**
     * Maps view type 1 to the header layout and 2 to the question layout; it is abstract so each
     * use supplies its own convert.
     */
    abstract class IBaseMultiItemQuickAdapter<T extends MultiItemEntity,K extends BaseViewHolder> extends BaseMultiItemQuickAdapter<T,K>{

        public IBaseMultiItemQuickAdapter(List<T> data) {
            super(data);
            addItemType(HEAD_TITLE,R.layout.guide_head_title);
            addItemType(TITLE,R.layout.guide_title);
        }
    }

    private void addLook() {
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                try {
                    JSONObject jsonObject = new JSONObject(message.data);
                    // result is read as a string and parsed again into an object to reach
                    // user_guide.
                    String result = jsonObject.getString("result");
                    JSONObject jsonObject1 = new JSONObject(result);
                    String user_guide = jsonObject1.getString("user_guide");
                    Gson gson = new Gson();
                    ArrayList<GuideModel> guideModel = gson.fromJson(user_guide, new TypeToken<ArrayList<GuideModel>>() {
                    }.getType());
                    // Flattens sections into rows: e.g. two sections with 3 and 2 questions give 7
                    // rows (header, 3 questions, header, 2 questions).
                    for (GuideModel model:guideModel) {
                        // Rows are appended to data, which is not cleared here, so each reply adds
                        // to what is already listed.
                        data.add(model);
                        data.addAll(model.getContent());
                    }
                    // setNewData is handed the same list the adapter already holds.
                    adapter.setNewData(data);
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Subscribes this observer to the guide order.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_GUIDE, OrderTool.ID_LGOIN));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    private void getData(){
        UserService ser = ServiceApi.getInstance().getService(UserService.class);
        try {
            ser.getGuideInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the addObserver in addLook so the subject stops delivering guide replies to this
        // activity.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }
}
