/*
 * Callback through which a fragment asks its host to open another fragment class with an argument
 * bundle (optionally tagged) or to pop the back stack of a given FragmentManager.
 */
package com.valvito.threeinone.fragment.Callback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public interface FragmentChangeCallback {

    /**
     * 添加一个 fragment
     *
     * @param cls 类型
     */
    void addFragmentChange(Fragment fromFragment, Class<? extends Fragment> cls, Bundle args) throws Exception;

    /**
     * Same as the three-argument form, plus a tag string for the new fragment.
     */
    void addFragmentChange(Fragment fromFragment, Class<? extends Fragment> cls, Bundle args, String tag) throws Exception;

    /**
     * pop 返回上一个  fragment.
     */
    void popFragmentChange(FragmentManager getSupportFragmentManager);
    void popFragmentChange(FragmentManager getSupportFragmentManager,String name,int f);
}
