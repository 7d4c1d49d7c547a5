/*
 * Sends an XhcMessage; the implementation shown posts it over HTTP.
 */
package com.syrora.itf;

import com.syrora.message.XhcMessage;

/**
 * 链接处理器接口 发送消息接口 自己可以实现此接口 向底层发送消息
 */
public interface ISyroraSendMessageHTTPHandler extends ISyroraHandler {
    void sendMessage(XhcMessage message);
}
