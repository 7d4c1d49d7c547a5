/*
 * Form for reporting a remote controller: type, brand and model fields, each with an icon that
 * clears it, and a submit button. Submitting checks that no field is blank and sends the three
 * values as JSON through FeedbackService. The reply comes back through a DataLook observer that is
 * registered in onStart and removed in onStop; a result of 0 shows a success toast and calls
 * iChange.changeOutLayout, while any other result shows a failure toast.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.FeedbackService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.StringUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IirReportTelecontroller extends ILinearLayout implements View.OnClickListener {
    private EditText iir_report_type_et;
    private ImageView iir_report_type_ig;
    private EditText iir_report_pro_et;
    private ImageView iir_report_pro_ig;
    /**
     * An EditText, prefilled with the "iir_dev_pro" value from the intent map.
     */
    private EditText iir_report_type1_tv;
    private ImageView iir_report_type_ig2;
    private TextView iir_reporot_ok;
    /**
     * Replaced with a new observer on each onStart; onStop removes the current one.
     */
    private DataLook iLook;
    private String proNa;

    public IirReportTelecontroller(Context context, ChangeCard iChange, HashMap<String, Object> intentDate) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.iir_report_telecontroller, this, true);
        this.iChange = iChange;
        this.intentData = intentDate;
        // initView must run before initData, which writes into a field that initView looks up.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        iir_report_type_et = getView(R.id.iir_report_type_et);
        // The views looked up with this as the second argument are the ones whose ids onClick
        // handles.
        iir_report_type_ig = getView(R.id.iir_report_type_ig, this);
        iir_report_pro_et = getView(R.id.iir_report_pro_et);
        iir_report_pro_ig = getView(R.id.iir_report_pro_ig, this);
        iir_report_type1_tv = getView(R.id.iir_report_type1_et);
        iir_report_type_ig2 = getView(R.id.iir_report_type_ig2, this);
        iir_reporot_ok = getView(R.id.iir_reporot_ok, this);
    }

    private void initEvent() {

    }

    private void initData() {
        // A missing "iir_dev_pro" entry gives null here.
        proNa = (String) intentData.get("iir_dev_pro");
        iir_report_type1_tv.setText(proNa);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and removing in onStop limits replies to the time this screen is
        // started.
        addLook();
    }

    private void addLook() {
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                // The message data is parsed as JSON and OrderTool.getResult reduces it to a
                // state; a JSON error is printed and shows no toast.
                String recvdata = message.data;
                try {
                    int state = OrderTool.getResult(new JSONObject(recvdata));
                    if (state == 0) {
                        ToastUtil.show(context, SyroraApplication.getStringResources(R.string.iirdev_report_ok));
                        iChange.changeOutLayout();
                    } else {
                        ToastUtil.show(context, SyroraApplication.getStringResources(R.string.iirdev_report_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The order registered on iLook is the report pair from OrderTool.
        iLook.addOrder(new OrderModel(OrderTool.ORDER_P_REPORT, OrderTool.ID_REPORT));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the observer created in the last onStart, so no reply is handled after the
        // screen stops.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each clear icon empties only its own field.
            case R.id.iir_report_type_ig:
                iir_report_type_et.setText("");
                break;
            case R.id.iir_report_pro_ig:
                iir_report_pro_et.setText("");
                break;
            case R.id.iir_report_type_ig2:
                iir_report_type1_tv.setText("");
                break;
            case R.id.iir_reporot_ok:
                String type = iir_report_type_et.getText().toString();
                String brand = iir_report_pro_et.getText().toString();
                String model = iir_report_type1_tv.getText().toString();
                // Fields are checked in order type, brand, model; the first blank one shows the
                // input toast and returns, so nothing is sent.
                if (StringUtil.isSpace(type)) {
                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.p_input));
                    return;
                }
                if (StringUtil.isSpace(brand)) {
                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.p_input));
                    return;
                }
                if (StringUtil.isSpace(model)) {
                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.p_input));
                    return;
                }

                FeedbackService feedbackService = ServiceApi.getInstance().getService(FeedbackService.class);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type",type);
                    jsonObject.put("brand",brand);
                    jsonObject.put("model",model);
                    // Sends the user name, user id, the JSON body, an empty string and 1; the
                    // outcome arrives later through iLook, not from this call, and exceptions here
                    // are only printed.
                    feedbackService.commitFeedback(SyroraInfo.userNa,SyroraInfo.userId,jsonObject.toString(),"",1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }
}
