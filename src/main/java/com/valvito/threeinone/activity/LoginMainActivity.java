/*
 * Login screen that checks the typed account and password, opens the TCP link through NetService
 * and waits for the server's answer through a DataLook observer registered on DataLooked. initData
 * runs on every resume. It clears the session fields in SyroraInfo, reloads the area list and
 * registers a fresh observer. When saved accounts exist in the cache and the user has not been
 * marked as logged out, it also fills in the newest one and logs in straight away. On a zero
 * result the observer fills the session fields, saves the account, looks up the home id and starts
 * the heartbeat; any other result stops the TCP link and shows a message.
 */
package com.valvito.threeinone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.message.XhcMessage;
import com.syrora.netservice.NetService;
import com.syrora.service.HeatBeatService;
import com.syrora.util.SyroraException;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.Tool.OrderTool;
import com.valvito.threeinone.Tool.StringUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.dialog.DialogLoading;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.info.DataLooked;
import com.valvito.threeinone.model.UserInfoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMainActivity extends BaseActivity implements View.OnClickListener {

    private EditText login_et_user;// 用户名
    private EditText login_et_psd;// 用户密码
    private TextView login_in;

    private TextView login_forget_psd;
    private LinearLayout login_partner_wei;
    private LinearLayout login_partner_qq;
    private LinearLayout login_partner_sina;
    private ImageView layout_return;
    private TextView login_register;

    private String user;
    private String userPsd;

    /**
     * Request codes for startActivityForResult; onActivityResult pairs requestRegister with result
     * code 1 and requestForger with result code 2.
     */
    private int requestRegister = 1;
    private int requestForger = 2;

    private DialogLoading dialogLoading;

    private DataLook dataLook;

    /**
     * Shared static list that initData clears before refilling from R.array.login_area, so
     * repeated resumes do not append duplicate areas.
     */
    public static ArrayList<String> areaArray = new ArrayList<>();

    private TextView privacy_policy;
    private TextView user_potocal;
    /**
     * onClick picks the plain or _en variant of each page by bIsZh and passes it to
     * GuideLightActivity as "u_guide_url".
     */
    private String url = SyroraInfo.toServer("https://www.smarthome.example/user/privacyPolicy");
    private String url_en = SyroraInfo.toServer("https://www.smarthome.example/user/privacyPolicy_en");
    private String up_url = SyroraInfo.toServer("https://www.smarthome.example/user/userPotocol");
    private String up_url_en = SyroraInfo.toServer("https://www.smarthome.example/user/userPotocol_en");
    /**
     * Must be checked before the login or register button does anything; otherwise only the
     * agree_privacy_hit toast is shown.
     */
    private CheckBox user_agreement;
    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_login;
    }
    @Override
    protected void initView() {

        layout_return = getView(R.id.layout_return, this);
        layout_return.setVisibility(View.INVISIBLE);

        login_et_user = getView(R.id.login_et_user);
        login_et_psd = getView(R.id.login_et_psd);
        login_in = getView(R.id.login_in, this);
        login_register = getView(R.id.login_register, this);
        login_forget_psd = getView(R.id.login_forget_psd, this);
        login_partner_wei = getView(R.id.login_partner_wei, this);
        login_partner_qq = getView(R.id.login_partner_qq, this);
        login_partner_sina = getView(R.id.login_partner_sina, this);
        privacy_policy = getView(R.id.privacy_policy, this);
        user_potocal = getView(R.id.user_potocol, this);

        user_agreement = findViewById(R.id.user_agreement);
        // A cached "use_info" list is written only by keepUserInfo or keepUserLogin, so any saved
        // account starts with the agreement box already ticked.
        Object useInfo = aCache.getAsObject("use_info");
        if (null != useInfo){
            user_agreement.setChecked(true);
        }

    }
    @Override
    protected void initEvent() {

        //手机-密码
        login_et_user.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Also fires for setText calls made in code. initData and onActivityResult set the
            // user field before the password field for this reason: the reverse order would let
            // this watcher wipe the password they just filled in.
            @Override
            public void afterTextChanged(Editable s) {
                //用户名变化 - 密码框数据置空
                login_et_psd.setText("");

                if (s.toString().length() > 0) {
                    login_in.setBackgroundResource(R.drawable.login_login_light);
                } else {
                    login_in.setBackgroundResource(R.drawable.login_login);
                }
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on each resume rather than once in onCreate, pairing with the observer removal in
        // onPause so exactly one observer is active while the screen is shown.
        initData();


    }
    @Override
    protected void onPause() {
        super.onPause();
        DataLooked.getDataLooked().deleteObserver(dataLook);
    }

    /**
     * userPsd is left as it is; login() overwrites it before any connection is made.
     */
    private void resetInfo() {
        SyroraInfo.userNa = "";
        SyroraInfo.userId = 0;
        SyroraInfo.homeId = 0;
    }


    private void initData() {
        resetInfo();

        areaArray.clear();
        String[] areas = SyroraApplication.getArrayResources(context, R.array.login_area);
        for (String area : areas) {
            areaArray.add(area);
        }

        // Built anew on every resume; the instance from the previous resume was removed in
        // onPause.
        dataLook = new DataLook(new int[]{1521}, OrderTool.ID_LGOIN) {
            @Override
            protected void respondAndUpdata(XhcMessage message) {
                try {
                    JSONObject object = new JSONObject(message.data);
                    if (OrderTool.getResult(object) == 0) {
                        // dialogLoading is only created in login(), so it is still null when no
                        // login has been started from this instance.
                        if (dialogLoading != null) {
                            dialogLoading.stopDialog();
                        }

                        // The "user" value is itself a JSON string, so it is parsed a second time
                        // to reach uName, uId and uPassword.
                        JSONObject user = new JSONObject(object.getString("user"));
                        SyroraInfo.userNa = user.getString("uName");
                        SyroraInfo.userId = user.getInt("uId");
                        SyroraInfo.userPsd = user.getString("uPassword");

                        // Moves this account to the end of "use_info"; initData reads getLast, so
                        // the latest successful account is the one filled in next time.
                        keepUserLogin(SyroraInfo.userNa,SyroraInfo.userPsd);

                        // 第一次寻找家园
                        if (aCache.getAsObject("h_id") != null) {
                            // Each entry maps "uId" to "hId". Entries are polled from the front
                            // until the first one whose uId matches. For example, with [{uId 7,
                            // hId 3}, {uId 9, hId 5}] and userId 9, the first entry is skipped and
                            // homeId becomes 5. With no match homeId stays 0 from resetInfo. The
                            // polled list is not written back to the cache here.
                            LinkedList<HashMap<String, Object>> registerId = (LinkedList<HashMap<String, Object>>) aCache.getAsObject("h_id");

                            while (registerId.size() > 0) {
                                HashMap<String, Object> poll = registerId.poll();
                                // The casts unbox an Integer; a value of another type throws
                                // ClassCastException, which the JSONException catch below does not
                                // handle.
                                int id = (int) poll.get("uId");
                                if (id == SyroraInfo.userId) {
                                    SyroraInfo.homeId = (int) poll.get("hId");
                                    break;
                                }
                            }
                        }

                        // 开启心跳
                        ServiceApi.getInstance().getService(HeatBeatService.class).startHeatBeat(SyroraInfo.userNa, 3);

                        // The component name is built as package plus local class name, so
                        // EnterAddHomeActivity is opened only while this screen is in front.
                        boolean state = GeneralTool.isForeground(LoginMainActivity.this, getPackageName() + "." + getLocalClassName());
                        if (state) {
                            Intent intent;
                            intent = new Intent(LoginMainActivity.this, EnterAddHomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        if (dialogLoading != null) {
                            dialogLoading.stopDialog();
                        }
                        // Result codes 53, 54 and 58 each get their own string, and any other
                        // non-zero code gets login_fail. Every branch sets loginOutNor, which
                        // makes initData skip the automatic login on the next resume, so a
                        // rejected saved account is not retried over and over.
                        if (OrderTool.getResult(object) == 53) {
                            SyroraInfo.loginOutNor = true;
                            ServiceApi.getInstance().getService(NetService.class).stopTcp();
                            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.unregister));
                        } else if (OrderTool.getResult(object) == 54) {
                            SyroraInfo.loginOutNor = true;
                            ServiceApi.getInstance().getService(NetService.class).stopTcp();
                            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.login_error));
                        } else if (OrderTool.getResult(object) == 58) {
                            SyroraInfo.loginOutNor = true;
                            ServiceApi.getInstance().getService(NetService.class).stopTcp();
                            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.login_repeart));
                        } else {
                            SyroraInfo.loginOutNor = true;
                            ServiceApi.getInstance().getService(NetService.class).stopTcp();
                            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.login_fail));
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };
        DataLooked.getDataLooked().addObserver(dataLook);

        // Auto-fill path: the last entry in the saved list is shown and, unless loginOutNor is
        // set, submitted through the same checks as a manual login.
        if (null != aCache.getAsObject("use_info")) {
            LinkedList<UserInfoModel> useinfoList = (LinkedList<UserInfoModel>) aCache.getAsObject("use_info");

            if (useinfoList != null && useinfoList.size() > 0) {
                // Despite its name, this variable holds the last entry, which is the one most
                // recently appended by keepUserLogin or keepUserInfo.
                UserInfoModel removeFirst = useinfoList.getLast();
                user = removeFirst.getUser();
                userPsd = removeFirst.getUserPsd();

                login_et_user.setText(user);
                login_et_psd.setText(userPsd);
                if (!SyroraInfo.loginOutNor) {
                    login();
                }
            }
        }
    }


    //页点击响应
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_return:{
                finish();
            }

            break;

            case R.id.login_forget_psd: {
                // 忘记密码
                Intent intent = new Intent(this, LoginForgetActivity2.class);
                startActivityForResult(intent, requestForger);
            }

            break;

            case R.id.privacy_policy: {
                // 隐私政策
                Intent intent;
                if (bIsZh) {
                    intent = new Intent(this, GuideLightActivity.class);
                    intent.putExtra("u_guide_url", url);
                    intent.putExtra("u_guide_q", "");
                } else {
                    intent = new Intent(this, GuideLightActivity.class);
                    intent.putExtra("u_guide_url", url_en);
                    intent.putExtra("u_guide_q", "");
                }
                startActivity(intent);

            }
            break;

            case R.id.user_potocol: {
                // 用户协议
                Intent intent;
                if (bIsZh) {
                    intent = new Intent(this, GuideLightActivity.class);
                    intent.putExtra("u_guide_url", up_url);
                    intent.putExtra("u_guide_q", "");
                } else {
                    intent = new Intent(this, GuideLightActivity.class);
                    intent.putExtra("u_guide_url", up_url_en);
                    intent.putExtra("u_guide_q", "");
                }
                startActivity(intent);
            }
            break;

            case R.id.login_in: {
                if (user_agreement.isChecked()){
                    // 登入
                    login();
                }else{
                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.agree_privacy_hit));
                }
            }

            break;
            case R.id.login_register: {
                if (user_agreement.isChecked()){
                    // 注册
                    Intent intent = new Intent(this, RegisterActivity.class);
                    startActivityForResult(intent, requestRegister);
                }else{
                    ToastUtil.show(context, SyroraApplication.getStringResources(R.string.agree_privacy_hit));
                }
            }
            break;
        }

    }


    // 登入
    private void login() {

        // The checks run in a fixed order: empty user, empty password, phone-or-email format, then
        // the password rule. Each failure shows a toast and returns before any network work.
        user = login_et_user.getText().toString().trim();
        userPsd = login_et_psd.getText().toString().trim();

        if (StringUtil.isSpace(user) == true) {

            ToastUtil.show(context, SyroraApplication.getStringResources(context, R.string.login_user_input));
            return;
        }

        if (StringUtil.isSpace(userPsd) == true) {

            ToastUtil.show(context, SyroraApplication.getStringResources(context, R.string.login_psd_input));
            return;
        }

        if (!GeneralTool.checkPhone(user) && !GeneralTool.isEmail(user)) {
            ToastUtil.show(context, SyroraApplication.getStringResources(context, R.string.login_user_evaluate));
            return;
        }

        // 判定密码合理性
        boolean judgePsdRational = StringUtil.judgePsdRational(userPsd);
        if (!judgePsdRational) {
            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.psd_input_unrational));
            return;
        }


        // Written before connecting; on success the observer overwrites them with the values the
        // server sends back.
        SyroraInfo.userNa = user;
        SyroraInfo.userPsd = userPsd;

        try {
            //启动进度条
            dialogLoading = new DialogLoading(this, 10000);
            dialogLoading.showDialog();

            //开启网络
            NetService netService = ServiceApi.getInstance().getService(NetService.class);
            // No answer is returned here. The server's reply reaches respondAndUpdata in dataLook,
            // which stops the loading dialog.
            netService.setConnect(SyroraInfo.ip, SyroraInfo.port);


            if (SyroraInfo.loginOutNor) {
                netService.refleshTcp();
            } else {
                netService.refleshTcp();
            }
        } catch (SyroraException e) {
            e.printStackTrace();
            if (dialogLoading != null) {
                dialogLoading.stopDialog();
            }
            ToastUtil.show(context, SyroraApplication.getStringResources(R.string.login_fail));
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Both child screens return "user_na" and "user_psd". The fields are filled with the user
        // before the password, and the account is saved with keepUserInfo without logging in.
        if (requestCode == requestForger && resultCode == 2 && data != null) {
            user = data.getStringExtra("user_na");
            userPsd = data.getStringExtra("user_psd");

            login_et_user.setText(user);
            login_et_psd.setText(userPsd);
            keepUserInfo();
        }

        if (requestCode == requestRegister && resultCode == 1 && data != null) {
            user = data.getStringExtra("user_na");
            userPsd = data.getStringExtra("user_psd");

            login_et_user.setText(user);
            login_et_psd.setText(userPsd);
            keepUserInfo();
        }
    }

    /**
     * Updates the password of every entry whose user matches, keeping its position, and appends a
     * new entry only when none matched. Example: with [a, b] and user c, the list becomes [a, b,
     * c]; with user a, it stays [a, b] and only a's password changes.
     */
    private void keepUserInfo() {

        LinkedList<UserInfoModel> useinfoList = (LinkedList<UserInfoModel>) aCache.getAsObject("use_info");

        if (null == useinfoList) {
            useinfoList = new LinkedList<UserInfoModel>();
        }

        boolean contains = false;
        for (UserInfoModel userInfoModel : useinfoList) {

            if (userInfoModel.getUser().equals(user)) {
                userInfoModel.setUserPsd(userPsd);
                contains = true;
            }
        }

        if (!contains) {
            UserInfoModel userInfoModell = new UserInfoModel();
            userInfoModell.setUser(user);
            userInfoModell.setUserPsd(userPsd);
            useinfoList.add(userInfoModell);
        }

        aCache.put("use_info", useinfoList);
    }

    /**
     * Removes every entry for this user and then appends a fresh one, so the account always ends
     * up last. Example: [a, b, c] after logging in as b becomes [a, c, b]; with an empty cache it
     * becomes [b].
     */
    private void keepUserLogin(String user, String psd) {


        LinkedList<UserInfoModel> useinfoList = (LinkedList<UserInfoModel>) aCache.getAsObject("use_info");

        if (null == useinfoList) {
            useinfoList = new LinkedList<UserInfoModel>();
        }

        Iterator<UserInfoModel> iterator = useinfoList.iterator();
        while (iterator.hasNext()) {

            if (iterator.next().getUser().equals(user)) {
                iterator.remove();
            }
        }


        UserInfoModel userInfoModell = new UserInfoModel();
        userInfoModell.setUser(user);
        userInfoModell.setUserPsd(psd);
        useinfoList.add(userInfoModell);


        aCache.put("use_info", useinfoList);
    }

}
