/*
 * Shows the form for a new scene: a name field plus add-condition and add-action rows that open
 * AddConditionActivity and AddActionActivity. The back row closes the screen. Construction
 * registers a DataLook observer with the shared DataLooked instance for the ORDER_UPDATA_PSD
 * reply; it toasts update success or failure depending on OrderTool.getResult, and onDestroy
 * removes the observer. A UserService is fetched from ServiceApi in onCreate.
 */
package com.valvito.threeinone.activity.scene;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.UserService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.IntentUtils;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.BaseActivity;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;

import org.json.JSONObject;

/**
 * 添加场景
 */

public class NewSceneActivity extends BaseActivity implements View.OnClickListener {

    protected UserService service;
    private EditText editText;
    private TextView layout_title;
    private DataLook iLook;

    public NewSceneActivity() {
        super();
        addDataLook();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The service is looked up only after the base onCreate has run.
        service = ServiceApi.getInstance().getService(UserService.class);
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_new_scene;
    }

    @Override
    protected void initView() {

        layout_title = getView(R.id.layout_title);
        editText = getView(R.id.ed_room_name);

        // Passing this as the listener routes these rows' clicks to onClick.
        getView(R.id.ll_add_condition, this);
        getView(R.id.ll_add_action, this);

        LinearLayout layout_left_ll = getView(R.id.layout_left_ll, this);
        ImageView btn_refresh = getView(R.id.layout_right_add);
        TextView btn_keep = getView(R.id.layout_keep);
        // The title bar's add icon is hidden, and the keep label and back row are shown.
        btn_refresh.setVisibility(View.GONE);
        btn_keep.setVisibility(View.VISIBLE);
        layout_left_ll.setVisibility(View.VISIBLE);

        layout_title.setText(R.string.title_new_scene);
    }


    @Override
    protected void initEvent() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left_ll:
                finish();
                break;
            case R.id.ll_add_condition:
                //添加条件
                IntentUtils.startActivity(this, AddConditionActivity.class);
                break;
            case R.id.ll_add_action:
                //添加动作
                IntentUtils.startActivity(this, AddActionActivity.class);
                break;
            default:
                break;
        }
    }

    private void addDataLook() {
        iLook = new DataLook() {
            // Runs on each reply matching the registered order. A zero result from
            // OrderTool.getResult shows the success toast, and any other result shows the failure
            // toast.
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                LogUtil.i("MessageInterfaceCallBack", "=ResetPasswordActivity=>" + message.data);
                try {
                    JSONObject dataJ = new JSONObject(message.data);
                    if (OrderTool.getResult(dataJ) == 0) {
                        ToastUtil.show(context, getString(R.string.update_success));
                    } else {
                        ToastUtil.show(context, getString(R.string.update_failure));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        // The OrderModel ties this observer to the ORDER_UPDATA_PSD order on the ID_LGOIN channel.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_UPDATA_PSD, OrderTool.ID_LGOIN));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the observer here stops replies from reaching this activity after it is
        // destroyed.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

}
