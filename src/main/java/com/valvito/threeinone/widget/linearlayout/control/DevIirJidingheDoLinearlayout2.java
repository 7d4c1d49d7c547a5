/*
 * Adds nothing of its own to IirDoLinearlayout: the constructor only forwards the context and
 * ChangeCard with the flag false, and inflates no layout.
 */
package com.valvito.threeinone.widget.linearlayout.control;

import android.content.Context;

import com.valvito.threeinone.widget.linearlayout.ChangeCard;

/**
 * 机顶盒
 */

public class DevIirJidingheDoLinearlayout2 extends IirDoLinearlayout {
    public DevIirJidingheDoLinearlayout2(Context context, ChangeCard iChange) {
        super(context, iChange,false);
    }
}
