/*
 * Holds a static queue shared by the whole process and a consumer thread whose run loop blocks on
 * take. The loop keeps going until stopGet clears the flag and interrupts the thread.
 */
package com.syrora.queue;

import com.syrora.message.XhcMessage;

import java.util.concurrent.LinkedBlockingQueue;

public class MessageQueueGetThread extends Thread{
	private static LinkedBlockingQueue<XhcMessage> queue = new LinkedBlockingQueue<XhcMessage>();
	private boolean isStop = false;
	
	
	public static void producerMessage(XhcMessage msg){
		try {
			queue.add(msg);
		} catch (Exception e) {
			if(e instanceof IllegalStateException){
				if(e.getMessage().equals("Queue full")){
					queue.clear();
				}
			}
		}
	}
	
	
	
	/***
	 * 
	 * 收到信息后回调
	 * 
	 * */
	public static void setMessageCallBack(){
		
	}
	
	@Override
	public void run() {
		isStop = true;
		while (isStop) {
			try {
				XhcMessage msg = queue.take();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stopGet() {
		isStop = false;
		queue.clear();
		// The interrupt wakes a thread blocked in take; run catches the resulting exception, sees
		// the cleared flag and exits.
		this.interrupt();
	}
}
