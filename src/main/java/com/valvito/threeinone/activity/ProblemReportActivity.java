/*
 * Sends the user's problem report and optional contact to the feedback service, then reacts to the
 * server's reply. Construction registers an anonymous DataLook observer with the shared DataLooked
 * instance for the report order, and onDestroy removes it again. The submit click checks the input
 * and calls commitFeedback. The reply does not come back from that call but later through the
 * observer's callback. That callback parses the reply and either closes the screen or shows a
 * failure toast.
 */
package com.valvito.threeinone.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrora.message.XhcMessage;
import com.syrora.service.FeedbackService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.OrderModel;

import org.json.JSONException;
import org.json.JSONObject;

/*
    问题反馈Activity
 */
public class ProblemReportActivity extends BaseActivity implements View.OnClickListener{
    private TextView layout_title;
    private EditText edReportContent; // 问题内容
    private EditText edContact;  // 联系方式
    private TextView btnSubmit;  // 提交问题反馈
    private FeedbackService feedbackService;
    /**
     * The observer is created in the constructor and kept here so that onDestroy can unregister
     * exactly the same instance.
     */
    private DataLook iLook;
    public ProblemReportActivity() {
        addDataLook();
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedbackService = new FeedbackService();
    }

    @Override
    protected void initLayout() {
        layoutId  = R.layout.activity_problem_report;
    }

    @Override
    protected void initView() {
        layout_title = getView(R.id.layout_title);
        layout_title.setText(SyroraApplication.getStringResources(R.string.report_title));
        // The submit and return views get this activity as listener, and onClick tells them apart
        // by view id.
        getView(R.id.btn_submit,this);
        getView(R.id.layout_return_ll,this);
        edReportContent = getView(R.id.ed_report_content);
        edContact = getView(R.id.ed_contacts);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                String str = edReportContent.getEditableText().toString();
                String con = edContact.getEditableText().toString();
                String contact =con;
                // Content is required and the contact is optional, but a given contact must pass
                // the phone or the email check. Example: content "app freezes" with contact "abc"
                // fails both checks, so the lookup_input_p toast is shown and nothing is sent. The
                // same content with an empty contact is sent.
                if(!str.equals("")){
                        if(!contact.equals("")&&!GeneralTool.checkPhone(contact)&&!GeneralTool.isEmail(contact)){
                            ToastUtil.show(context,SyroraApplication.getStringResources(R.string.lookup_input_p));
                            return;
                        }
                    try{
                        // The last argument, 0, is passed as is. The outcome arrives later in
                        // respondAndUpdata. An exception here is only printed, so the user sees no
                        // message when sending throws.
                        feedbackService.commitFeedback(SyroraInfo.userNa,SyroraInfo.userId, str, contact,0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else {
                    ToastUtil.showLong(this, SyroraApplication.getStringResources(R.string.report_input_p));
                }
                break;
            case R.id.layout_return_ll:
                this.finish();
                break;
        }

    }

    private void addDataLook(){
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                LogUtil.i("MessageInterfaceCallBack", "=ProblemReportActivity=>" + message.data);
                try {
                    JSONObject obj=new JSONObject(message.data);
                    // Result code 0 counts as success and closes the screen. Any other code keeps
                    // the screen open with a failure toast, and a reply that is not valid JSON is
                    // only printed.
                    if(OrderTool.getResult(obj)==0){
                        ToastUtil.show(context, getString(R.string.submit_success));
                        finish();
                    }else {
                        ToastUtil.show(context, getString(R.string.submit_failure));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        iLook.addOrder(new OrderModel(OrderTool.ORDER_P_REPORT, OrderTool.ID_REPORT));
        DataLooked.getDataLooked().addObserver(iLook);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal the shared DataLooked instance would keep holding the observer
        // after destruction, and through its anonymous class this activity too.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }
}
