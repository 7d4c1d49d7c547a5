/*
 * Prints service-layer debug messages to standard output behind a fixed prefix.
 */
package com.syrora.service.base;

/**
 * 服务层日志
 */
public class ControllerLog {
	public static void d(String msg){
		System.out.println("ControllerLog---"+msg);
	}
}
