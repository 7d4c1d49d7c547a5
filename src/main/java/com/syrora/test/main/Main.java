/*
 * Entry point whose main method is empty, so running it does nothing.
 */
package com.syrora.test.main;

import org.json.JSONException;

public class Main {
	public static void main(String[] args) throws InterruptedException, JSONException {
	}
}
