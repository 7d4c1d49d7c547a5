/*
 * Writes to the Android Log at info or error level only while logger is true; the one-argument
 * forms use the tag "happy".
 */
package com.valvito.threeinone.Tool;

import android.util.Log;

/**
 * 
 * 类: LogUtil <br>
 * 描述: Log日志类 <br>
 */
public class LogUtil {
	/**
	 * Checked on every call, so setting it false silences all three methods at once.
	 */
	public static boolean logger = true;

	public static void i(String str) {
		if (logger) {
			Log.i("happy", str);
		}
	}

	public static void e(String str) {
		if (logger) {
			Log.e("happy", str);
		}
	}
	
	public static void i(String tag, String str) {
		if (logger) {
			Log.i(tag, str);
		}
	}
}
