/*
 * Shows text in a custom toast layout at the bottom of the screen, 150 pixels up, one toast at a
 * time. Each show method inflates a new view, cancels and forgets the current toast through
 * hideToast, then builds a new Toast and shows it. Each also posts hideRunnable on the shared
 * Handler to cancel it after a delay: 1500 ms for showShort, 3000 ms for showLong, 2000 ms for
 * show without a time, or the caller's time. Because pending hide callbacks are removed before
 * each post, only the newest toast's timer is left.
 */
package com.valvito.threeinone.Tool;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvito.threeinone.R;

/**
 * 吐司工具类，可以重复显示
 */
public class ToastUtil {

    /**
     * The single toast shared by all show methods; null when nothing is showing.
     */
    private static Toast toast;
    /**
     * new Handler() binds to the Looper of the thread that loads this class, and throws if that
     * thread has none, so the class must first be used on a thread with a Looper.
     */
    private static Handler mHandler = new Handler();

    private static Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            // The null check lets a late timer run harmlessly after hideToast has already cleared
            // the toast.
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        }
    };

    /**
     * Like the other show methods, this calls hideToast first, so the new view is always attached.
     */
    public static void showShort(Context context, CharSequence text) {
        hideToast();
        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.toast_view, null);
        TextView tv = v.findViewById(R.id.tv_toast_content);
        tv.setText(text);
        // Removing the earlier timer stops it from cancelling this new toast too soon.
        mHandler.removeCallbacks(hideRunnable);
        // hideToast has just set toast to null, so this block always runs and builds a new Toast.
        if (toast == null) {
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            // The y offset of 150 is in pixels, measured up from the bottom edge.
            toast.setGravity(Gravity.BOTTOM,0,150);
            toast.setView(v);
        }
        // Cancels the toast 1500 ms after it is shown, even though its duration is LENGTH_SHORT.
        mHandler.postDelayed(hideRunnable,1500);
        toast.show();
    }

    public static void showShort(Context context, int text) {
        hideToast();
        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.toast_view, null);
        TextView tv = v.findViewById(R.id.tv_toast_content);
        // The int is a string resource id; an unknown id throws Resources.NotFoundException.
        tv.setText(text);
        mHandler.removeCallbacks(hideRunnable);
        if (toast == null) {
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM,0,150);
            toast.setView(v);
        }
        mHandler.postDelayed(hideRunnable,1500);
        toast.show();
    }

    public static void showLong(Context context, CharSequence text) {
        hideToast();
        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.toast_view, null);
        TextView tv = v.findViewById(R.id.tv_toast_content);
        tv.setText(text);
        mHandler.removeCallbacks(hideRunnable);
        if (toast == null) {
            toast = new Toast(context);
            // Shown with LENGTH_LONG and cancelled by the timer after 3000 ms.
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM,0,150);
            toast.setView(v);
        }
        mHandler.postDelayed(hideRunnable,3000);
        toast.show();
    }

    public static void showLong(Context context, int text) {
        hideToast();
        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.toast_view, null);
        TextView tv = v.findViewById(R.id.tv_toast_content);
        tv.setText(text);
        mHandler.removeCallbacks(hideRunnable);
        if (toast == null) {
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM,0,150);
            toast.setView(v);
        }
        mHandler.postDelayed(hideRunnable,3000);
        toast.show();
    }


    /**
     * 显示指定时间
     * @param time 毫秒
     */
    public static void show(Context context,CharSequence text,int time){

        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.toast_view, null);
        TextView tv = v.findViewById(R.id.tv_toast_content);
        tv.setText(text);

        // Here hideToast runs after inflating rather than before. The result is the same, because
        // the view is new either way.
        hideToast();
        mHandler.removeCallbacks(hideRunnable);
        if (toast == null) {
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM,0,150);
            toast.setView(v);
        }
        // A time of 0 or less makes the hide run as soon as the Handler gets to it, right after
        // show, so the toast is cancelled almost at once.
        mHandler.postDelayed(hideRunnable,time);
        toast.show();
    }


    public static void show(Context context,int text,int time){

        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.toast_view, null);
        TextView tv = v.findViewById(R.id.tv_toast_content);
        tv.setText(text);

        hideToast();
        mHandler.removeCallbacks(hideRunnable);
        if (toast == null) {
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM,0,150);
            toast.setView(v);
        }
        mHandler.postDelayed(hideRunnable,time);
        toast.show();
    }

    public static void show(Context context,CharSequence text) {
        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.toast_view, null);
        TextView tv = v.findViewById(R.id.tv_toast_content);
        // Null text is shown as an empty string.
        if (text!=null)
        {tv.setText(text);}else {
            tv.setText("");
        }
        hideToast();
        mHandler.removeCallbacks(hideRunnable);
        if (toast == null) {
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM,0,150);
            toast.setView(v);
        }
        // Cancelled after 2000 ms, the default for both show overloads that take no time.
        mHandler.postDelayed(hideRunnable,2000);
        toast.show();
    }

    public static void show(Context context,int text) {
        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.toast_view, null);
        TextView tv = v.findViewById(R.id.tv_toast_content);
        tv.setText(text);
        hideToast();
        mHandler.removeCallbacks(hideRunnable);
        if (toast == null) {
            toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM,0,150);
            toast.setView(v);
        }
        mHandler.postDelayed(hideRunnable,2000);
        toast.show();
    }

    /**
     * 立即隐藏toast
     */
    public static void hideToast(){
        // Any pending hideRunnable is left in place; when it fires it finds toast null, or the
        // next show call removes it first.
        if (toast!=null){
            toast.cancel();
            toast= null;
        }

    }
}
