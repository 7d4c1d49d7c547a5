/*
 * Vibrates the device once for a given time, with the VibrationEffect API on newer platforms and
 * the older call otherwise.
 */
package com.valvito.threeinone.Tool;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * 类: VibrateTool <br>
 * 描述: 按键震动 <br>
 */
public class VibrateTool {

    /**
     * Vibrates once for milliseconds ms.
     */
    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect exists from API level 26; earlier levels only have vibrate(long).
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milliseconds);
        }
    }
}
