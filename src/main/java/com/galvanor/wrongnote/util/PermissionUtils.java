/*
 * Small permission helpers: a check that a permission is granted, a request for permissions with a
 * request code, and the SDK level as an int.
 */
package com.galvanor.wrongnote.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * 判断是否有相关的权限
     * @param mContext 当前Activity
     * @param permission 要检查的权限
     * @return true 表示有权限，否则没有
     */
    public static boolean hasPermission(Activity mContext, String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(final Activity context, final String[] permissions,final int requestCode) {
        // The request is issued from a new background thread rather than the caller's thread.
        new Thread(){
            @Override
            public void run() {
                super.run();
                ActivityCompat.requestPermissions(context, permissions, requestCode);
            }
        }.start();
    }

    public static int getSdkVersion(){
        int sdkVersion = 0;
        try {
            // Parses the string SDK field; text that is not a number leaves 0.
            sdkVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        }catch (NumberFormatException nfe){
        }
        return sdkVersion;
    }
}
