/*
 * A plain holder that pairs a LinearLayout with a title string, filled through the constructor or
 * the setters.
 */
package com.valvito.threeinone.widget.linearlayout;

import android.widget.LinearLayout;

public class LinearLayoutWithAttr {
	private LinearLayout ll;
	private String title;
	public LinearLayoutWithAttr(){
		
	}
	public LinearLayoutWithAttr(LinearLayout ll, String title) {
		super();
		this.ll = ll;
		this.title = title;
	}
	public LinearLayout getLl() {
		return ll;
	}
	public void setLl(LinearLayout ll) {
		this.ll = ll;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
