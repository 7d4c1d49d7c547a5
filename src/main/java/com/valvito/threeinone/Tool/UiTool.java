/*
 * Declares an empty public class with no fields or methods.
 */
package com.valvito.threeinone.Tool;

public class UiTool {

}
