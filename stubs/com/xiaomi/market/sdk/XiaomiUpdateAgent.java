// Stand-in for the app store update service's XiaomiUpdateAgent (com.xiaomi.market.sdk), which no
// registry serves. There is no store here: the store is taken to hold the app's own installed
// version, unless the Java system properties standin.store.versionCode and standin.store.versionName
// name a newer one. Nothing is downloaded; arrange() hands over to the store's page for the app.
package com.xiaomi.market.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class XiaomiUpdateAgent {
    // The store holds a newer version than the installed one.
    public static final int STATUS_UPDATE = 0;
    // The installed version is the newest.
    public static final int STATUS_NO_UPDATE = 1;
    // Not checked: checks are limited to Wi-Fi and the device is not on Wi-Fi.
    public static final int STATUS_NO_WIFI = 2;

    private static XiaomiUpdateListener updateListener;
    private static boolean autoPopup = true;
    private static boolean checkOnlyWifi;
    private static Context appContext;
    private static UpdateResponse pendingUpdate;

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setCheckUpdateOnlyWifi(boolean onlyWifi) {
        checkOnlyWifi = onlyWifi;
    }

    /**
     * Replaces any listener set before.
     */
    public static void setUpdateListener(XiaomiUpdateListener listener) {
        updateListener = listener;
    }

    public static void update(Context context) {
        update(context, false);
    }

    /**
     * Checks the store and answers the listener on the main thread. The flag is a store-side
     * option that has no meaning here.
     */
    public static void update(Context context, boolean flag) {
        appContext = context.getApplicationContext();
        final XiaomiUpdateListener listener = updateListener;
        final int status;
        final UpdateResponse response;
        if (checkOnlyWifi && !onWifi(appContext)) {
            status = STATUS_NO_WIFI;
            response = null;
        } else {
            PackageInfo installed = installedPackage(appContext);
            response = storeVersion(installed);
            status = response.versionCode > installed.versionCode ? STATUS_UPDATE : STATUS_NO_UPDATE;
        }
        pendingUpdate = status == STATUS_UPDATE ? response : null;
        final boolean popup = autoPopup;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(status, response);
                }
                if (popup && status == STATUS_UPDATE) {
                    arrange();
                }
            }
        });
    }

    /**
     * Goes on with the update found by the last check: opens the store's page for the app. Does
     * nothing when that check found none, or when no store app is installed.
     */
    public static void arrange() {
        if (pendingUpdate == null || appContext == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appContext.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static boolean onWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static PackageInfo installedPackage(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The installed version, or the one the system properties name when its code is higher.
     */
    private static UpdateResponse storeVersion(PackageInfo installed) {
        UpdateResponse response = new UpdateResponse();
        response.versionCode = installed.versionCode;
        response.versionName = installed.versionName;
        response.updateLog = "";
        Integer storeCode = Integer.getInteger("standin.store.versionCode");
        if (storeCode != null && storeCode > installed.versionCode) {
            response.versionCode = storeCode;
            response.versionName = System.getProperty("standin.store.versionName", String.valueOf(storeCode));
        }
        return response;
    }
}
