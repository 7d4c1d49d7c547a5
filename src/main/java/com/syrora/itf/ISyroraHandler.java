package com.syrora.itf;

/**
 * 链接处理器接口 父接口 继承此接口的下自己的处理器
 */
public interface ISyroraHandler {

}
