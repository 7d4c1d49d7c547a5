/*
 * Callbacks a card uses to open another card or leave the current one.
 */
package com.valvito.threeinone.widget.linearlayout;

public interface ChangeCard {

    public void changeInLayout(ILinearLayout card);

	public void changeOutLayout();

	public void changeOutLayout(int op);
}
