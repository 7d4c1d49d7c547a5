/*
 * Callback that does nothing: every method ignores its input, so it can stand wherever a callback
 * is required, or be subclassed to override only the methods needed.
 */
package com.syrora.itf.impl;

import com.syrora.itf.ISyroraHandlerCallBack;
import com.syrora.message.XhcMessage;

/**
 * ISyroraHandlerCallBack的空实现
 */
public class SyroraMessageHandler implements ISyroraHandlerCallBack {


    @Override
    public void connect() {
    }


    @Override
    public void disconnect() {
    }


    @Override
    public void handlerMessage(XhcMessage msg) {
    }


    @Override
    public void exceptionCaught(Throwable cause) {
    }

}
