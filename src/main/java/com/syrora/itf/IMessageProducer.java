package com.syrora.itf;

import com.syrora.message.XhcMessage;

/**
 * 消息生产者
 */
public interface IMessageProducer {
    // 向消息队列添加一个消息
	void sendMessage(XhcMessage message);
}
