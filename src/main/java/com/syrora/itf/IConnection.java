package com.syrora.itf;

import com.syrora.util.SyroraException;

/**
 * 链接管理器接口
 */
public interface IConnection {
    // 发送链接服务器Server请求链接
    IConnection connect() throws Exception;

    // 断开服务器的链接
    IConnection disconnect();

    // 设置链接的ip地址
    IConnection setServerIP(String host) throws SyroraException;

    // 设置链接的端口
    IConnection setPort(int port);

    // 添加链接的Handler
    IConnection addHandler(ISyroraHandler handler);
}
