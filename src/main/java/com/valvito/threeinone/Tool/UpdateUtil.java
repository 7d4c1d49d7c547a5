/*
 * Drives the static update agent and reads this app's own version from the package manager. Each
 * update method sets options and a listener on XiaomiUpdateAgent before calling update. The
 * version getters query the installed package by its own name and return a default when the lookup
 * fails.
 */
package com.valvito.threeinone.Tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.xiaomi.market.sdk.UpdateResponse;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.market.sdk.XiaomiUpdateListener;

public class UpdateUtil {
    public static  void updateVersion(Context context){
        XiaomiUpdateAgent.setUpdateAutoPopup(false);
        XiaomiUpdateAgent.setUpdateListener(new XiaomiUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
                // Only status 0 leads to arrange(); every other status is ignored.
                switch (updateStatus) {
                    case 0:
                        XiaomiUpdateAgent.arrange();
                        break;
                    default:
                        break;
                }
            }
        }
        );
        XiaomiUpdateAgent.update(context);
    }

    public static void updateInfoVersion(Context context,XiaomiUpdateListener listener) {
        // This path also calls setCheckUpdateOnlyWifi(true), which updateVersion never undoes, and
        // it hands results to the caller's listener instead of the built-in one.
        XiaomiUpdateAgent.setCheckUpdateOnlyWifi(true);
        XiaomiUpdateAgent.setUpdateAutoPopup(false);
        XiaomiUpdateAgent.setUpdateListener(listener);
        XiaomiUpdateAgent.update(context, false);
    }

    public static int getLocalVersion(Context ctx) {
        // Stays 0 when getPackageInfo throws NameNotFoundException, so callers get 0 instead of an
        // exception.
        int localVersion = 0;
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersion = packageInfo.versionCode;
            LogUtil.i("STATUS_UPDATE1","本软件的版本号。。" + localVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    public static String getLocalVersionName(Context ctx) {
        // Returned unchanged when the lookup fails, since the exception is only printed.
        String localVersionName = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);
            localVersionName = packageInfo.versionName;
            LogUtil.i("STATUS_UPDATE1","本软件的版本号。。" + localVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersionName;
    }
}
