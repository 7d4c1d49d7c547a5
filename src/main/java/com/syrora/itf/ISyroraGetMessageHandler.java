/*
 * Handler that receives each incoming XhcMessage through receverMessage.
 */
package com.syrora.itf;

import com.syrora.message.XhcMessage;

/**
 * 链接处理器接口 消息处理接口 自己可以实现此接口 接受底层返回的消息
 */
public interface ISyroraGetMessageHandler extends ISyroraHandler {
    void receverMessage(XhcMessage message);
}
