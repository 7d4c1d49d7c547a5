/*
 * Inflates activity_top_box and keeps a listener given through setListern. It has no per-key
 * handling of its own, and onStart only runs the base class's onStart.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;
import android.view.LayoutInflater;

import com.valvito.threeinone.R;

import java.util.HashMap;

/**
 * 学习机顶盒
 */
public class IirLearnKeyToJidingheLinearlayout2 extends IirLearnLinearLayout {
    private IirLearnKeyToTvLinearlayout.IirLearnKeyToTvListern listern;

    public IirLearnKeyToJidingheLinearlayout2(Context context, ChangeCard iChange, HashMap<String, Object> intentData) {
        super(context, iChange, intentData);
        this.iChange = iChange;
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.activity_top_box, this, true);
        // Unlike IirLearnKeyToJidingheLinearlayout1, initView runs here in the constructor.
        initView();
    }

    private void initView() {


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setListern(IirLearnKeyToTvLinearlayout.IirLearnKeyToTvListern listern) {
        this.listern = listern;
    }
}
