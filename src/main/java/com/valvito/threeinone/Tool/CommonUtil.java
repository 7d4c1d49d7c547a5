/*
 * Reports whether the app holds the camera permission, checked against the application instance;
 * it does not check whether a camera exists or is in use.
 */
package com.valvito.threeinone.Tool;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.valvito.threeinone.config.SyroraApplication;

public class CommonUtil {
    /**
     * 摄像头是否可以使用
     *
     * @return 使用状态标识
     */
    public static boolean isCameraCanUse() {
        return ContextCompat.checkSelfPermission(SyroraApplication.getInstance(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
