package com.galnovex.financial.taskmanager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.logic.CParse;
import com.galnovex.financial.taskmanager.util.CStringUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Test helper: the backend stand-in in-process with the app's server_url pointed at it, a sign-in the
 * way LoginActivity does it, and waiting on the main looper for Volley's answers.
 */
public final class TestBackend {
    public static final String PASSWORD = "123456";

    private TestBackend() {
    }

    public static BackendServer start() throws Exception {
        BackendServer server = BackendServer.start(0);
        CStringUtils.createPrefereceFile(TaskApp.the(), "server_url", server.url());
        return server;
    }

    /** Posts service/login as LoginActivity does and keeps the parsed user in TaskApp. */
    public static void signIn(BackendServer server, String usercode) throws Exception {
        String password = Base64.encodeToString(PASSWORD.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        TaskApp.the().user = CParse.parseUser(post(server, "login",
                "usercode=" + usercode + "&password=" + URLEncoder.encode(password, "UTF-8")));
        TaskApp.the().user.password = PASSWORD;
    }

    /** Posts a service call (form-encoded, as Volley sends it) and returns the answer. */
    public static String post(BackendServer server, String service, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + "/service/" + service).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for the screen");
    }
}
