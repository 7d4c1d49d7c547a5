/*
 * Contract for letter-indexed list items: getNa gives the text shown, and getLetter gives the sort
 * and index key.
 */
package com.valvito.threeinone.widget.linearlayout;

public interface OrderLetterCall {

	public String getNa();

	public String getLetter();
}
