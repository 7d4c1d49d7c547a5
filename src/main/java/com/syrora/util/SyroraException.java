/*
 * Checked exception that carries only a message.
 */
package com.syrora.util;

public class SyroraException extends Exception{

	private static final long serialVersionUID = 1L;

	public SyroraException(String message) {
		super(message);
	}
	

}
