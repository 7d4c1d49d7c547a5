/*
 * Scene version of DevIirAudDoLinearlayout, reusing its screen but clearing controlTag once the
 * parent constructor has run.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;

import com.valvito.threeinone.widget.linearlayout.control.DevIirAudDoLinearlayout;

public class SceneDevAudDoLinearlayout extends DevIirAudDoLinearlayout{

	public SceneDevAudDoLinearlayout(Context context, ChangeCard iChange) {
		super(context, iChange);
		this.controlTag=false;
	}
}
