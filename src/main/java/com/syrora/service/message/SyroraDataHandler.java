/*
 * Serves as the connection callback. It logs every incoming message, connect and disconnect
 * without acting on them.
 */
package com.syrora.service.message;

import com.syrora.controller.service.impl.ServiceApi;
import com.syrora.itf.ISyroraHandlerCallBack;
import com.syrora.message.XhcMessage;
import com.syrora.service.HeatBeatService;
import com.syrora.util.ConnectLog;

public class SyroraDataHandler implements ISyroraHandlerCallBack{

	@Override
	public void handlerMessage(XhcMessage msg) {
		ConnectLog.d("-SyroraDataHandler--handlerMessage:"+msg.data);
	}

	@Override
	public void disconnect() {
		ConnectLog.d("-SyroraDataHandler--disconnect");
	}

	@Override
	public void connect() {
		ConnectLog.d("-SyroraDataHandler--connect");
	}

	@Override
	public void exceptionCaught(Throwable cause) {
		ConnectLog.d("-SyroraDataHandler--Exception:"+cause.toString());
		ServiceApi.getInstance().getService(HeatBeatService.class).stopHeatBeat();
	}

}
