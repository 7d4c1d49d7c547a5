/*
 * Scene version of DevIirIptvDoLinearlayout, identical apart from controlTag being set false at
 * the end of construction.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;

import com.valvito.threeinone.widget.linearlayout.control.DevIirIptvDoLinearlayout;

public class SceneDevIptvDoLinearlayout extends DevIirIptvDoLinearlayout {

	public SceneDevIptvDoLinearlayout(Context context, ChangeCard iChange) {
		super(context, iChange);
		this.controlTag = false;
	}

}
