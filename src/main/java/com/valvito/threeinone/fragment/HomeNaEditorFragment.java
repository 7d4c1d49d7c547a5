/*
 * Lets the user rename one home. It shows the current name from the HomeInfoModel passed in the
 * arguments under "home_with_info", checks the edited text when the right-hand button is tapped,
 * and sends it through HomeService.edit. The reply arrives asynchronously in a DataLook observer.
 * Both constructors subscribe it to ORDER_H_EDITOR under ID_HOME, and onDestroy removes it. On
 * success the new name is written into the hosting HomeEditorActivity's home info and the page is
 * popped through iCallback; every failure shows a toast and leaves the page open.
 */
package com.valvito.threeinone.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.service.HomeService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.StringUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.activity.HomeEditorActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.HomeInfoModel;
import com.valvito.threeinone.model.OrderModel;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeNaEditorFragment extends BaseFragment implements View.OnClickListener {
    // title
    private LinearLayout layout_return_ll;  // 返回键
    private TextView layout_title;  // 标题
    private LinearLayout layout_right_ll;   // 右侧键
    private TextView layout_right_word; // 文字描述
    private EditText editor_h_na_et;    // 名称

    /**
     * Read from the arguments in init; initView and onClick both use it, so the arguments must
     * carry a HomeInfoModel under "home_with_info".
     */
    private HomeInfoModel hInfo;
    private DataLook iLook;

    /**
     * Subscribes the reply observer as soon as the instance exists, so it listens until onDestroy
     * removes it.
     */
    public HomeNaEditorFragment() {
        addDataLook();
    }

    /**
     * The callback given here pops this page both for the back button and after a successful
     * rename.
     */
    @SuppressLint("ValidFragment")
    public HomeNaEditorFragment(FragmentChangeCallback iCallback) {
        addDataLook();
        this.iCallback = iCallback;
    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.home_na_editor;
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void init() {
        hInfo = (HomeInfoModel) getArguments().getSerializable("home_with_info");
    }

    @Override
    protected void initView() {
        layout_return_ll = getView(R.id.layout_return_ll, this);   // 返回键
        layout_title = getView(R.id.layout_title);   // 标题

        layout_title.setText(SyroraApplication.getStringResources(context, R.string.h_editor_h_with_na_title));

        layout_right_ll = getView(R.id.layout_right_ll, this);   // 右侧键
        layout_right_word = getView(R.id.layout_right_word); // 文字描述
        // The right-hand label is made visible because tapping its row submits the name in
        // onClick.
        layout_right_word.setVisibility(View.VISIBLE);

        editor_h_na_et = getView(R.id.editor_h_na_et);   // 名称
        // Pre-fills the field with the current name, so the user edits it rather than typing it
        // from scratch.
        editor_h_na_et.setText(hInfo.getHomeName(context));
    }

    private void addDataLook() {
        iLook = new DataLook() {
            @Override
            protected void respondAndUpdata(XhcMessage data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.data);
                    // A result of 0 means success; any other value is handled in the else branch
                    // below.
                    int result = OrderTool.getResult(jsonObject);
                    if (result == 0) {
                        String homeName = jsonObject.getString("homeName");
                        LogUtil.i("happy", homeName);

                        // When GeneralTool.isZh(context) is false and the returned name equals the
                        // fixed escaped literal, the name is replaced by "MyHome". Any other name
                        // is kept exactly as the reply sent it.
                        if (!GeneralTool.isZh(context)) {
                            if (homeName.compareTo("\u6211\u7684\u5bb6\u5ead") == 0) {
                                homeName = "MyHome";
                            }
                        }

                        // Writes into the activity's own HomeInfoModel so the name is current once
                        // this page is popped; the cast requires the host to be a
                        // HomeEditorActivity.
                        HomeEditorActivity activity = (HomeEditorActivity) getActivity();
                        activity.getHInfo().setHomeName(homeName);

                        iCallback.popFragmentChange(getFragmentManager());

                    } else {
                        // Result 0x3e (62) shows add_na_repeat; any other nonzero result shows
                        // to_do_fail.
                        if (result == 0x3e) {
                            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.add_na_repeat));
                        } else {
                            ToastUtil.show(context, SyroraApplication.getStringResources(context, R.string.to_do_fail));
                        }
                    }

                } catch (JSONException e) {
                    // A malformed reply is logged and shows to_do_fail. The screen stays open.
                    e.printStackTrace();
                    ToastUtil.show(context, SyroraApplication.getStringResources(context, R.string.to_do_fail));
                }
            }
        };

        iLook.addOrder(new OrderModel(OrderTool.ORDER_H_EDITOR, OrderTool.ID_HOME));
        DataLooked.getDataLooked().addObserver(iLook);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the addObserver made in the constructor; without it the shared DataLooked would
        // keep holding iLook and calling it after this page is gone.
        DataLooked.getDataLooked().deleteObserver(iLook);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_return_ll) {   // 返回键，关闭当前页面
            iCallback.popFragmentChange(getFragmentManager());
        } else if (v.getId() == R.id.layout_right_ll) {  // 右侧键
            // The name is trimmed first, so leading and trailing spaces are neither checked nor
            // sent.
            String name = editor_h_na_et.getText().toString().trim();
            // The blank check runs before the StringUtil.judgeNaRational check, and either failure
            // shows its own toast and sends nothing.
            boolean is_space = StringUtil.isSpace(name);
            if (is_space) {
                ToastUtil.show(context, SyroraApplication.getStringResources(context, R.string.input_h_na));
                return;
            }

            boolean rational = StringUtil.judgeNaRational(name);
            if (!rational) {
                ToastUtil.show(context, SyroraApplication.getStringResources(context, R.string.h_editor_na));
                return;
            }

            // The request carries the user id, the home id, the trimmed name and an empty fourth
            // argument.
            HomeService homeService = ServiceApi.getInstance().getService(HomeService.class);
            try {
                // The result arrives asynchronously in iLook. An exception here is logged and
                // shows to_do_fail.
                homeService.edit(SyroraInfo.userId, hInfo.getHomeId(), name, "");
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(context, SyroraApplication.getStringResources(context, R.string.to_do_fail));
            }
        }
    }
}
