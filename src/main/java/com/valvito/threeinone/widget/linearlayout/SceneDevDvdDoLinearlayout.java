/*
 * Scene version of DevIirDvdDoLinearlayout: the same screen and behavior except that controlTag is
 * false after construction.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;

import com.valvito.threeinone.widget.linearlayout.control.DevIirDvdDoLinearlayout;

public class SceneDevDvdDoLinearlayout extends DevIirDvdDoLinearlayout {

	public SceneDevDvdDoLinearlayout(Context context, ChangeCard iChange) {
		super(context, iChange);
		this.controlTag = false;
	}

}
