/*
 * Reports whether ConnectivityManager has an active network that is connected; having no active
 * network counts as not connected.
 */
package com.valvito.threeinone.Tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 类: NetUtil <br>
 * 描述: 网络判断 <br>
 */
public class NetUtil {

    public static boolean isNetWorkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
