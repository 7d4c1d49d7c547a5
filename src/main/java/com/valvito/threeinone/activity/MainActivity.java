/*
 * Main screen pairing a four-page ViewPager with a bottom bar of icon and label views. Bottom-bar
 * clicks go through turnPager, and swipes go through onPageSelected; both end in turnToDraw and
 * turnToTv, which reset every tab and highlight only the selected index. The views, the two
 * drawable arrays, R.array.page and the fragment list are therefore all read by the same index.
 * initEvent asks UpdateUtil for store version data and shows an update dialog when the store's
 * version code is higher than the installed one. Two back presses within two seconds destroy the
 * network service and end the process.
 */
package com.valvito.threeinone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.netservice.NetService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.DialogUtil;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.Tool.ToastUtil;
import com.valvito.threeinone.Tool.UpdateUtil;
import com.valvito.threeinone.adapter.IViewPagerAdapter;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.config.SyroraInfo;
import com.valvito.threeinone.fragment.GeneralFragment;
import com.valvito.threeinone.fragment.HomeFragment;
import com.valvito.threeinone.fragment.IntelligentFragment;
import com.valvito.threeinone.fragment.OurFragment;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.TMSelfUpdateManager;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;
import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Set to true only when a result arrives with both request and result code 1005; nothing in
     * this class sets it back to false.
     */
    public boolean isRefreshScene = false;
    private ViewPager viewPager;
    private ArrayList<ImageView> pageIvArray;
    private ArrayList<TextView> pageTvArray;
    private IViewPagerAdapter adapter;
    private ArrayList<Fragment> data;
    private GeneralFragment generalFragment;
    private HomeFragment homeFragment;
    /**
     * Indexed by tab position, so each array needs one entry per icon view; a fifth icon without a
     * matching entry would throw ArrayIndexOutOfBoundsException.
     */
    private int[] pageDrawIdArray = new int[]{R.mipmap.ig_general,R.mipmap.ig_home,R.mipmap.ig_intelligent, R.mipmap.our};
    private int[] pageDrawLightIdArray = new int[]{R.mipmap.ig_general_light,R.mipmap.ig_home_light,R.mipmap.ig_intelligent_light,R.mipmap.ig_our_light};
    /**
     * Time of the last unconfirmed back press in milliseconds. It starts at 0, so the first press
     * always shows the toast.
     */
    private long returnT;

    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // 获取 底部导航 图标view
        pageIvArray = new ArrayList<>();
        // The order of these calls must match the fragment order in initViewPager and the order of
        // the drawable and label arrays.
        getView(R.id.page_general_iv, pageIvArray);
        getView(R.id.page_home_iv, pageIvArray);
        getView(R.id.page_intelligent_iv, pageIvArray);
        getView(R.id.page_our_iv, pageIvArray);

        // 获取 底部导航 文字view
        pageTvArray = new ArrayList<>();
        getView(R.id.page_general_tv, pageTvArray);
        getView(R.id.page_home_tv, pageTvArray);
        getView(R.id.page_intelligent_tv, pageTvArray);
        getView(R.id.page_our_tv, pageTvArray);

        getView(R.id.ll_page_general,this);
        getView(R.id.ll_page_home,this);
        getView(R.id.ll_page_intelligent,this);
        getView(R.id.ll_page_our,this);

        // 底部导航 文字设置
        for (int i = 0; i < pageTvArray.size(); i++) {
            // R.array.page needs at least as many entries as there are label views.
            pageTvArray.get(i).setText(SyroraApplication.getArrayResources(context,R.array.page)[i]);
        }
        // Must run before turnPager(0), which calls setCurrentItem on viewPager; in the reverse
        // order viewPager would still be null.
        initViewPager();
        turnPager(0);

    }

    @Override
    protected void initEvent() {
        // 自更新接口
        UpdateUtil.updateInfoVersion(this,new XiaomiUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    // The dialog is shown and the update data is stored only when the store's
                    // versionCode is strictly greater than getLocalVersion. A status of 1 clears
                    // needUpgrade, and any other status changes nothing.
                    case 0:
                        //有更新
                        if (updateInfo.versionCode > getLocalVersion(MainActivity.this)){
                            SyroraInfo.needUpgrade = true;
                            SyroraInfo.updateInfo = updateInfo;
                            DialogUtil.updateVersion(context, updateInfo);
                            aCache.put("update_version",false);

                        }

                        break;
                    case 1:
                        //无更新
                        SyroraInfo.needUpgrade = false;
                        break;
                    default:
                        break;
                }
            }
        });
    }



    private void initViewPager() {


        // ViewPager 设置
        viewPager = getView(R.id.view_pager);

        data = new ArrayList<>();
        generalFragment = new GeneralFragment();
        // Gives the general page two callbacks: one to rebuild the pager and one to jump to the
        // home page and start adding a device.
        generalFragment.setUpdataViewPageListern(iUpdataViewPage);
        generalFragment.setGenearlToAddTheDev(genearlToAddTheDev);
        data.add(generalFragment);
        homeFragment = new HomeFragment();
        data.add(homeFragment);
        data.add(new IntelligentFragment());
        data.add(new OurFragment());

        adapter = new IViewPagerAdapter(getSupportFragmentManager(), data);
        viewPager.setAdapter(adapter);
        // 预加载页面
        viewPager.setOffscreenPageLimit(1);
        // 设置viewPager 监听器 -- 图片
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // setCurrentItem in turnPager also triggers this callback when the page changes,
                // so a tab click may repaint twice with the same result.
                turnToDraw(position);
                turnToTv(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms with returnT 0 shows the toast and stores 10000. A
            // press at 11500 ms differs by 1500, which is not above 2000, so it destroys
            // NetService and exits. A press at 13000 ms instead would show the toast again.
            if (System.currentTimeMillis() - returnT > 2000) {
                ToastUtil.show(context, SyroraApplication.getStringResources(R.string.return_app));
                returnT = System.currentTimeMillis();
                return true;
            } else {
                // 关闭tcp
                ServiceApi.getInstance().getService(NetService.class).destroy();
                System.exit(0);
            }
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_page_general:
                turnPager(0);
                break;
            case R.id.ll_page_home:
                turnPager(1);
                break;
            case R.id.ll_page_intelligent:
                turnPager(2);
                break;
            case R.id.ll_page_our:
                turnPager(3);
                break;
        }
    }


    private void turnPager(int position ){
        viewPager.setCurrentItem(position);
        turnToDraw(position);
        turnToTv(position);

    }
    private void turnToDraw(int position){

        // Every icon is first reset to its normal drawable and only the match is switched to the
        // light one; a position outside 0–3 leaves all icons normal.
        for (int i = 0; i < pageIvArray.size(); i++) {
            ImageView ivPage = pageIvArray.get(i);
            ivPage.setBackgroundResource(pageDrawIdArray[i]);
            if (i == position) {
                ivPage.setBackgroundResource(pageDrawLightIdArray[position]);
            }

        }

    }
    private void turnToTv(int position){
        // Same reset-then-highlight pattern as turnToDraw, using colours instead of drawables.
        for (int i = 0; i < pageTvArray.size(); i++) {

            TextView textView = pageTvArray.get(i);
            textView.setTextColor(getResources().getColor(R.color.page_widget_navigation));
            if (i == position){
                textView.setTextColor(getResources().getColor(R.color.login_title));
            }
        }
    }

    /**
     * Sets up the self-update manager with the application context, an empty Bundle and two
     * listeners whose callbacks only write log lines or do nothing.
     */
    private void initUpgrade() {


        Bundle bundle = new Bundle();

        TMSelfUpdateManager.getInstance().init(getApplicationContext(), "YOUR_TMSELFUPDATE_APP_ID", new ITMSelfUpdateListener() {
            @Override
            public void onDownloadAppStateChanged(int state, int errorCode, String message) {

            }

            @Override
            public void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen) {
                LogUtil.i("112");
            }

            @Override
            public void onUpdateInfoReceived(TMSelfUpdateUpdateInfo updateInfo) {
                LogUtil.i("113");
            }
        }, new YYBDownloadListener() {
            @Override
            public void onDownloadYYBStateChanged(String appId, int state, int errorCode, String message) {
                LogUtil.i("121");
            }

            @Override
            public void onDownloadYYBProgressChanged(String appId, long receiveDataLen, long totalDataLen) {
                LogUtil.i("122");
            }

            @Override
            public void onCheckDownloadYYBState(String appId, int state, long receiveDataLen, long totalDataLen) {
                LogUtil.i("123");
            }
        }, bundle);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("chb8=>", "=requestCode=" + requestCode + "=resultCode=" + resultCode);

        if (requestCode == 1005 && resultCode == 1005) {
            isRefreshScene = true;
        }
    }

    /**
     * Returns the installed versionCode, or 0 when the package lookup fails; in that case any
     * store version above 0 counts as newer.
     */
    public static int getLocalVersion(Context ctx) {
        int localVersion = 0;
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionCode;
            LogUtil.i("-----------------------ver = "+localVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }
    public interface  UpdataViewPage{
        void updataViewPageWithChangeH();
    }
    public interface GenearlToAddTheDev{
        void addDev();
    }
    /**
     * Notifying the adapter and then setting it on the pager again makes the ViewPager drop its
     * current pages and build them again from the adapter.
     */
    private UpdataViewPage iUpdataViewPage = new UpdataViewPage() {
        @Override
        public void updataViewPageWithChangeH() {
            adapter.notifyDataSetChanged();
            viewPager.setAdapter(adapter);
        }
    };
    /**
     * Switches to page 1 first, then calls toAddDev on homeFragment, which is the same instance
     * placed at index 1 of the pager's list.
     */
    private GenearlToAddTheDev genearlToAddTheDev = new GenearlToAddTheDev() {
        @Override
        public void addDev() {

            viewPager.setCurrentItem(1);
            homeFragment.toAddDev(0);
        }
    };


}
