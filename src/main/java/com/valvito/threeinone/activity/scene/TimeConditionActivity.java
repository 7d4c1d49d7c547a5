/*
 * Lets the user pick a time of day and a repeat cycle for a scene condition, then returns the
 * choice to the calling screen with result code 1000. initView fills an hour wheel with 24 labels
 * and a minute wheel with 60; initEvent uses those wheels, so it needs initView to have run first.
 * When an existing condition arrives under "condition_data", initEvent sets the wheels from its
 * stored seconds and shows its cycle bitmask as text. onClick turns the centred labels back into
 * seconds and either updates that condition or returns the raw time and cycle as separate extras.
 */
package com.valvito.threeinone.activity.scene;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.service.UserService;
import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.DialogUtil;
import com.valvito.threeinone.Tool.DisplayUtil;
import com.valvito.threeinone.Tool.LogUtil;
import com.valvito.threeinone.activity.BaseActivity;
import com.valvito.threeinone.info.DataLook;
import com.valvito.threeinone.model.ReqSceneInfoModel;
import com.valvito.threeinone.widget.wheel.WheelView;

public class TimeConditionActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_cycle;
    private WheelView pickerHour;
    private WheelView pickerMin;
    private TextView layout_title;
    private DataLook iLook;
    private TextView btn_delete;
    protected UserService service;
    /**
     * Non-null only when an existing condition was passed in; onClick uses it to decide which
     * result extras to write.
     */
    private ReqSceneInfoModel.ConditionData conditionData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        service = ServiceApi.getInstance().getService(UserService.class);

    }

    @Override
    protected void initLayout() {
        layoutId = R.layout.activity_setting_condition;
    }

    @Override
    protected void initView() {
        LinearLayout layout_left_ll = getView(R.id.layout_left_ll, this);
        getView(R.id.layout_right_ll, this);
        btn_delete = getView(R.id.btn_delete, this);
        getView(R.id.rl_cycle, this);
        layout_title = getView(R.id.layout_title);
        ImageView layout_right_add = getView(R.id.layout_right_add);
        TextView layout_keep = getView(R.id.layout_keep);
        layout_right_add.setVisibility(View.GONE);
        layout_keep.setVisibility(View.VISIBLE);
        layout_left_ll.setVisibility(View.VISIBLE);
        btn_delete = getView(R.id.btn_delete, this);
        tv_cycle = getView(R.id.tv_cycle);
        pickerHour = getView(R.id.wheel_hour);
        pickerMin = getView(R.id.wheel_min);
        // Gives hour labels "00" to "23" and minute labels "00" to "59", each followed by the
        // localized unit text.
        setWheel(pickerHour, getString(R.string.text_hour), 24);
        setWheel(pickerMin, getString(R.string.text_min), 60);
    }


    /**
     * Adds m labels zero-padded to two digits, so the first two characters are always the number;
     * onClick depends on this when it parses substring(0, 2). For example, i = 7 gives "07" + add.
     * Each wheel starts centred on index 12 unless initEvent moves it.
     */
    private void setWheel(WheelView picker, String add, int m) {
        for (int i = 0; i < m; i++) {
            if (i < 10) {
                picker.addData("0" + i + add);
            } else {
                picker.addData(i + add);
            }
        }
        picker.setCircle(true);  //设置是否循环
        picker.setRate(120);
        picker.setCenterItem(12);
    }

    @Override
    protected void initEvent() {
        layout_title.setText(getString(R.string.title_condition_scene_text1));
        Intent intent = getIntent();
        if (intent != null && intent.getSerializableExtra("condition_data") != null) {
            btn_delete.setVisibility(View.VISIBLE);
            conditionData = (ReqSceneInfoModel.ConditionData) intent.getSerializableExtra("condition_data");
            // The stored time is in seconds since midnight: 27000 gives hh = 27000 / 3600 = 7 and
            // mm = (27000 % 3600) / 60 = 1800 / 60 = 30. These values are used directly as wheel
            // indexes.
            int tt = conditionData.getConditionContent().getMaxTime();
            int hh = tt / 3600;
            int mm = tt % 3600 / 60;
            pickerHour.setCenterItem(hh);
            pickerMin.setCenterItem(mm);
            // The cycle int becomes a base-2 string, for example 5 gives "101", and DisplayUtil
            // turns it into the text shown in the row.
            String cycle = Integer.toBinaryString(conditionData.getConditionContent().getCycle());
            cycle = DisplayUtil.binaryDate(this, cycle);
            tv_cycle.setText(cycle);
        } else {
            btn_delete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_left_ll:
                finish();
                break;
            case R.id.layout_right_ll:
                Intent intent = new Intent();
                String cycle = tv_cycle.getText().toString();
                String hh = (String) pickerHour.getCenterItem();
                String mm = (String) pickerMin.getCenterItem();
                // Labels "07…" and "30…" give 7 * 3600 + 30 * 60 = 27000 seconds, the same unit
                // initEvent reads.
                int ti = Integer.parseInt(hh.substring(0, 2)) * 3600 + Integer.parseInt(mm.substring(0, 2)) * 60;
                if (conditionData != null) {
                    ReqSceneInfoModel.ConditionData.ConditionContent condition = conditionData.getConditionContent();
                    condition.setMaxTime(ti);
                    // Min and max are both set to the same second, so the condition is a single
                    // moment rather than a range.
                    condition.setMinTime(ti);
                    // The displayed cycle text goes back through DisplayUtil to a binary string,
                    // then Integer.parseInt with radix 2 turns it into the stored int; this
                    // reverses initEvent.
                    condition.setCycle(Integer.parseInt(DisplayUtil.binaryNumber(context, cycle), 2));
                    conditionData.setConditionContent(condition);
                    intent.putExtra("time_condition_min", conditionData);
                } else {
                    // For a new condition, only the seconds and the binary cycle string are
                    // returned, and the caller builds the condition from them.
                    intent.putExtra("time_condition_time", ti);
                    intent.putExtra("time_condition_cycle", DisplayUtil.binaryNumber(context, cycle));
                    LogUtil.i("----------------link  t j     ti= " + ti + "--------------------------ti2 = " + DisplayUtil.binaryNumber(context, cycle));
                }
                // Save and delete both use result code 1000; the caller can tell them apart only
                // by whether the result intent is null.
                setResult(1000, intent);
                finish();
                break;
            case R.id.rl_cycle:
                String cc = tv_cycle.getText().toString();
                DialogUtil.executeCycleDialog(this, cc, tv_cycle);
                break;
            case R.id.btn_delete:
                setResult(1000, null);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
