/*
 * Scene version of DevIirAclDoLinearlayout: the same screen, with controlTag set false after the
 * parent constructor finishes.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;

import com.valvito.threeinone.widget.linearlayout.control.DevIirAclDoLinearlayout;

public class SceneDevAclDoLinearlayout extends DevIirAclDoLinearlayout {

	public SceneDevAclDoLinearlayout(Context context, ChangeCard iChange) {
		super(context, iChange);
		this.controlTag = false;
	}
}
