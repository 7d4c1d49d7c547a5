package com.syrora.itf;

/**
 * 消息包接口
 */
public interface ISyroraData {

}
