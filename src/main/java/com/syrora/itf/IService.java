/*
 * Service lifecycle: init when built, create after all are registered, destroy at shutdown.
 */
package com.syrora.itf;

/**
 * 服务管理器接口
 */
public interface IService {
    void init();

    void create();

    void destroy();

}
