package com.valvito.threeinone.Tool;

import android.app.Activity;
import android.content.Intent;

/**
 * 类: IntentUtils <br>
 * 描述: 页面跳转 <br>
 */
public class IntentUtils {

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * Opens cls and closes the calling activity.
     */
    public static void startActivityAndFinish(Activity activity, Class<?> cls) {
        startActivity(activity, cls);
        activity.finish();
    }
}
