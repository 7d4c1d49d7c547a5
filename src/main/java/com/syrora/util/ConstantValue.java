package com.syrora.util;

/**
 * 程序中内用到的常量
 */
public interface ConstantValue {

	//标志
	public int FLAG = 120104099;
}
