/*
 * Static helpers for toasts, network state, date comparison and the app's version name, plus one
 * shared ProgressDialog and one shared MyDialogBuilder. Each dialog field holds at most one
 * instance: opening a new one first dismisses and drops the previous one. Both close methods
 * ignore their Context argument.
 */
package com.galnovex.financial.taskmanager.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.galnovex.financial.taskmanager.view.dialog.MyDialogBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 通用工具：提示、网络、对话框、日期比较、版本
 */
public class CommonUtil {
    private static ProgressDialog progressDialog;
    private static MyDialogBuilder myDialog;

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager and the lack of an active network both count as disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static ProgressDialog openProgressDialog(Context context, String title, String msg) {
        closeProgressDialog(context);
        progressDialog = ProgressDialog.show(context, title, msg);
        return progressDialog;
    }

    public static void closeProgressDialog(Context context) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Cleared even when the dialog was not showing, so a second close call does nothing.
            progressDialog = null;
        }
    }

    public static MyDialogBuilder getDialog(Context context) {
        closeMyDialog(context);
        myDialog = new MyDialogBuilder(context);
        return myDialog;
    }

    public static void closeMyDialog(Context context) {
        if (myDialog != null) {
            if (myDialog.isShowing()) {
                myDialog.dismiss();
            }
            myDialog = null;
        }
    }

    /**
     * 日期a是否晚于日期b（yyyy-MM-dd）
     */
    public static boolean LargeTime(String a, String b) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            // Strictly later: equal dates give false, and a ParseException from either string also
            // gives false, so unreadable input reads as "not later".
            return format.parse(a).after(format.parse(b));
        } catch (ParseException e) {
            return false;
        }
    }

    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package details, since only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty string when the app's own package cannot be looked up.
            return "";
        }
    }
}
