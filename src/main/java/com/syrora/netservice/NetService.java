/*
 * Connects one server connection and the outgoing queue thread to handler objects that all report
 * to the callback given at construction. Calls must come in order: init builds the connection, the
 * handlers and the queue thread; create starts the queue thread and attaches the error, send and
 * receive handlers and the stored address to the connection; connectToServer then starts the
 * connection. setConnect changes the address later, and refleshTcp swaps in a fresh connection
 * with the same handlers.
 */
package com.syrora.netservice;

import com.syrora.itf.ISyroraHandlerCallBack;
import com.syrora.itf.IService;
import com.syrora.itf.impl.SyroraErrMessageHandler;
import com.syrora.itf.impl.SyroraGetMessageHandler;
import com.syrora.itf.impl.SyroraSendMessageHTTPHandler;
import com.syrora.itf.impl.SyroraSendMessageHandler;
import com.syrora.queue.MessageQueuePutThread;
import com.syrora.tcp.ServiceConnection;
import com.syrora.util.ConnectLog;
import com.syrora.util.SyroraException;

public class NetService implements IService{
	
	private ServiceConnection connect;
	private ISyroraHandlerCallBack callback=null;
	private SyroraSendMessageHandler sendHandler;
	private SyroraGetMessageHandler getHandler;
	private SyroraSendMessageHTTPHandler syroraSendMessageHTTPHandler;
	private MessageQueuePutThread queue;
	
	private SyroraErrMessageHandler errHandler;
	
	/**
	 * These defaults are used by create and refleshTcp unless setConnect has replaced them.
	 */
	private String ip = "127.0.0.1";
	private int port = 10101;
	
	public NetService(ISyroraHandlerCallBack callback) {
		this.callback=callback;
	}
	
	/**
	 * Throws if init has not run, because there is no connection to update yet; the new address is
	 * also kept for later refleshTcp calls.
	 */
	public void setConnect(String ip, int port) throws SyroraException {
		if(connect==null){
			throw new SyroraException("please init() first");
		}
		this.ip = ip;
		this.port = port;
		connect.setServerIP(this.ip).setPort(this.port);
	}
	
	@Override
	public void init() {
		try {
			connect = new ServiceConnection();
			sendHandler=new SyroraSendMessageHandler(callback);
			syroraSendMessageHTTPHandler=new SyroraSendMessageHTTPHandler(callback);
			errHandler=new SyroraErrMessageHandler(callback);
			getHandler=new SyroraGetMessageHandler(callback);
			queue=new MessageQueuePutThread(sendHandler,syroraSendMessageHTTPHandler);
		} catch(Exception e) {
			errHandler.err(e);
			ConnectLog.d("NetService--init--Exception:" + e.toString());
		}
	}
	
	/**
	 * The queue thread is a Thread, so calling create a second time throws
	 * IllegalThreadStateException; the HTTP handler is handed only to the queue, never to the
	 * connection.
	 */
	@Override
	public void create(){
		queue.start();
		try {
			connect.addHandler(errHandler).addHandler(sendHandler).addHandler(getHandler)
			.setServerIP(ip)
			.setPort(port);
		} catch(SyroraException e) {
			errHandler.err(e);
			ConnectLog.d("NetService--init--Exception:" + e.toString());
		}
	}


	/**
	 * Stops the queue thread first, which also clears any pending messages, then disconnects.
	 */
	@Override
	public void destroy() {
		queue.stopSend();
		connect.disconnect();
	}
	
	public void stopTcp(){
		connect.disconnect();
	}
	
	
	public void connectToServer(){
		connect.start();
	}
	
	public boolean isAlive() {
		return connect.isAlive();
	}
	
	/**
	 * Disconnects the current connection, builds a new one with the same three handlers and the
	 * stored address, and starts it straight away.
	 */
	public void refleshTcp() throws SyroraException{
		stopTcp();
		if (connect != null) {
			connect = null;
		}
		connect = new ServiceConnection();
		try {
			connect.addHandler(errHandler).addHandler(sendHandler).addHandler(getHandler)
					.setServerIP(ip)
					.setPort(port);
		} catch (SyroraException e) {
			errHandler.err(e);
			ConnectLog.d("NetService--init--Exception:" + e.toString());
		}
		connectToServer();
	}
	
}
