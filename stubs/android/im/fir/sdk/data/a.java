// Stand-in for the fir.im SDK's HTTP client, written from its callers here: talks to the backend stand-in at the server_url setting.
package im.fir.sdk.data;

import android.content.Context;

import com.galnovex.financial.taskmanager.util.CStringUtils;

import im.fir.sdk.callback.FIRResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.entity.StringEntity;

/**
 * 在调用线程上请求；server_url 为空时不发送
 */
public final class a {
    private static int timeout;

    /** 准备一批请求：连接与读取超时 */
    public static void a() {
        timeout = 15 * 1000;
    }

    /** 上传崩溃日志 */
    public static void a(Context context, StringEntity entity, FIRResultCallback callback) {
        a(context, "/fir/crash", entity, callback);
    }

    /** 上传启动统计 */
    public static void b(Context context, StringEntity entity, FIRResultCallback callback) {
        a(context, "/fir/count", entity, callback);
    }

    /**
     * entity 不为 null 时 POST，否则 GET；2xx 回调 onSuccess(body)，其余 onFailure(msg, status)
     *
     * @return false 表示没有服务器地址，未发送
     */
    public static boolean a(Context context, String path, StringEntity entity, FIRResultCallback callback) {
        String server = CStringUtils.getPrefereceFileKeyValue(context, "server_url");
        if (CStringUtils.isEmpty(server)) {
            return false;
        }
        callback.start();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if (entity != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                entity.writeTo(out);
                out.close();
            }
            int status = conn.getResponseCode();
            String body = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
            if (status / 100 == 2) {
                callback.onSuccess(body);
            } else {
                callback.onFailure(body.isEmpty() ? conn.getResponseMessage() : body, status);
            }
            conn.disconnect();
        } catch (IOException e) {
            callback.onFailure(e.toString(), 0);
        }
        callback.finish();
        return true;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        return bytes.toString("UTF-8");
    }
}
