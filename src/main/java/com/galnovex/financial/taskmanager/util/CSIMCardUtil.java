/*
 * Wraps the TelephonyManager fetched at construction to read the device id and line number,
 * turning a missing permission into an empty string, and builds a model-plus-release string from
 * Build.
 */
package com.galnovex.financial.taskmanager.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 本机设备信息
 */
public class CSIMCardUtil {
    private final TelephonyManager telephonyManager;

    public CSIMCardUtil(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 设备号，无权限时为""
     */
    public String getIMEI() {
        try {
            // String.valueOf turns a null id into the text "null", not into an empty string.
            return String.valueOf(telephonyManager.getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public String getDeviceVersion() {
        // Example: model "X1" on release "11" gives "X1 Android 11".
        return Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * 本机号码，无权限时为""
     */
    public String getNativePhoneNumber() {
        try {
            return String.valueOf(telephonyManager.getLine1Number());
        } catch (SecurityException e) {
            return "";
        }
    }
}
