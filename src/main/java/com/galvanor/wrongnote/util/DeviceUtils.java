/*
 * Static helpers that read device identity: the build fingerprint, the Wi-Fi MAC address, the
 * telephony device id and the model name. Missing services give null, and the fingerprint lookup
 * gives an empty string when no field matches.
 */
package com.galvanor.wrongnote.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DeviceUtils {
    public static final String DEFAULT_MODEL = "W1012H8C";
    /**
     * Filled by an instance initializer in an anonymous ArrayList subclass; it holds two model
     * names, the first being DEFAULT_MODEL.
     */
    public static final ArrayList SUPPORTED_MODELS = new ArrayList<String>() {
        {
            add(DEFAULT_MODEL);
            add("X80HD(G2N9)");
        }
    };

    /**
     * 返回设备指纹
     *
     * @return String
     */
    public static String getBuildFingerprint() {
        String fingerprint = "";
        // Scans Build's declared fields by reflection, matches FINGERPRINT ignoring case and
        // returns its value as text; an exception on any field is swallowed and the scan moves on.
        final Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                if (field.getName().equalsIgnoreCase("FINGERPRINT")) {
                    return field.get(null).toString();
                }
            } catch (final Exception exception) {

            }
        }
        return fingerprint;
    }

    /**
     * 返回设备MAC地址
     *
     * @param context 上下文对象
     * @return String
     */
    public static String getMacAddress(Context context) {
        String mac = null;
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        // Null when the Wi-Fi service or its connection info is unavailable.
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                mac = wifiInfo.getMacAddress();
                return mac;
            }
        }
        return null;
    }

    /**
     * 返回设备的唯一标识
     *
     * @param ctx 上下文对象
     * @return String
     */
    public static String getDeviceId(Context ctx) {
        if (ctx == null) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A null context or a missing telephony service both give null.
        return tm == null ? null : tm.getDeviceId();
    }

    /**
     * Return the model of device.
     *
     * @return the model of device
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
