/*
 * Scene version of DevIirJidingheDoLinearlayout: the same screen, with controlTag switched to
 * false right after the parent constructor returns.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.content.Context;

import com.valvito.threeinone.widget.linearlayout.control.DevIirJidingheDoLinearlayout;

public class SceneDevJidingheDoLinearlayout extends DevIirJidingheDoLinearlayout{

	public SceneDevJidingheDoLinearlayout(Context context, ChangeCard iChange) {
		super(context, iChange);
		this.controlTag=false;
		
	}

}
