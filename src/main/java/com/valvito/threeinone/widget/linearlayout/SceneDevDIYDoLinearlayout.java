/*
 * Scene version of DevIirDIYDoLinearlayout; controlTag is set false only after the parent
 * constructor, which sees the earlier value.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;

import com.valvito.threeinone.widget.linearlayout.control.DevIirDIYDoLinearlayout;

public class SceneDevDIYDoLinearlayout extends DevIirDIYDoLinearlayout{

	public SceneDevDIYDoLinearlayout(Context context, ChangeCard iChange) {
		super(context, iChange);
		this.controlTag=false;
	}
}
