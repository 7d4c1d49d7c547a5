/*
 * Registry contract: init with a callback, services by class, destroy to tear down.
 */
package com.syrora.itf;

/**
 * 服务管理器接口
 */
public interface IServiceApi {
    void removeService(Class<? extends IService> key);


    <T extends IService> T getService(Class<T> key);


    void putService(IService value);


    void init(ISyroraHandlerCallBack callback);


    void destroy();


}
