// Stand-in for the fir.im SDK's sent-crash-log remover, written from its callers here (c.java; g extends it).
package im.fir.sdk.utils;

import android.content.Context;

import java.io.File;

/**
 * 删除一份已发送的日志：filesDir/crashLog/<request id>
 */
class f implements Runnable {
    private final File file;

    f(Context context, String requestId) {
        this(context, "crashLog", requestId);
    }

    f(Context context, String dir, String requestId) {
        this.file = new File(new File(context.getFilesDir(), dir), requestId);
    }

    @Override
    public final void run() {
        if (file.delete()) {
            i.a("deleted " + file);
        }
    }
}
