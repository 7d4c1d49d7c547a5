/*
 * Single-method callback that hands a home id to whatever object implements it.
 */
package com.valvito.threeinone.fragment.Callback;

public interface ChangeHome {
    void changeHomeInfo(int homeId);
}
