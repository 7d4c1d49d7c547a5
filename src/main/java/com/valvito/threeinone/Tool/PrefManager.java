/*
 * Reads and writes single typed values in one SharedPreferences file. Each setter opens its own
 * editor and calls commit, which writes synchronously, so the calling thread waits until the value
 * is saved. Getters return defValue when the key is absent.
 */
package com.valvito.threeinone.Tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvito.threeinone.config.SyroraApplication;

/** 偏好设置管理的工具类，方便设置和获取键值对*/
public class PrefManager {


	/**
	 * All values share the private file "valvito"; SyroraApplication.getInstance() must be set,
	 * so this cannot be used before the application is created.
	 */
	public static SharedPreferences getSharedPreferences() {
		return SyroraApplication.getInstance()
				.getSharedPreferences("valvito", Context.MODE_PRIVATE);
	}

	/**
	 * The editor is returned without being committed; the caller must call commit or apply, or its
	 * changes are lost.
	 */
	public static SharedPreferences.Editor getSharedPreferencesEditor() {
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		return editor;
	}

	public static int getPrefInt(String key, int defValue) {
		// If the key holds a value of another type, getInt throws ClassCastException; the other
		// typed getters behave the same way.
		return getSharedPreferences().getInt(key, defValue);
	}

	public static void setPrefInt(String key, int value) {
		// commit returns whether the write succeeded, and that result is ignored here.
		getSharedPreferences().edit().putInt(key, value).commit();
	}

	public static String getPrefString(String key, String defValue) {
		return getSharedPreferences().getString(key, defValue);
	}

	public static void setPrefString(String key, String value) {
		getSharedPreferences().edit().putString(key, value).commit();
	}

	public static boolean getPrefBoolean(String key, boolean defValue) {
		return getSharedPreferences().getBoolean(key, defValue);
	}

	public static void setPrefBoolean(String key, boolean value) {
		getSharedPreferences().edit().putBoolean(key, value).commit();
	}

	public static float getPrefFloat(String key, float defValue) {
		return getSharedPreferences().getFloat(key, defValue);
	}

	public static void setPrefFloat(String key, float value) {
		getSharedPreferences().edit().putFloat(key, value).commit();
	}

	public static long getPrefLong(String key, long defValue) {
		return getSharedPreferences().getLong(key, defValue);
	}
	public static void setPrefLong(String key, long value) {
		getSharedPreferences().edit().putLong(key, value).commit();
	}


	/**
	 * Returns true for a stored key of any type.
	 */
	public static boolean containKey(String key){
		return getSharedPreferences().contains(key);
	}

}
