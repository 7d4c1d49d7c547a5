/*
 * Lets the user choose between a time trigger and an environment trigger for a scene, opens the
 * matching screen for a result, and turns its answer into one ConditionData. That one condition is
 * returned to the caller under result code 1002 and the activity closes at once. The list row
 * index picks the screen and its request code: row 0 uses 1000 and row 1 uses 1001.
 * onActivityResult accepts a reply only when its result code equals the request code. A DataLook
 * observer is registered on construction and removed in onDestroy; it shows a toast for each
 * matching reply.
 */
package com.valvito.threeinone.activity.scene;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.UserService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.BaseActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.FeelDeviceInfoModel;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.model.ReqSceneInfoModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加触发条件(时间，环境）
 */
public class AddConditionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView layout_title;
    protected UserService service;
    private ListView listView;
    private List<String> listData;

    private CommonAdapter adapter;
    /**
     * Conditions to return; since the activity finishes after building one, it holds at most one
     * entry when sent.
     */
    private List<ReqSceneInfoModel.ConditionData> conditionDataList;
    private DataLook iLook;

    /**
     * Registers the observer when the object is created, ahead of onCreate.
     */
    public AddConditionActivity() {
        addDataLook();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = ServiceApi.getInstance().getService(UserService.class);
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_scene_trigger_condition;
    }

    @Override
    protected void initView() {
        LinearLayout layout_left_ll = getView(R.id.layout_left_ll, this);
        LinearLayout layout_right_ll = getView(R.id.layout_right_ll, this);
        layout_right_ll.setVisibility(View.GONE);
        layout_left_ll.setVisibility(View.VISIBLE);

        listView = getView(R.id.list_item);

        layout_title = getView(R.id.layout_title);
        layout_title.setText(R.string.title_add_condition_scene);
    }

    @Override
    protected void initEvent() {
        listData = new ArrayList<>();
        conditionDataList = new ArrayList<>();
        // Row order matters: onItemClick and the icon choice below both treat index 0 as time and
        // index 1 as environment.
        listData.add(getString(R.string.title_condition_scene_text1));
        listData.add(getString(R.string.title_condition_scene_text2));

        adapter = new CommonAdapter<String>(context, listData, R.layout.list_add_condition_item) {
            @Override
            public void convert(ViewHolder holder, String s, int position) {
                TextView tv_scene = holder.getView(R.id.tv_scene);
                ImageView img_scene = holder.getView(R.id.img_scene);

                tv_scene.setText(s);
                tv_scene.setTextSize(GeneralTool.px2sp(AddConditionActivity.this.context,
                        getResources().getDimension(R.dimen.ft_word_15)));
                if (position==0) {
                    img_scene.setBackgroundResource(R.mipmap.img_timer);
                }else{
                    img_scene.setBackgroundResource(R.mipmap.img_environment);
                }

            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_left_ll:
                finish();
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes without calling setResult, so the caller receives the default cancelled
        // result and no condition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();

            return true;// 不再执行后续操作
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Packs the whole list under "environment_change" with result code 1002; it must run before
     * finish for the caller to receive it.
     */
    private void setResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        LogUtil.i("conditionDataList","conditionDataList=>"+conditionDataList.size());
        bundle.putSerializable("environment_change", (Serializable) conditionDataList
        );
        intent.putExtras(bundle);
        setResult(1002, intent);
    }

    private void addDataLook() {
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage msg) {
                LogUtil.i("MessageInterfaceCallBack", "=ResetPasswordActivity=>" + msg.data);
                try {
                    JSONObject dataJ = new JSONObject(msg.data);
                    // A result of 0 shows the success toast; any other result shows the failure
                    // toast, and unparsable data is only logged.
                    if (OrderTool.getResult(dataJ) == 0) {
                        ToastUtil.show(context, getString(R.string.update_success));
                    } else {
                        ToastUtil.show(context, getString(R.string.update_failure));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // Subscribes iLook to the listed order and id on the shared DataLooked subject.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_UPDATA_PSD, OrderTool.ID_LGOIN));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if(i == 0) {
            Intent intent = new Intent(this, TimeConditionActivity.class);
            intent.putExtra("Title",listData.get(i));
            // Each screen gets its row text as "Title", and the request code it is started with is
            // the one onActivityResult expects back as the result code.
            startActivityForResult(intent, 1000);
        } else if(i == 1) {
            Intent intent = new Intent(this, EnvironmentConditionActivity.class);
            intent.putExtra("Title",listData.get(i));
            startActivityForResult(intent, 1001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("chb5","=触发条件3=>"+requestCode+"=触发条件3=>"+resultCode);
        if(requestCode == 1000 && resultCode == 1000) {
            if (data!=null) {
                ReqSceneInfoModel.ConditionData conditionData = new ReqSceneInfoModel.ConditionData();
                ReqSceneInfoModel.ConditionData.ConditionContent conditionContent = new ReqSceneInfoModel.ConditionData.ConditionContent();
                // An empty sn and zero device id and type mark a time condition as tied to no
                // device.
                conditionData.setSn("");
                conditionData.setDeviceId(0);
                conditionData.setDeviceType(0);
                // The cycle string is read as binary. For example "0000101" gives 5, and a missing
                // or non-binary string throws NumberFormatException.
                conditionContent.setCycle(Integer.parseInt(data.getStringExtra("time_condition_cycle"), 2));
                // Min and max time both take the same minute value, so the condition fires at a
                // single time point.
                conditionContent.setMinTime(data.getIntExtra("time_condition_time", 0));
                conditionContent.setMaxTime(data.getIntExtra("time_condition_time", 0));
                // Condition type 0 stands for a time condition; the environment branch instead
                // copies its type from the device.
                conditionContent.setConditionType(0);
                LogUtil.i("chb6","=timeCycle=>"+ conditionContent.getMinTime()+"=timeMinute=>"+conditionContent.getCycle()+"=setiName=>"+data.getStringExtra("environment_device"));
                conditionData.setConditionContent(conditionContent);

                conditionDataList.add(conditionData);
                setResult();
                finish();
            }
        } else if(requestCode == 1001 && resultCode == 1001) {
            if(data!=null) {
                ReqSceneInfoModel.ConditionData conditionData = new ReqSceneInfoModel.ConditionData();
                ReqSceneInfoModel.ConditionData.ConditionContent conditionContent = new ReqSceneInfoModel.ConditionData.ConditionContent();
                FeelDeviceInfoModel.FeelDevice feelDevice = (FeelDeviceInfoModel.FeelDevice)data.getSerializableExtra("environment_device");
                if(feelDevice!=null){
                    conditionData.setSn(feelDevice.getSn());
                    conditionData.setDeviceType(feelDevice.getiType());
                    conditionData.setDeviceId(feelDevice.getiId());
                    conditionData.setiName(feelDevice.getiName());
                    conditionContent.setConditionType(feelDevice.getConditionType());
                    // Type 1 fills the temperature range and type 2 the humidity range. Type 3
                    // fills only the maximum temperature, and any other type leaves the range
                    // unset.
                    if(feelDevice.getConditionType()==1){//温度
                        conditionContent.setMinTmp(feelDevice.getMin());
                        conditionContent.setMaxTmp(feelDevice.getMax());
                    }else if(feelDevice.getConditionType() ==2){//湿度
                        conditionContent.setMinHum(feelDevice.getMin());
                        conditionContent.setMaxHum(feelDevice.getMax());
                    }else if(feelDevice.getConditionType() ==3){
                        conditionContent.setMaxTmp(feelDevice.getMax());
                    }
                    conditionData.setConditionContent(conditionContent);

                    conditionDataList.add(conditionData);
                    LogUtil.i("happy","=getSn()=>"+feelDevice.getSn()
                            +"\n=getiType()=>"+feelDevice.getiType()+
                            "\n=getiId()=>"+feelDevice.getiId()
                            +"\n=getiName()=>"+feelDevice.getiName()
                            +"\n=getMin()=>"+feelDevice.getMin()
                            +"\n=getMax()=>"+feelDevice.getMax()
                            +"\n=getConditionType()=>"+feelDevice.getConditionType());
                }
                // Runs even when no device came back, so the caller then gets the list without a
                // new entry.
                setResult();
                finish();
            }
        }

    }
}
