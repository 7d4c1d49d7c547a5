package com.syrora.itf;

/**
 * 链接处理器接口 消息处理器异常处理接口 自己可以实现此接口 让底层返回消息异常
 */
public interface ISyroraErrMessageHandler extends ISyroraHandler {
    // 异常返回处理，
    void err(Exception e);

}
