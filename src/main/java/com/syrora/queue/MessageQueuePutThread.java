/*
 * Sends queued messages: producerMessage appends to a static unbounded queue shared by every
 * instance, and run takes messages one at a time and routes each by its what field. A what of 1
 * goes to the HTTP handler. A what of 2 goes to the send handler if it is writable. Messages with
 * any other value are taken and dropped.
 */
package com.syrora.queue;

import com.syrora.itf.impl.SyroraSendMessageHTTPHandler;
import com.syrora.itf.impl.SyroraSendMessageHandler;
import com.syrora.message.XhcMessage;
import com.syrora.util.ConnectLog;
import com.syrora.util.SyroraException;

import java.util.concurrent.LinkedBlockingQueue;

public class MessageQueuePutThread extends Thread {
	private static LinkedBlockingQueue<XhcMessage> queue = new LinkedBlockingQueue<XhcMessage>();
	private boolean isStop = false;
	private SyroraSendMessageHandler sendHandler;
	private SyroraSendMessageHTTPHandler syroraSendMessageHTTPHandler;
	public MessageQueuePutThread(SyroraSendMessageHandler sendHandler,SyroraSendMessageHTTPHandler syroraSendMessageHTTPHandler) {
		this.sendHandler=sendHandler;
		this.syroraSendMessageHTTPHandler=syroraSendMessageHTTPHandler;
	}

	@Override
	public void run() {
		isStop = true;
		while (isStop) {
			try {
				XhcMessage msg = queue.take();
				if (msg.what == 1) {
					ConnectLog.d("MessageQueueThread isWritable :"+ msg.data);
					syroraSendMessageHTTPHandler.sendMessage(msg);
				}else if (msg.what ==2) {
					if (sendHandler.isWritable()) {
						ConnectLog.d("MessageQueueThread isWritable :"+ msg.data);
						sendHandler.sendMessage(msg);
					}else{
						// The taken message is not put back on the queue; the one-second sleep
						// spaces out the error callbacks while the link stays down.
						ConnectLog.d("sendHandler.is not Writable() :");
						sendHandler.getCallBack().exceptionCaught(new SyroraException("connect is not ok,please wait"));
						Thread.sleep(1000);
					}
				} 
			} catch (Exception e) {
				// Exceptions, including the InterruptedException raised by stopSend, are printed,
				// and the loop then checks isStop again.
				e.printStackTrace();
			}
		}
	}

	public void stopSend() {
		isStop = false;
		// The queue is static, so clearing it also drops messages that were queued for any other
		// instance.
		queue.clear();
		this.interrupt();
	}
	
	public boolean isRun() {
		return isStop;
	}

	public static void producerMessage(XhcMessage msg) {
		try {
			queue.add(msg);
		} catch (Exception e) {
			if (e instanceof IllegalStateException) {
				if (e.getMessage().equals("Queue full")) {
					queue.clear();
				}
			}
		}
	}

}
