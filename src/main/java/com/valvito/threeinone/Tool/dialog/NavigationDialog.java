/*
 * Abstract dialog that fills itself from a layout id, anchors its window to the bottom of the
 * screen with the BottomDialog_Animation window animation, and lets taps outside cancel it.
 * Subclasses bind their views in initView, which onCreate calls right after setContentView on the
 * first show.
 */
package com.valvito.threeinone.Tool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;

import com.valvito.threeinone.R;

public abstract class NavigationDialog extends Dialog
{
    private int id;
    public NavigationDialog(@NonNull Context context, int id)
    {
        super(context, R.style.BottomDialog);
        this.id=id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(id);
        initView(this);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        setCanceledOnTouchOutside(true);
    }

    protected abstract void initView(NavigationDialog dialog);


}
