/*
 * Puts a message on the static queue that MessageQueuePutThread drains, and returns without
 * waiting for it to be sent.
 */
package com.syrora.message;

import com.syrora.queue.MessageQueuePutThread;

public class MessageProducer{

	/***
	 * 发送消息
	 * 
	 * @param msg
	 * */
	public void sendMessage(XhcMessage msg){
		MessageQueuePutThread.producerMessage(msg);
	}
	
	
	
}
