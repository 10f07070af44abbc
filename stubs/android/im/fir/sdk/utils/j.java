// Stand-in for the fir.im SDK's JSON helper, written from its callers here (b.java).
package im.fir.sdk.utils;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class j {

    public static JSONObject a(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            json.put(key, bundle.get(key));
        }
        return json;
    }

    public static JSONObject a(Map map) {
        return new JSONObject(map);
    }
}
