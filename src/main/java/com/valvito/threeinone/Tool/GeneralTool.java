package com.valvito.threeinone.Tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 类: GeneralTool <br>
 * 描述: 通用工具 <br>
 */
public class GeneralTool {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    // 中国大陆手机号
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    // 上一次允许的点击时间, -1 表示还没有
    private static long lastTouch = -1;

    /**
     * 防止暴力点击: true when at least interval ms have passed since the last allowed touch. The
     * first touch is always allowed.
     */
    public static synchronized boolean allowTouch(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastTouch != -1 && now - lastTouch < interval) {
            return false;
        }
        lastTouch = now;
        return true;
    }

    public static boolean allowTouch() {
        return allowTouch(1000);
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean checkPhone(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    /**
     * True when the system language is Chinese.
     */
    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return "zh".equals(locale.getLanguage());
    }

    /**
     * px 转 sp, rounded.
     */
    public static int px2sp(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Left-pads s with '0' to length len: ("5", 2) gives "05". Longer text is left as it is.
     */
    public static String length2String(String s, int len) {
        StringBuilder sb = new StringBuilder(s);
        while (sb.length() < len) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    /**
     * 网络状态: -1 no connection, 1 Wi-Fi, 0 any other connection (mobile data).
     */
    public static int getNetWorkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 0;
    }

    /**
     * 定位服务是否打开 (GPS or network location).
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * True when the activity className is on top. The top of the app's task is asked first; where
     * the platform tells nothing about it, the answer is whether the given activity is that class
     * and resumed.
     */
    public static boolean isForeground(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty()) {
            ComponentName top = tasks.get(0).topActivity;
            return top != null && className.equals(top.getClassName());
        }
        if (context instanceof LifecycleOwner && context.getClass().getName().equals(className)) {
            return ((LifecycleOwner) context).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        }
        return false;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideInput(Context context, Activity activity) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The upper-case first letter of a name, for lists grouped by letter: a Latin letter as it is,
     * a Chinese character by its pinyin, anything else (and an empty name) "@".
     */
    public static String getFirstLetter(String name) {
        if (name == null || name.length() == 0) {
            return "@";
        }
        char c = name.charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
            char p = Character.toUpperCase(pinyin[0].charAt(0));
            if (p >= 'A' && p <= 'Z') {
                return String.valueOf(p);
            }
        }
        return "@";
    }
}
