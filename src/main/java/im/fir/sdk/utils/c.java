/*
 * Handles the result of one crash upload for the context and request id it was given: a reply
 * whose status is ok, a reply whose errors is request_id repeated, and any failure with a status
 * code of 500 or less each start a new thread running f with those two values.
 */
package im.fir.sdk.utils;

import android.content.Context;

import im.fir.sdk.callback.FIRResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class c extends FIRResultCallback {
    final Context context;
    final String requestId;

    c(Context context, String requestId) {
        super();
        this.context = context;
        this.requestId = requestId;
    }

    @Override
    public final void onSuccess(String response) {
        try {
            // A reply that is not JSON, or that matches neither case, starts nothing.
            JSONObject jsonObject = new JSONObject(response);
            i.a("send crash success" + response);
            if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                new Thread(new f(context, requestId)).start();
            } else if (jsonObject.has("errors") && jsonObject.getString("errors").equals("request_id repeated")) {
                new Thread(new f(context, requestId)).start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(String message, int statusCode) {
        // Codes above 500 start nothing, e.g. 404 and 500 start f while 503 does not.
        if (statusCode <= 500) {
            new Thread(new f(this.context, this.requestId)).start();
        }
    }

    @Override
    public final void start() {
    }

    @Override
    public final void finish() {
    }
}
