/*
 * Reports errors upward: err logs the exception text through ConnectLog, then passes the same
 * exception to the callback's exceptionCaught.
 */
package com.syrora.itf.impl;

import com.syrora.itf.ISyroraErrMessageHandler;
import com.syrora.itf.ISyroraHandlerCallBack;
import com.syrora.util.ConnectLog;

/**
 * 链接处理器接口 消息处理器异常处理接口
 */
public class SyroraErrMessageHandler implements ISyroraErrMessageHandler {
    /**
     * err uses this without a null check, so a non-null callback is required.
     */
    private ISyroraHandlerCallBack callback;

    public SyroraErrMessageHandler(ISyroraHandlerCallBack callback) {
        this.callback = callback;
    }

    // 异常返回处理，
    @Override
    public void err(Exception e) {
        ConnectLog.d("SyroraErrMessageHandler--err--Exception:" + e.toString());
        callback.exceptionCaught(e);
    }
}
