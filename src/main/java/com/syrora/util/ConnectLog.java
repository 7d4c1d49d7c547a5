/*
 * Prints debug messages to standard output behind a fixed tag.
 */
package com.syrora.util;

public class ConnectLog {

	public static void d(String msg){
		System.out.println("ConnectLog----"+msg);
	}
}
