/*
 * Empty marker interface with no members; XhcMessage in this package implements it.
 */
package com.syrora.message;

public interface IXhcMessage{

}
