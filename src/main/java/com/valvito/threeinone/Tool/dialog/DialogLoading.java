/*
 * Modal loading dialog with a spinning image and an optional caption that closes itself a set time
 * after showDialog. The caption must be passed to setInitTv before the first show, because
 * onCreate reads it only once; setLoadingTv changes it afterwards. stopDialog serves both the
 * timer and outside callers, and it cancels any pending timer.
 */
package com.valvito.threeinone.Tool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvito.threeinone.R;

public class DialogLoading extends Dialog
{

    private Context context;
    private ImageView loading;
    private TextView loading_tv;
    /**
     * Milliseconds from showDialog until the automatic stop.
     */
    private long delay;
    private Handler handler = new Handler();

    private Runnable run = new Runnable()
    {
        @Override
        public void run()
        {
            stopDialog();
        }
    };
    private String value;


    public DialogLoading(@NonNull Context context,int delayTime)
    {
        super(context, R.style.DialogAlert1);
        this.context = context;
        this.delay = delayTime;
    }

    public void setInitTv(String value)
    {
        this.value = value;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_dialog);
        loading = findViewById(R.id.loading_ig);
        loading_tv = findViewById(R.id.loading_tv);
        // Without a caption the text view keeps the visibility set in the layout.
        if (value!=null){
            loading_tv.setVisibility(View.VISIBLE);
            loading_tv.setText(value);
        }
        setCanceledOnTouchOutside(false);
    }

    /**
     * Works only once the dialog has been shown, because loading_tv is bound in onCreate.
     */
    public void setLoadingTv(String str){
        loading_tv.setText(str);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // onStart runs on every show, so the spin restarts each time the dialog appears.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading);
        loading.startAnimation(animation);
    }

    public void showDialog(){
        show();
        handler.postDelayed(run, delay);
    }
    public void stopDialog(){
        if (context instanceof Activity){
            Activity activity= (Activity) context;
            // When the owning Activity is finishing or destroyed, nothing is touched.
            if (activity.isDestroyed()||activity.isFinishing()){
                return;
            }
        }
        // Cancelling the timer stops a manual stop from being followed by a second, delayed stop
        // that could close a later showing.
        handler.removeCallbacks(run);
        if (isShowing()){
            dismiss();
        }
    }
}
