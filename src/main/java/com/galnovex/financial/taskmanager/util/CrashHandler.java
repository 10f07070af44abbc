/*
 * Process-wide uncaught-exception handler that installs itself as the default handler on init. For
 * each crash it passes a fresh random id to b.a, then hands the exception on to whatever default
 * handler was installed before it.
 */
package com.galnovex.financial.taskmanager.util;

import android.content.Context;

import im.fir.sdk.utils.b;

import java.util.UUID;

/**
 * 未捕获异常处理：把崩溃写到 filesDir/crashLog/<request id>，下次启动由 FIR 上传
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    /** 原来的处理器 */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // 再次 init 时（同一进程里新的 Application）不把自己当成原来的处理器
        if (previous != this) {
            mDefaultHandler = previous;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A new UUID for each crash, and the same id goes into both b.a calls.
        String requestId = UUID.randomUUID().toString();
        b.a(mContext.getFilesDir() + "/crashLog/", requestId, b.a(mContext, ex, requestId, 0));
        if (mDefaultHandler != null) {
            // Chaining lets the previously installed handler still run its own crash handling
            // after this one.
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
