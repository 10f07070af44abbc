/*
 * Collects crash logs and count logs stored as files under the app's files directory, uploads the
 * crash logs, appends text to log files and builds the JSON payloads sent with uploads. A file's
 * name serves as its request id: a(Context) reads the crashLog files through d and sends each one
 * with a c callback that receives that name. The payload builders share the fields app, device,
 * ts, key, request_id and sign, and the crash builder can add crash and customize sections. Before
 * building, they write package name and version values into static fields of im.fir.sdk.module.a,
 * and the crash builder also writes into im.fir.sdk.module.b.
 */
package im.fir.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import im.fir.sdk.FIR;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads stored crash and count logs, uploads them and builds the request payloads.
 */
public final class b {

    /**
     * When m.a returns false it only logs a network message; otherwise it sends one request per
     * stored crash file, and a file whose send throws is logged while the loop goes on.
     */
    public static void a(Context context) {
        if (!m.a(context)) {
            i.a("CrashUtil", "please check your network");
            return;
        }
        HashMap<String, String> crashLogList = d(context);
        Iterator<String> iterator = crashLogList.keySet().iterator();
        im.fir.sdk.data.a.a();
        while (iterator.hasNext()) {
            String requestId = iterator.next();
            String crashLog = crashLogList.get(requestId);
            i.b(crashLog);
            try {
                // The log body goes out as a UTF-8 string entity, and the callback gets the file
                // name as its request id.
                im.fir.sdk.data.a.a(context, new StringEntity(crashLog, "utf-8"), new c(context, requestId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void b(Context context) {
        if (!m.a(context)) {
            i.a("CrashUtil", "please check your network");
            return;
        }
        // After the same network check, hands a d built from the context to a.a.
        a.a(new d(context));
    }

    /**
     * Appends content to the file at dir plus name, creating dir first if needed; the two strings
     * are joined directly, so dir must end with a separator, e.g. /x/crashLog/ and r1 give
     * /x/crashLog/r1.
     */
    public static void a(String dir, String name, String content) {
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String path = dir + name;
            try {
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(path, true));// true为追加
                bufferedOutputStream.write(content.getBytes());
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            i.c("an error occured while writing file... " + e);
        }
    }

    /**
     * Prints the throwable's stack trace and then each cause in turn into one string, walking
     * getCause until it is null.
     */
    private static String a(Throwable throwable) {
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        throwable.printStackTrace(printWriter);

        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();
        return info.toString();
    }

    /**
     * Returns a map from file name to its UTF-8 text for every file in files/crashLog; a missing
     * directory gives an empty map, and an IOException stops reading and returns what was
     * collected so far.
     */
    private static HashMap<String, String> d(Context context) {
        HashMap<String, String> resultMap = new HashMap<String, String>();
        try {
            String crashFilePath = context.getFilesDir() + "/crashLog";
            File file = new File(crashFilePath);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        String key = files[i].getName();
                        FileInputStream fis = new FileInputStream(crashFilePath + "/" + key);
                        DataInputStream dis = new DataInputStream(fis);
                        byte[] value = new byte[dis.available()];
                        dis.read(value);
                        String log = EncodingUtils.getString(value, "UTF-8");
                        fis.close();
                        resultMap.put(key, log);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultMap;
    }

    /**
     * Same as d but for the files in files/count, and package-private so other classes in this
     * package can read the count logs.
     */
    static HashMap<String, String> e(Context context) {
        HashMap<String, String> resultMap = new HashMap<String, String>();
        try {
            String countFilePath = context.getFilesDir() + "/count";
            File file = new File(countFilePath);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        String key = files[i].getName();
                        FileInputStream fis = new FileInputStream(countFilePath + "/" + key);
                        DataInputStream dis = new DataInputStream(fis);
                        byte[] value = new byte[dis.available()];
                        dis.read(value);
                        String log = EncodingUtils.getString(value, "UTF-8");
                        fis.close();
                        resultMap.put(key, log);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultMap;
    }

    /**
     * Builds the crash upload payload as a JSON string, or returns null if JSON building fails or
     * the package is not found. When isMCommit is -1 the crash section is left out and only app,
     * device, customize, ts, key, request_id and sign remain.
     */
    public static String a(Context context, Throwable e, String requestId, int isMCommit) {
        JSONObject deviceJson;
        JSONObject appJson;
        try {
            deviceJson = m.c(context);
            // These static fields are assigned before im.fir.sdk.module.a.a() builds appJson.
            im.fir.sdk.module.a.d = context.getPackageName();
            im.fir.sdk.module.a.b = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
            im.fir.sdk.module.a.c = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            appJson = im.fir.sdk.module.a.a();
            String fullStackTrace = a(e);

            // Lines are split on CRLF when present, else on LF, else on a newline-tab-at pattern.
            String[] traceArray = fullStackTrace.contains("\r\n") ? fullStackTrace.split("\\r\\n") : fullStackTrace.contains("\n") ? fullStackTrace.split("\\n") : fullStackTrace.split("\\n\\tat");

            // At most the first five lines feed the signature: a three-line trace uses all three,
            // and a twenty-line trace uses only lines one to five, joined with no separator.
            int totalLength = 5;

            StringBuilder stringBuilder = new StringBuilder();

            // a short stack trace may have fewer parts than totalLength
            for (int i = 0; i < totalLength && i < traceArray.length; i++) {
                stringBuilder.append(traceArray[i]);
            }

            JSONObject crashJson = new JSONObject();
            if (isMCommit != -1) {
                // The input to k.a is those lines followed by versionCode and versionName, so the
                // same top lines in another app version give a different input; the result is
                // stored under the md5 key.
                String stackTraceSignature = k.a(stringBuilder.toString() + im.fir.sdk.module.a.b + im.fir.sdk.module.a.c);
                im.fir.sdk.module.b.b = stackTraceSignature;
                im.fir.sdk.module.b.a = e.toString();
                im.fir.sdk.module.b.c = fullStackTrace;
                im.fir.sdk.module.b.d = isMCommit;

                Bundle crashBundle = new Bundle();
                crashBundle.putString("title", im.fir.sdk.module.b.a);
                crashBundle.putString("md5", im.fir.sdk.module.b.b);
                crashBundle.putInt("manual_commit", im.fir.sdk.module.b.d);
                crashBundle.putString("stack", im.fir.sdk.module.b.c);

                crashJson.put("crash", j.a(crashBundle));
            }

            // Seconds since the epoch, e.g. 12345678 ms becomes 12345, and the same string is used
            // for ts and for the sign from h.a.
            long timeStamp = System.currentTimeMillis() / 1000;
            // customize is added only when a() yields an object with at least one key; a null from
            // a() leaves it out.
            if (a() != null && a().length() > 0) {
                JSONObject customizeJson = a();
                crashJson.put("customize", customizeJson);
            }
            crashJson.put("app", appJson);
            crashJson.put("device", deviceJson);
            crashJson.put("ts", String.valueOf(timeStamp));
            crashJson.put("key", FIR.GENERAL_KEY);
            crashJson.put("request_id", requestId);
            crashJson.put("sign", h.a(String.valueOf(timeStamp), FIR.GENERAL_KEY));

            return crashJson.toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Turns FIR.getCustomizeValue() into JSON through j.a; any exception, including one from a
     * null map, is logged and null is returned.
     */
    private static JSONObject a() {
        JSONObject customizeJson = null;
        try {
            Map level0Customize = FIR.getCustomizeValue();
            level0Customize.putAll(level0Customize);
            customizeJson = j.a(level0Customize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customizeJson;
    }

    /**
     * Builds the base payload without crash or customize sections and logs it through i.b before
     * returning it; returns null on a JSON or package lookup failure.
     */
    public static String a(Context context, String requestId) {
        JSONObject deviceJson;
        JSONObject appJson;
        try {
            deviceJson = m.c(context);
            im.fir.sdk.module.a.d = context.getPackageName();
            im.fir.sdk.module.a.b = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
            im.fir.sdk.module.a.c = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            appJson = im.fir.sdk.module.a.a();

            long timeStamp = System.currentTimeMillis() / 1000;

            JSONObject resultJson = new JSONObject();
            resultJson.put("app", appJson);
            resultJson.put("device", deviceJson);
            resultJson.put("ts", String.valueOf(timeStamp));
            resultJson.put("key", FIR.GENERAL_KEY);
            resultJson.put("request_id", requestId);
            resultJson.put("sign", h.a(String.valueOf(timeStamp), FIR.GENERAL_KEY));
            i.b(resultJson.toString());
            return resultJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the same fields as a(Context, String), in the same way, under a separate entry point.
     */
    public static String b(Context context, String requestId) {
        JSONObject deviceJson;
        JSONObject appJson;
        try {
            deviceJson = m.c(context);
            im.fir.sdk.module.a.d = context.getPackageName();
            im.fir.sdk.module.a.b = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode + "";
            im.fir.sdk.module.a.c = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            appJson = im.fir.sdk.module.a.a();

            long timeStamp = System.currentTimeMillis() / 1000;

            JSONObject resultJson = new JSONObject();
            resultJson.put("app", appJson);
            resultJson.put("device", deviceJson);
            resultJson.put("ts", String.valueOf(timeStamp));
            resultJson.put("key", FIR.GENERAL_KEY);
            resultJson.put("request_id", requestId);
            resultJson.put("sign", h.a(String.valueOf(timeStamp), FIR.GENERAL_KEY));
            i.b(resultJson.toString());
            return resultJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
