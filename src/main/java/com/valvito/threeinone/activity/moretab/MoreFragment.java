/*
 * Builds its page in code: a centered TextView that shows the int argument intent_int_index.
 */
package com.valvito.threeinone.activity.moretab;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * MoreTab2Activity 的一页，显示自己的页序号 "intent_int_index"
 */
public class MoreFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        // With no arguments the page shows 0; with arguments but no such key, getInt also gives 0.
        textView.setText(String.valueOf(getArguments() == null ? 0 : getArguments().getInt("intent_int_index")));
        return textView;
    }
}
