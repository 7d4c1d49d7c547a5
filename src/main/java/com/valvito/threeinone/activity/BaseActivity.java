/*
 * Runs a fixed setup order for activities. onCreate calls initLayout, where the subclass sets
 * layoutId, then sets that layout, then calls init, initView and initEvent. Fragment navigation
 * requests from the callback interface become either a replace transaction into
 * R.id.inflater_id_fl that goes on the back stack, or a pop of a given manager. The getView
 * overloads find a view and can attach a click listener, a tag and a list entry. getResources
 * resets the configuration to defaults whenever font scale is not 1 or the language is not
 * Chinese, and it updates bIsZh on each call.
 */
package com.valvito.threeinone.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.ACache;
import com.valvito.threeinone.fragment.Callback.FragmentChangeCallback;

import java.util.ArrayList;

/**
 * 基类Activity
 */

public abstract class BaseActivity extends FragmentActivity implements FragmentChangeCallback, View.OnClickListener {
    //上下文对象，子类需要则调用它
    protected Context context;
    //fragment管理类
    protected FragmentManager fr;
    //当前布局
    protected int layoutId;
    //判断中英文
    public boolean bIsZh;
    //数据缓存类
    protected ACache aCache;

    /**
     * The order of these steps matters. layoutId is read by setContentView, so initLayout must
     * assign it first. initView and initEvent run after init, so they can already use context, fr
     * and aCache.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化布局id，子类需要则给其赋值
        initLayout();
        // 设置布局
        setContentView(layoutId);
        //初始化各值
        init();
        //初始化控件
        initView();
        //初始化事件的监听器
        initEvent();
    }

    /**
     * 初始化布局id
     */
    protected abstract void initLayout();

    /**
     * 初始化各值
     */
    protected void init() {
        // context is the activity itself. fr is needed by switchFragment, so a fragment change
        // made before init runs would throw a NullPointerException.
        context = this;
        fr = getSupportFragmentManager();
        aCache = ACache.get(this);
    }

    /**
     * 获取缓存
     */
    public ACache getACache() {
        return aCache;
    }

    /**
     * 初始化视图获取的对象
     */
    protected abstract void initView();

    /**
     * 初始化事件监听器
     */
    protected abstract void initEvent();

    /**
     * 通过此方法获取各个对象
     */
    protected <T extends View> T getView(int viewId) {
        // Each overload passes null for the parts it omits, and the four-argument version skips
        // every null part.
        return getView(viewId, null, null, null);
    }

    /**
     * 通过此方法获取各个对象，此方法能设置监听器
     */
    protected <T extends View> T getView(int viewId, View.OnClickListener callBack) {
        return getView(viewId, callBack, null, null);
    }

    /**
     * 通过此方法获取各个对象，列表将其加入其中
     */
    protected <T extends View> T getView(int viewId, ArrayList<? super T> arrayList) {
        return getView(viewId, null, null, arrayList);
    }

    /**
     * 获取对象，设置监听器，列表将其加入其中
     */
    protected <T extends View> T getView(int viewId, View.OnClickListener callBack, ArrayList<? super T> arrayList) {
        return getView(viewId, callBack, null, arrayList);
    }

    /**
     * 获取对象，设置监听器，列表加入其中，将其设置为tag
     */
    protected <T extends View> T getView(int viewId, View.OnClickListener callBack, Object objects, ArrayList<? super T> arrayList) {
        // The cast is unchecked, so a wrong T only fails with a ClassCastException where the
        // caller assigns the result. The id must exist in the current layout whenever a listener
        // or tag is passed.
        T view = (T) findViewById(viewId);
        if (callBack != null) view.setOnClickListener(callBack);
        if (objects != null) view.setTag(objects);
        if (arrayList != null) arrayList.add(view);
        return view;
    }

    /**
     * 添加Fragment
     *
     * @param currentFragment 当前的Fragment
     * @param changeFragment  切换成的Fragment
     * @param bundle          数据
     */
    @Override
    public void addFragmentChange(Fragment currentFragment, Class<? extends Fragment> changeFragment, Bundle bundle) throws Exception {
        switchFragment(currentFragment, changeFragment, bundle, "");
    }

    /**
     * 添加Fragment
     *
     * @param currentFragment 当前的Fragment
     * @param changeFragment  切换成的Fragment
     * @param bundle          数据
     * @param tag             标记
     */
    @Override
    public void addFragmentChange(Fragment currentFragment, Class<? extends Fragment> changeFragment, Bundle bundle, String tag) throws Exception {
        switchFragment(currentFragment, changeFragment, bundle, tag);
    }

