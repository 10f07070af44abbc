// Stand-in for the fir.im SDK's logger, written from its callers here (b, c, d, e, f).
package im.fir.sdk.utils;

import android.util.Log;

public final class i {
    private static final String TAG = "FIR";

    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void a(String msg) {
        Log.i(TAG, msg);
    }

    public static void b(String msg) {
        Log.d(TAG, msg);
    }

    public static void c(String msg) {
        Log.e(TAG, msg);
    }
}
