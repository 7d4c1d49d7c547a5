/*
 * Writes outgoing XhcMessages to a Netty channel given through setChannel; isWritable reports
 * whether that channel exists and can take writes.
 */
package com.syrora.itf.impl;

import com.syrora.itf.ISyroraHandlerCallBack;
import com.syrora.itf.ISyroraSendMessageHandler;
import com.syrora.message.XhcMessage;

import io.netty.channel.Channel;

/**
 * 链接处理器接口 发送消息接口
 */
public class SyroraSendMessageHandler implements ISyroraSendMessageHandler {

    private ISyroraHandlerCallBack callback;

    /**
     * Null until setChannel is called, and sendMessage uses it without a check.
     */
    private Channel channel;


    public SyroraSendMessageHandler(ISyroraHandlerCallBack callback) {
        this.callback = callback;
    }


    @Override
    public void sendMessage(XhcMessage message) {
        System.out.println("----------------------------send =" + message.data);
        // write only queues the message in the channel; the flush after it sends it.
        channel.write(message);
        channel.flush();
    }


    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public boolean isWritable() {
        // False when no channel is set yet, so callers can check this before sendMessage.
        return channel != null && channel.isWritable();
    }

    public ISyroraHandlerCallBack getCallBack() {
        return callback;
    }

}
