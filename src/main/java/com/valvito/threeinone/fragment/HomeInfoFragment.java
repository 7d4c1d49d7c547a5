/*
 * Lists the homes of SyroraInfo.userId and lets the user join or create a home. The DataLook
 * observer is built and registered in the constructor and removed only in onDestroy, while each
 * onResume asks HomeService for the list. Replies to the list order refill data and the list view,
 * and a 2536 reply starts a new list request. The add button opens a popup: one choice starts a QR
 * scan whose JSON result returns through onActivityResult and is sent to addUserToHome, and the
 * other opens HomeAddHAndRActivity. Tapping a home opens HomeEditorActivity with that home's
 * model.
 */
package com.valvito.threeinone.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.HomeService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.HomeAddHAndRActivity;
import com.valvito.threeinone.activity.HomeEditorActivity;
import com.valvito.threeinone.adapter.CommonAdapter;
import com.valvito.threeinone.adapter.ViewHolder;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.HomeInfoModel;
import com.valvito.threeinone.model.OrderModel;
import com.valvito.threeinone.widget.zxing.activity.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeInfoFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout layout_return_ll,layout_right_ll;
    private  TextView layout_title;
    private ImageView layout_right_add;

    private ListView home_info_lv;
    private ArrayList<HomeInfoModel> data;
    private CommonAdapter<HomeInfoModel> adapter;

    /**
     * 通知
     */
    private DataLook iLook;
    private PopupWindow popupWindow;


    public HomeInfoFragment() {
        // Both constructors register the observer at construction, so it stays registered across
        // pause and resume until onDestroy.
        addDataLook();
    }

    @SuppressLint("ValidFragment")
    public HomeInfoFragment(FragmentChangeCallback iCallback) {
        addDataLook();
        this.iCallback = iCallback;
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.home_info_fragment;
    }

    @Override
    protected void initView() {
        layout_return_ll = getView(R.id.layout_return_ll, this);
        layout_title = getView(R.id.layout_title);
        layout_title.setText(SyroraApplication.getStringResources(context,R.string.h_editor_hinfo_title));
        layout_right_add = getView(R.id.layout_right_add);
        layout_right_ll = getView(R.id.layout_right_ll,this);

        home_info_lv = getView(R.id.home_info_lv);

        // A new list is made each time the view is built, and the adapter below wraps it.
        data = new ArrayList<>();

        adapter = new CommonAdapter<HomeInfoModel>(context,data,R.layout.home_info_widget) {
            @Override
            public void convert(ViewHolder helper, HomeInfoModel item, int position) {
                TextView home_na = helper.getView(R.id.home_na);
                TextView what_power = helper.getView(R.id.what_power);
                ImageView iv = helper.getView(R.id.iv);
                home_na.setText(data.get(position).getHomeName(context));
                // Every row shows the same fixed role text.
                what_power.setText(SyroraApplication.getStringResources(R.string.h_editor_add_user_one));
            }
        };
        home_info_lv.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        home_info_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, HomeEditorActivity.class);
                // The cast selects the Serializable overload of putExtra, so the model travels
                // inside the intent.
                intent.putExtra("home_with_info",(Serializable) data.get(position));
                context.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.translate_dialog_in, R.anim.translate_dialog_out);
            }
        });
    }

    @Override
    protected void init() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i("HomeInfoFragment-----------------onResume");
        // The list is requested on every resume; the reply refreshes the rows.
        initData();
    }

    /**
     * 通知设置
     */
    private void addDataLook(){
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage msg) {
                LogUtil.i("respondAndUpdata--------------");
                try{
                    JSONObject json = new JSONObject(msg.data);
                    // A 2536 reply triggers a new list request, whose reply lists the joined home.
                    // Only a refused join goes on to the result check below.
                    if (msg.cmd == 2536) {
                        initData();
                        if (OrderTool.getResult(json) == 0)
                            return;
                    }

                    // On success the rows are rebuilt from "homes", a JSON array encoded inside a
                    // string.
                    if (OrderTool.getResult(json) == 0){
                        data.clear();
                        String homes_php = json.getString("homes");
                        JSONArray homes = new JSONArray(homes_php);
                        Gson gson = new Gson();

                        for (int i = 0, length = homes.length(); i < length; i++) {
                            HomeInfoModel model = gson.fromJson(homes.get(i).toString(), HomeInfoModel.class);
                            data.add(model);
                        }
                        // The add button hides once 20 or more homes are listed: 19 homes keep it
                        // visible, 20 hide it, and it stays in place as INVISIBLE.
                        if (data.size() >= 20)
                            layout_right_ll.setVisibility(View.INVISIBLE);
                        else
                            layout_right_ll.setVisibility(View.VISIBLE);

                        // Hands the refilled list to the adapter before notifying, so the rows
                        // read the new contents.
                        adapter.setmData(data);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Any non-zero result, from a list reply or from a refused join, shows the
                        // failure toast.
                        ToastUtil.show(context,SyroraApplication.getStringResources(R.string.to_do_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // The observer receives both the home-list order and the add-user order.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_H_QUERY, OrderTool.ID_HOME));
        iLook.addOrder(new OrderModel(OrderTool.ORDER_H_ADD_USER, OrderTool.ID_HOME));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        HomeService service = ServiceApi.getInstance().getService(HomeService.class);

        try{
            service.list(SyroraInfo.userId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_return_ll){
            // Back closes the host activity.
            getActivity().finish();
        } else if (v.getId() == R.id.layout_right_ll){

                showAlert(v);

        }
    }

    private void showAlert(View view) {

        // A previous popup is dismissed first; its dismiss listener restores full window alpha
        // before the new popup dims it again.
        if (popupWindow != null)
            popupWindow.dismiss();

        View view1 = LayoutInflater.from(context).inflate(R.layout.h_add_enter_with_alert, null);
        // The popup is x720 wide and x290 tall, and the true flag makes it focusable so it takes
        // touches until dismissed.
        popupWindow = new PopupWindow(view1,(int)this.context.getResources().getDimension(R.dimen.x720),(int)this.context.getResources().getDimension(R.dimen.x290), true);

        popupWindow.showAsDropDown(view);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.h_add_enter_with_popuwindow_out);

        // Overrides the animation length to 200 ms.
        animation.setDuration(200);
        popupWindow.getContentView().startAnimation(animation);

        Activity activity = (Activity) context;
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        // Dims the host window to 0.7 while the popup is shown; the dismiss listener sets it back
        // to 1. The cast requires context to be an Activity.
        layoutParams.alpha = 0.7f;
        activity.getWindow().setAttributes(layoutParams);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Activity activity = (Activity) context;
                WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
                layoutParams.alpha = 1f;
                activity.getWindow().setAttributes(layoutParams);
            }
        });

        TextView enter = view1.findViewById(R.id.h_add_enter_with_enter);
        TextView add = view1.findViewById(R.id.h_add_enter_with_add);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                Intent intent = new Intent(context, CaptureActivity.class);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult under request code 1.
                startActivityForResult(intent, 1);
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                startActivity(new Intent(context,HomeAddHAndRActivity.class));
                getActivity().overridePendingTransition(R.anim.translate_dialog_in, R.anim.translate_dialog_out);
            }
        });
    }

    /**
     * 获取二维码信息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled, the result code is not checked, and a null intent is
        // ignored.
        if (requestCode == 1) {
            if (data != null) {
                // The scan result is expected to be a JSON object carrying uId, homeId and tag.
                String result = data.getExtras().getString("qr_scan_result");

                LogUtil.i("------------------------------------------------qr data = " + result);

                try{
                    JSONObject jsonObject = new JSONObject(result);

                    int u_id = jsonObject.getInt("uId");
                    int home_id = jsonObject.getInt("homeId");
                    long tag = jsonObject.getLong("tag");

                    HomeService service = ServiceApi.getInstance().getService(HomeService.class);
                    // Passes the scanned user id, this user's id, the scanned home id, this user's
                    // name and the tag; any JSON or service failure is only printed.
                    service.addUserToHome(u_id,SyroraInfo.userId,home_id,SyroraInfo.userNa,tag);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
