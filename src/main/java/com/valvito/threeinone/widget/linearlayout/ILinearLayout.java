/*
 * Base for the card-like layouts. It holds the host Context, the ChangeCard callback, the maps
 * passed in and out, and the host activity's ACache, and it offers getView helpers plus empty
 * lifecycle hooks that subclasses override. The context must be a BaseActivity, because the
 * constructor casts it to fetch the cache.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.valvito.threeinone.Tool.ACache;
import com.valvito.threeinone.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ILinearLayout extends LinearLayout{

    protected Context context;

    protected ChangeCard iChange;

    protected HashMap<String,Object> intentData;

    protected HashMap<String,Object> returnData;

    protected ACache aCache;

    protected String title = "";

    public ILinearLayout(Context context) {
        super(context);
        this.context = context;
        aCache = ((BaseActivity) context).getACache();
    }

    protected Activity getActivity(){
        return (Activity) context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    protected <T extends View> T getView(int id){
        return getView(id,null,null,null);
    }

    protected <T extends View> T getView(int id, OnClickListener listener){
        return getView(id,listener,null,null);
    }

    protected <T extends View> T getView(int id, ArrayList<? super T> ts){
        return getView(id,null,null,ts);
    }

    protected <T extends View> T getView(int id, OnClickListener listener, ArrayList<? super T> ts){
        return getView(id,listener,null,ts);
    }

    protected <T extends View> T getView(int id, Object tag, ArrayList<? super T> ts){
        return getView(id,null,tag,ts);
    }

    /**
     * Every getView overload ends here. The view is found under this layout, then the listener,
     * tag and list entry are applied only when non-null. The cast to T is unchecked, so a wrong
     * target type fails with ClassCastException where the result is assigned.
     */
    protected <T extends View> T getView(int id, OnClickListener listener, Object tag, ArrayList<? super T> ts){
        View view = this.findViewById(id);
        if(listener!=null){
            view.setOnClickListener(listener);
        }
        if(tag!=null){
            view.setTag(tag);
        }
        if(ts!=null){
            ts.add((T) view);
        }
        return (T) view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Claims every touch that reaches it, so taps on empty space are not passed on to the
        // parent.
        return true;
    }
    //是否由上个布局传来数据
    public void pullReturnData(HashMap<String, Object> data){
        returnData = data;
    }
    //传值给上级布局
    public HashMap<String, Object> getReturnData(){
        return returnData;
    }

    //重新监听左边的,形参是调用的上一级列表
    public void initTitle(HashMap<String, View> check){}

    public void onCreate(){}

    public void layoutreturn(){

    }

    public void onDestroy(){
    }

    public void onResult(HashMap<String, Object> data){
    }

    public void onStart(){
    }

    public void onStop(){
    }

    //启用右边的
    public void rightListern(){

    }
}
