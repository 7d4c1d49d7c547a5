/*
 * Holds no state; its only member is a no-argument constructor.
 */
package com.syrora.util;

public class SyroraHandler{
	
	/** 构造器*/
	public SyroraHandler() {
	}
}
