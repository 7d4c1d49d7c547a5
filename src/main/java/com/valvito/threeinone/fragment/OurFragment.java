/*
 * Account page: it shows the logged-in name and app version, marks an available upgrade, and
 * routes taps to the guide, problem report, password change, version dialog and logout. initView
 * reads SyroraInfo.needUpgrade once to choose the version label and the icon with a red point.
 * Logout sets SyroraInfo.loginOutNor, stops the TCP connection through NetService, then opens
 * LoginMainActivity and finishes the current activity. initNetSwitch keeps a "net" value in aCache
 * that a hidden label toggles between "0" and "1".
 */
package com.valvito.threeinone.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.netservice.NetService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.DialogUtil;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.IntentUtils;
import com.valvito.threeinone.activity.GuideActivity;
import com.valvito.threeinone.activity.LoginMainActivity;
import com.valvito.threeinone.activity.ProblemReportActivity;
import com.valvito.threeinone.activity.ResetPasswordActivity;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.widget.RedPointDrawable;

public class OurFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout do_guide;
    private TextView tvAccount;
    private ImageView ivHeadPortrait;
    private ImageView imageVersion;
    private TextView tvVersionStatus;
    private TextView ver;

    private Handler handler = new Handler();

    @Override
    protected void initLayout() {
        layoutId = R.layout.fragment_our;
    }

    @Override
    protected void initView() {
        imageVersion = getView(R.id.image_version);
        tvVersionStatus = getView(R.id.tv_version_status);
        ivHeadPortrait = getView(R.id.iv_head_portrait);
        tvAccount = getView(R.id.tv_account);
        do_guide = getView(R.id.do_guide, this);
        ver = getView(R.id.ver);

        // These views are not stored; they matter only as ids handled in onClick.
        getView(R.id.rl_version, this);
        getView(R.id.btn_exit_logon, this);
        getView(R.id.rl_problem_report, this);
        getView(R.id.rl_revise_password, this);

        // The upgrade flag is checked once when the view is built, so a later change shows up only
        // after the view is rebuilt.
        if (SyroraInfo.needUpgrade) {
            tvVersionStatus.setText(SyroraApplication.getStringResources(context, R.string.have_new_verion));
            tvVersionStatus.setTextColor(0xff14cbd2);
            // Wraps the version icon so a red point can be drawn over it, left-aligned and centred
            // vertically in the background.
            RedPointDrawable bd = new RedPointDrawable(context, ResourcesCompat.getDrawable(context.getResources(), R.mipmap.img_version_see, null));
            bd.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            imageVersion.setBackground(bd);
            bd.setShowRedPoint(true);
        }
    }

    private TextView net_tv;
    private int net_tag = 0;

    /**
     * A missing "net" entry or "0" selects Local with net_tag 0, and any other stored value
     * selects Remote with net_tag 1; for example, "1" shows Remote.
     */
    private void initNetSwitch() {
        net_tv = this.getView(R.id.net_tv);
        // The label is hidden whatever value is loaded below.
        net_tv.setVisibility(View.GONE);
        String neStr = aCache.getAsString("net");
        if (neStr != null) {
            if (neStr.equals("0")) {
                net_tv.setText(SyroraApplication.getStringResources(context, R.string.Local));
                net_tag = 0;
            } else {
                net_tv.setText(SyroraApplication.getStringResources(context, R.string.Remote));
                net_tag = 1;
            }
        } else {
            net_tv.setText(SyroraApplication.getStringResources(context, R.string.Local));
            net_tag = 0;
        }

        net_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips net_tag and writes the new value to aCache, so the next
                // initNetSwitch restores the same choice.
                if (net_tag == 1) {
                    net_tv.setText(SyroraApplication.getStringResources(context, R.string.Local));
                    net_tag = 0;
                    aCache.put("net", "0");
                } else {
                    net_tv.setText(SyroraApplication.getStringResources(context, R.string.Remote));
                    net_tag = 1;
                    aCache.put("net", "1");
                }
            }
        });
    }

    @Override
    protected void initEvent() {
        // Taken from SyroraInfo when events are set up; later changes to userNa do not update the
        // label.
        tvAccount.setText(SyroraInfo.userNa);

        try {
            // The version name gets a "v" prefix, so "1.2" is shown as "v1.2"; if the lookup
            // fails, the label keeps its layout text.
            PackageInfo packageInfo = GeneralTool.getPackageInfo(context);
            ver.setText("v" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.do_guide:
                Intent intent = new Intent(context, GuideActivity.class);
                context.startActivity(intent);

                break;
            case R.id.rl_problem_report:
                IntentUtils.startActivity(getActivity(), ProblemReportActivity.class);
                break;
            case R.id.rl_revise_password://修改密码
                IntentUtils.startActivity(getActivity(), ResetPasswordActivity.class);
                break;
            case R.id.btn_exit_logon://退出登录
                // The order is: set the flag, stop TCP, then open the login screen and finish the
                // current activity.
                SyroraInfo.loginOutNor = true;
                NetService netService = ServiceApi.getInstance().getService(NetService.class);
                netService.stopTcp();

                IntentUtils.startActivityAndFinish(getActivity(), LoginMainActivity.class);
                break;
            case R.id.rl_version:
                // Without a pending upgrade, tapping the version row does nothing.
                if (SyroraInfo.needUpgrade) {
                    DialogUtil.updateVersion(context, SyroraInfo.updateInfo);
                }
                break;
        }
    }
}
