/*
 * Checks crash reporting from start to finish. An exception thrown on the main looper is handed to
 * the default uncaught-exception handler, which must leave exactly one file in filesDir/crashLog,
 * and a later FIR.init uploads that file and the launch-count files in filesDir/count. Each test
 * starts its own BackendServer through TestBackend.start, which points server_url at it, and
 * tearDown stops it. The first test also writes the same crash file back to see a repeated request
 * id refused. The second takes the network away and checks that nothing is sent and no file is
 * removed.
 */
package com.galnovex.financial.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.util.CrashHandler;

import im.fir.sdk.FIR;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;

/** A crash is written under filesDir/crashLog; the next start uploads crash and launch-count files. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private BackendServer server;

    @After
    public void tearDown() {
        // Stops the server this test started, so the next test's TestBackend.start gets a fresh
        // one and a new server_url.
        server.stop();
    }

    private static String[] files(String dir) {
        // File.list returns null when the directory does not exist, so a missing directory counts
        // as empty, with length 0.
        String[] names = new File(TaskApp.the().getFilesDir(), dir).list();
        return names == null ? new String[0] : names;
    }

    /** 主线程上抛出的异常交给 TaskApp 注册的处理器，返回写下的崩溃文件 */
    private static File crashOnMainThread() {
        // The runnable is only queued here; it runs when the looper is idled below.
        new Handler(Looper.getMainLooper()).post(() -> {
            throw new IllegalStateException("boom on main");
        });
        try {
            // Idling runs the queued runnable on this test thread, so its exception comes out of
            // idle(); reaching fail means nothing was thrown.
            shadowOf(Looper.getMainLooper()).idle();
            fail("the posted runnable did not throw");
        } catch (IllegalStateException ex) {
            // Robolectric 在测试线程上运行主线程消息，异常直接抛出；像 Looper.loop 那样交给线程的处理器
            assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
            // The thread's own handler is called; when none is set for the thread, the call
            // reaches the default handler that the assertSame above checked is CrashHandler's.
            Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
        }
        // Exactly one crash file must exist, so each test has to begin with an empty crashLog
        // directory.
        assertEquals(1, files("crashLog").length);
        return new File(new File(TaskApp.the().getFilesDir(), "crashLog"), files("crashLog")[0]);
    }

    @Test
    public void crashIsUploadedOnNextStartAndRepeatedIdDeletedToo() throws Exception {
        server = TestBackend.start();
        File crash = crashOnMainThread();
        // The file name is the request_id the upload sends and the key the server stores crashes
        // under, as the assertions below check.
        String id = crash.getName();
        // The bytes are kept so the same file can be written back after the upload deletes it.
        byte[] log = Files.readAllBytes(crash.toPath());

        FIR.init(TaskApp.the());// 下次启动
        // 这次和 Robolectric 建 TaskApp 时的两次启动统计都上传并删除
        TestBackend.waitUntil(() -> !crash.exists() && files("count").length == 0 && server.counts.size() == 2);
        assertTrue(server.crashes.get(id).contains("boom on main"));
        assertTrue(server.crashes.get(id).contains("\"request_id\":\"" + id + "\""));

        Files.write(crash.toPath(), log);// 同一 request id 再传一次
        FIR.init(TaskApp.the());
        TestBackend.waitUntil(() -> !crash.exists() && files("count").length == 0);
        // Still one entry: the server refused the repeated id, yet the wait above shows the file
        // was deleted anyway, and the refusal only appears in the FIR log tag.
        assertEquals(1, server.crashes.size());
        assertTrue(ShadowLog.getLogsForTag("FIR").stream()
                .anyMatch(l -> l.msg.contains("\"errors\":\"request_id repeated\"")));
    }

    @Test
    public void noNetworkSendsNothingAndKeepsFiles() throws Exception {
        // TaskApp 启动时的上传线程先做完（那时还没有 server_url，什么也不发）
        TestBackend.waitUntil(() -> files("count").length == 1 && Thread.getAllStackTraces().values().stream()
                .flatMap(Arrays::stream).noneMatch(f -> f.getClassName().startsWith("im.fir.sdk")));
        ConnectivityManager cm = (ConnectivityManager) TaskApp.the().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity check in both uploads finds no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The server starts only after the startup upload thread has finished, so anything it
        // records could only come from the FIR.init below.
        server = TestBackend.start();
        File crash = crashOnMainThread();

        FIR.init(TaskApp.the());
        // 崩溃和统计上传都先看网络，说没有网络后即返回，什么也不发
        TestBackend.waitUntil(() -> files("count").length == 2
                && ShadowLog.getLogsForTag("CrashUtil").stream().filter(l -> l.msg.contains("network")).count() >= 2);
        // All the files remain: the crash file and two count files, one from the startup and one
        // from this init.
        assertTrue(crash.exists());
        assertTrue(server.crashes.isEmpty());
        assertTrue(server.counts.isEmpty());
        assertEquals(2, files("count").length);
    }
}
