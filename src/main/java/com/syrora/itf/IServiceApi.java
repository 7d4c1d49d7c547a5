package com.syrora.itf;

/**
 * 服务管理器接口
 */
public interface IServiceApi {
    /**
     * Services are stored by class; init must run before any lookup.
     */
    void removeService(Class<? extends IService> key);


    IService getService(Class<? extends IService> key);


    void putService(IService value);


    void init(ISyroraHandlerCallBack callback);


    void destroy();


}
