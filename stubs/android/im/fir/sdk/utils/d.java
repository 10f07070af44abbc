// Stand-in for the fir.im SDK's count-log sender, written from its callers here (b.java, e.java).
package im.fir.sdk.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 上传 filesDir/count 下的启动统计，服务器收下的由 e 删除
 */
final class d implements Runnable {
    final Context context;

    d(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        HashMap<String, String> countLogList = b.e(context);
        im.fir.sdk.data.a.a();
        for (Map.Entry<String, String> entry : countLogList.entrySet()) {
            i.b(entry.getValue());
            try {
                im.fir.sdk.data.a.b(context, new StringEntity(entry.getValue(), "utf-8"), new e(this, entry.getKey()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
