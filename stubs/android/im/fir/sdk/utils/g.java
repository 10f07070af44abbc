// Stand-in for the fir.im SDK's sent-count-log remover, written from its callers here (e.java).
package im.fir.sdk.utils;

import android.content.Context;

/**
 * 删除一份已发送的启动统计：filesDir/count/<request id>
 */
final class g extends f {

    g(Context context, String requestId) {
        super(context, "count", requestId);
    }
}
