/*
 * Runtime permission requests through one process-wide instance. request drops the permissions
 * already held and calls onGranted at once if none are left. Otherwise it stores the listener and
 * the missing list and starts AcpActivity, which later calls onRequestPermissionsResult; that
 * method takes the stored listener and reports either granted or the denied names. Only one
 * request is tracked at a time: a second request made before the answer replaces the stored
 * listener and list.
 */
package com.valvito.threeinone.acp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请. Permissions already held are not asked for again; the missing ones are asked
 * through AcpActivity, which hands the answer back here.
 */
public class Acp {

    private static Acp instance;

    private Context context;
    private AcpListener listener;
    private List<String> requested;

    private Acp(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Acp getInstance(Context context) {
        if (instance == null) {
            instance = new Acp(context);
        }
        // The asking screen may belong to a newer process start than the first caller.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public synchronized void request(AcpOptions options, AcpListener listener) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : options.getPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        this.listener = listener;
        this.requested = missing;
        Intent intent = new Intent(context, AcpActivity.class);
        intent.putExtra(AcpActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]));
        // The application context has no task of its own, so an activity started from it needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Called by AcpActivity with the system's answer.
     */
    synchronized void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        AcpListener l = listener;
        // Cleared before reporting, so a repeated or late answer finds no listener and is ignored.
        listener = null;
        if (l == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        // An empty answer counts every permission that was asked for as denied.
        if (permissions.length == 0) {
            denied.addAll(requested);
        }
        for (int i = 0; i < permissions.length; i++) {
            // A name with no matching result counts as denied; e.g. names [A, B] with results
            // [GRANTED] report only B.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            l.onGranted();
        } else {
            l.onDenied(denied);
        }
    }
}
