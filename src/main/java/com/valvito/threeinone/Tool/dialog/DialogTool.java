/*
 * Keeps at most one yes/no AlertDialog on screen through a shared static reference, so a new
 * request closes the one already showing. Both buttons go to the same listener, which tells them
 * apart by the which argument, BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.valvito.threeinone.Tool.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.valvito.threeinone.R;
import com.valvito.threeinone.config.SyroraApplication;

public class DialogTool
{
    private static AlertDialog dialog;

    public static void showDialog(Context context, DialogInterface.OnClickListener listener)
    {
               showDialog(context,listener,"are you sure?");
    }
    public static void showDialog(Context context, DialogInterface.OnClickListener listener,String message)
    {
        if (dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(SyroraApplication.getStringResources(R.string.word_with_sure), listener)
                .setNegativeButton(SyroraApplication.getStringResources(R.string.word_no), listener)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // The dismiss listener of a replaced dialog runs after the field already
                        // holds its successor, so the field is cleared only when it still refers
                        // to the dialog being dismissed.
                        if (dialog == d) {
                            dialog = null;
                        }
                    }
                })
                .create();
        dialog.show();

    }
}
