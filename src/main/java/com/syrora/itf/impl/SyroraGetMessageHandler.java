/*
 * Passes each received message on to the callback's handlerMessage and exposes that callback
 * through getCallBack.
 */
package com.syrora.itf.impl;

import com.syrora.itf.ISyroraGetMessageHandler;
import com.syrora.itf.ISyroraHandlerCallBack;
import com.syrora.message.XhcMessage;

/**
 * 链接处理器接口 返回消息处理器
 */
public class SyroraGetMessageHandler implements ISyroraGetMessageHandler {
    private ISyroraHandlerCallBack callback = null;

    public SyroraGetMessageHandler(ISyroraHandlerCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void receverMessage(XhcMessage message) {
        // With a null callback, receiving does nothing and the message is dropped.
        if (callback != null)
            callback.handlerMessage(message);
    }

    /**
     * Returns the same callback given to the constructor, which may be null.
     */
    public ISyroraHandlerCallBack getCallBack() {
        return callback;
    }
}