    /**
     * 出栈，切换界面
     */
    @Override
    public void popFragmentChange(FragmentManager fragmentManager) {
        popFragment(fragmentManager);
    }

    /**
     * 出栈，切换界面
     */
    @Override
    public void popFragmentChange(FragmentManager fragmentManager, String tag, int flag) {
        // Pops back to the entry added under this tag. With
        // FragmentManager.POP_BACK_STACK_INCLUSIVE as flag, that named entry is popped as well.
        fragmentManager.popBackStack(tag, flag);
    }

    /**
     * 添加Fragment
     *
     * @param currentFragment 当前的Fragment
     * @param changeFragment  切换成的Fragment
     * @param bundle          数据
     * @param tag             标记
     */
    private void switchFragment(Fragment currentFragment, Class<? extends Fragment> changeFragment, Bundle bundle, String tag) throws Exception {
        FragmentTransaction fragmentTransaction = fr.beginTransaction();
        // Builds the fragment by reflection. The target class needs a public constructor taking a
        // FragmentChangeCallback, otherwise NoSuchMethodException reaches the caller through
        // throws Exception. This activity is passed in as the callback.
        Fragment fragment = changeFragment.getConstructor(FragmentChangeCallback.class).newInstance(this);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.inflater_id_fl, fragment);
        // The back-stack name is the tag, which lets popFragmentChange(manager, tag, flag) return
        // to this entry later.
        fragmentTransaction.addToBackStack(tag);
        fragmentTransaction.commit();

    }

    /**
     * 出栈，切换
     */
    private void popFragment(FragmentManager fragmentManager) {
        fragmentManager.popBackStack();
    }

    /**
     * 设置异常状态界面
     */
    public void setUnusualStatus(int type) {
        // Views are looked up again on each call, so the current layout must contain all five ids.
        // The refresh button gets this activity as its listener, so the subclass onClick handles
        // refresh taps.
        ImageView img_unusual = getView(R.id.img_unusual);
        View view_normal = getView(R.id.view_normal);
        ImageView img_empty = getView(R.id.img_empty);
        TextView tv_status = getView(R.id.tv_status);
        TextView btn_refresh = getView(R.id.btn_refresh, this);

        // Type 1 shows the empty image with the first status text. Type 2 shows the error image,
        // the refresh button and the second text. Any other value shows the normal view and hides
        // every status view.
        if (type == 1) {
            img_unusual.setVisibility(View.GONE);
            btn_refresh.setVisibility(View.GONE);
            view_normal.setVisibility(View.GONE);
            img_empty.setVisibility(View.VISIBLE);
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setText(getString(R.string.unusul_status1));

        } else if (type == 2) {
            view_normal.setVisibility(View.GONE);
            img_unusual.setVisibility(View.VISIBLE);
            btn_refresh.setVisibility(View.VISIBLE);
            tv_status.setVisibility(View.VISIBLE);
            img_empty.setVisibility(View.GONE);
            tv_status.setText(getString(R.string.unusul_status2));

        } else {
            view_normal.setVisibility(View.VISIBLE);
            img_empty.setVisibility(View.GONE);
            img_unusual.setVisibility(View.GONE);
            btn_refresh.setVisibility(View.GONE);
            tv_status.setVisibility(View.GONE);
        }
    }

    /**
     * 字体缩放非默认值时重新固定资源配置
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        // getResources is called here only for its side effect of resetting the configuration, and
        // its return value is ignored.
        if (config.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(config);
    }

    /**
     * 固定系统默认字体大小
     */
    @Override
    public Resources getResources() {
        final Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // bIsZh is recomputed on every getResources call, so it follows the locale currently in
        // the configuration.
        if (resources.getConfiguration().locale.getLanguage().endsWith("zh"))
            bIsZh = true;
        else
            bIsZh = false;

        // For example, fontScale 1.3 with a zh locale triggers a reset to defaults, while
        // fontScale 1.0 with zh leaves the resources untouched; any non-zh locale always triggers
        // it.
        if (configuration.fontScale != (float) 1 || !bIsZh) {//非默认值
            final Configuration defaultConfiguration = new Configuration();
            defaultConfiguration.setToDefaults();
            resources.updateConfiguration(defaultConfiguration, resources.getDisplayMetrics());
            // updateConfiguration has already changed these resources in place. This branch then
            // either builds a configuration context on API 17 and newer, or repeats the update on
            // older versions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                createConfigurationContext(defaultConfiguration);
            else
                resources.updateConfiguration(defaultConfiguration, resources.getDisplayMetrics());

        }

        // The same Resources object is returned, so callers see the reset configuration.
        return resources;
    }
}
