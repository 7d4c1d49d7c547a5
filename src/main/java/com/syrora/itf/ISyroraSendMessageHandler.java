package com.syrora.itf;

import com.syrora.message.XhcMessage;

/**
 * 链接处理器接口 发送消息接口 自己可以实现此接口 向底层发送消息
 */
public interface ISyroraSendMessageHandler extends ISyroraHandler {
    /**
     * Writes one message to the connection instead of over HTTP.
     */
    void sendMessage(XhcMessage message);

}
