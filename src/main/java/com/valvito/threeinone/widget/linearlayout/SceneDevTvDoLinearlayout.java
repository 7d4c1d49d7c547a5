/*
 * Scene version of DevIirTvDoLinearlayout; it changes only controlTag, which is set false once the
 * parent constructor completes.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;

import com.valvito.threeinone.widget.linearlayout.control.DevIirTvDoLinearlayout;

public class SceneDevTvDoLinearlayout extends DevIirTvDoLinearlayout {

	public SceneDevTvDoLinearlayout(Context context, ChangeCard iChange) {
		super(context, iChange);
		this.controlTag = false;
	}

}
