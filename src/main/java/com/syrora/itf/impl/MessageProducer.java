/*
 * Stateless producer that passes every message to the static
 * MessageQueuePutThread.producerMessage, so every producer instance uses that same entry point.
 */
package com.syrora.itf.impl;

import com.syrora.itf.IMessageProducer;
import com.syrora.message.XhcMessage;
import com.syrora.queue.MessageQueuePutThread;

public class MessageProducer implements IMessageProducer {

    @Override
    public void sendMessage(XhcMessage message) {
        MessageQueuePutThread.producerMessage(message);
    }

}
