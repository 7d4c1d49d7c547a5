/*
 * Sends heartbeats on a timer. startHeatBeat builds one command 9500 JSON body and schedules a
 * Timer that sends it 10 seconds later and then every 60 seconds, with an empty URL and the value
 * 2 as the last send argument. stopHeatBeat cancels that timer.
 */
package com.syrora.service;

import com.syrora.itf.AService;
import com.syrora.service.base.BaseValue;
import com.syrora.service.base.ControllerLog;
import com.syrora.util.ConnectLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备心跳信息
 */
public class HeatBeatService extends AService {

	@Override
	public void init() {
		ControllerLog.d(getClass().getSimpleName()+"---------init");
	}

	@Override
	public void create() {
		ControllerLog.d(getClass().getSimpleName()+"---------create");
	}

	@Override
	public void destroy() {
		ControllerLog.d(getClass().getSimpleName()+"---------destroy");
	}
	
	private Timer timer;
	/**
	 * 发送心跳信息
	 */
	public void startHeatBeat(final String uName,int uRegType)throws JSONException{
		// The body is built once and reused, so every beat carries the same name and reg type
		// until startHeatBeat is called again.
		final JSONObject jobj = new JSONObject();
		jobj.put("modeID", BaseValue.MODE.HeatBeat);
		jobj.put("cmd", 9500);
		jobj.put("uName", uName);
		jobj.put("uRegType", uRegType);
		jobj.put("version", 1);
		// Cancelling the previous timer stops a repeated start from running two heartbeat
		// schedules at once.
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				try {
					send(jobj.toString(), "", 9500, BaseValue.MODE.HeatBeat,2);
					ConnectLog.d(uName+" send time:"+System.currentTimeMillis()/1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}, 10*1000, 60*1000);
	}
	
	/**
	 * Safe to call when no timer is running.
	 */
	public void stopHeatBeat(){
		if(timer!=null){
			ConnectLog.d("HeatBeat is cancel ");
			timer.cancel();
		}
		timer=null;
	}

}
