// Stand-in for the fir.im SDK's entry class, written from its callers here (TaskApp, MainActivity, utils/b.java).
package im.fir.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import im.fir.sdk.callback.FIRResultCallback;
import im.fir.sdk.utils.a;
import im.fir.sdk.utils.b;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FIR {
    public static final String GENERAL_KEY = "taskmanager-fir-key";

    /** 附加在崩溃日志里的自定义值 */
    private static final Map<String, Object> customizeValue = new HashMap<String, Object>();

    public static Map getCustomizeValue() {
        return customizeValue;
    }

    /**
     * 记下本次启动（filesDir/count/<request id>），再上传未发送的崩溃日志和启动统计
     */
    public static void init(final Application application) {
        a.a(() -> {
            String requestId = UUID.randomUUID().toString();
            b.a(application.getFilesDir() + "/count/", requestId, b.b(application, requestId));
            b.a(application);
            b.b(application);
        });
    }

    /**
     * 在后台取 /fir/version，在主线程回调 start、onSuccess/onFailure、finish
     */
    public static void checkForUpdate(Context context, final FIRResultCallback callback) {
        final Context appContext = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        final FIRResultCallback onMain = new FIRResultCallback() {
            @Override
            public void onSuccess(final String response) {
                main.post(() -> callback.onSuccess(response));
            }

            @Override
            public void onFailure(final String message, final int statusCode) {
                main.post(() -> callback.onFailure(message, statusCode));
            }

            @Override
            public void start() {
                main.post(callback::start);
            }

            @Override
            public void finish() {
                main.post(callback::finish);
            }
        };
        a.a(() -> {
            im.fir.sdk.data.a.a();
            if (!im.fir.sdk.data.a.a(appContext, "/fir/version", null, onMain)) {
                onMain.start();
                onMain.onFailure("no server", 0);
                onMain.finish();
            }
        });
    }
}
