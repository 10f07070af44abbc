// Stand-in for the fir.im SDK's app info holder, written from its callers here (b.java).
package im.fir.sdk.module;

import org.json.JSONException;
import org.json.JSONObject;

public final class a {
    /** versionCode */
    public static String b;
    /** versionName */
    public static String c;
    /** 包名 */
    public static String d;

    public static JSONObject a() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("version_code", b);
        json.put("version_name", c);
        json.put("package_name", d);
        return json;
    }
}
