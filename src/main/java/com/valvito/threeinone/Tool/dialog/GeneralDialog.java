/*
 * Dialog that shows a layout given by the caller and then calls init, so a subclass can bind views
 * once the content is set. showDialog and stopDialog only wrap show and dismiss.
 */
package com.valvito.threeinone.Tool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.valvito.threeinone.R;

public class GeneralDialog extends Dialog
{


    private int layout;

    public GeneralDialog(@NonNull Context context, int layout)
    {
        super(context, R.style.DialogAlert);
        this.layout=layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        init(this);
    }

    /**
     * Empty hook that runs after setContentView each time the dialog is created.
     */
    protected void init(Dialog dialog){
    }

    public void showDialog(){
        show();
    }
    public void stopDialog(){
        dismiss();
    }
}
