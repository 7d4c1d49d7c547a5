/*
 * Lets the user pick a delay in hours, minutes and seconds on three wheels and reports it as a
 * total number of seconds. The starting value comes from the delay entry of intentData and is
 * split across the wheels. Pressing the confirm view adds the wheels back together, hands the
 * total to the DelayOk callback when one is set, and then asks the ChangeCard to switch layout.
 */
package com.valvito.threeinone.widget.linearlayout.control;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvito.threeinone.R;
import com.valvito.threeinone.Tool.GeneralTool;
import com.valvito.threeinone.config.SyroraApplication;
import com.valvito.threeinone.widget.linearlayout.ChangeCard;
import com.valvito.threeinone.widget.linearlayout.ILinearLayout;
import com.valvito.threeinone.widget.wheel.WheelView;

import java.util.HashMap;

public class EspDoInfoLinearlayout extends ILinearLayout implements View.OnClickListener {
  private TextView add_iir_ok; //确定按钮
  private WheelView wheel1, wheel2, wheel3; //延时时间轴
  private int delay;
  private  DelayOk iDelayOk;


  public EspDoInfoLinearlayout(Context context, ChangeCard iChange,
      HashMap<String, Object> intentData) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.esp_do_linearlayout, this, true);
    this.iChange = iChange;
    this.intentData = intentData;
    initView();
    initEvent();
    initData();
  }

  //初始化视图对象
  private void initView() {
    add_iir_ok = getView(R.id.add_iir_ok, this);
    wheel1 = getView(R.id.wheel1);
    wheel2 = getView(R.id.wheel2);
    wheel3 = getView(R.id.wheel3);
    initWheel(wheel1, wheel2, wheel3);
  }

  //初始化轮子
  private void initWheel(WheelView... wheel) {
    for (int i = 0; i < wheel.length; i++) {
      // The first wheel holds 0 to 23 and the others 0 to 59, each formatted by length2String;
      // onClick parses these items back with Integer.parseInt.
      if (i == 0) for (int j = 0; j <= 23; j++) wheel[0].addData(
          GeneralTool.length2String(String.valueOf(j), 2));
      else for (int j = 0; j <= 59; j++) wheel[i].addData(
          GeneralTool.length2String(String.valueOf(j), 2));
      //设置字号
      wheel[i].setTextSize(GeneralTool.px2sp(context, SyroraApplication.getDimen(R.dimen.ft_word)));
      //设置线颜色
      wheel[i].setLineColor(ContextCompat.getColor(SyroraApplication.getInstance(), R.color.transparency));
    }
  }

  //初始化数据
  private void initData() {
    // Without a delay entry the field stays 0, so all wheels start at 0.
    if(intentData.containsKey("delay")){
      delay = (int) intentData.get("delay");
    }
    // Splits seconds into hours, minutes and seconds: 3725 gives 1, 2 and 5.
    this.wheel1.setCenterItem(GeneralTool.length2String(String.valueOf(delay/3600), 2));
    this.wheel2.setCenterItem(GeneralTool.length2String(String.valueOf(delay%3600/60), 2));
    this.wheel3.setCenterItem(GeneralTool.length2String(String.valueOf(delay%3600%60), 2));
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.add_iir_ok:
        if(iDelayOk!=null){
          // Inverse of initData: hours 1, minutes 2 and seconds 5 give 3725.
          int centerItem = Integer.parseInt(this.wheel1.getCenterItem().toString())*60*60+
          Integer.parseInt(this.wheel2.getCenterItem().toString())*60+
          Integer.parseInt(this.wheel3.getCenterItem().toString());
          iDelayOk.appoint(centerItem);
        }
        // Runs even when no callback has been set.
        iChange.changeOutLayout();
        break;
    }
  }

  public void setDelayOkTheListen(DelayOk iDelayOk) {
    this.iDelayOk = iDelayOk;
  }

  //初始化事件
  private void initEvent() {
  }

  /**
   * Receives the chosen delay in seconds.
   */
  public  interface  DelayOk{
     void appoint(int delayTime);
  }
}
