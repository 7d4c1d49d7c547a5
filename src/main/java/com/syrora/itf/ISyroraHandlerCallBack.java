/*
 * Callbacks for connecting, disconnecting, each received message, and caught errors.
 */
package com.syrora.itf;

import com.syrora.message.XhcMessage;

/**
 * 底层返回消息的回调接口
 */
public interface ISyroraHandlerCallBack {
    void connect();


    void disconnect();


    void handlerMessage(XhcMessage msg);


    void exceptionCaught(Throwable cause);

}
