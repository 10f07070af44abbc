// Stand-in for the fir.im SDK's device helper, written from its callers here (b.java).
package im.fir.sdk.utils;

import android.content.Context;
import android.os.Build;

import com.galnovex.financial.taskmanager.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class m {

    /** 有可用网络 */
    public static boolean a(Context context) {
        return CommonUtil.isNetworkConnected(context);
    }

    /** 设备信息 */
    public static JSONObject c(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("manufacturer", Build.MANUFACTURER);
        json.put("model", Build.MODEL);
        json.put("os_version", Build.VERSION.RELEASE);
        json.put("sdk_int", Build.VERSION.SDK_INT);
        return json;
    }
}
