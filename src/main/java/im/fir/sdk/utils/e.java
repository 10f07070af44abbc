/*
 * Handles one upload result for its request id in the same way as c, but runs g with the context
 * field of its d sender: an ok status, a request_id repeated error, or a failure code of 500 or
 * less each start g on a new thread.
 */
package im.fir.sdk.utils;

import im.fir.sdk.callback.FIRResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class e extends FIRResultCallback {

    final d sender;
    final String requestId;

    e(d sender, String requestId) {
        super();
        this.sender = sender;
        this.requestId = requestId;
    }

    @Override
    public final void onSuccess(String response) {
        try {
            // A reply that cannot be parsed is only logged.
            JSONObject jsonObject = new JSONObject(response);
            i.a("send crash success" + response);
            if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                new Thread(new g(sender.context, requestId)).start();
            } else if (jsonObject.has("errors") && jsonObject.getString("errors").equals("request_id repeated")) {
                new Thread(new g(sender.context, requestId)).start();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public final void onFailure(String message, int statusCode) {
        // Codes above 500, e.g. 502, start nothing.
        if (statusCode <= 500) {
            new Thread(new g(sender.context, requestId)).start();
        }
    }

    @Override
    public final void start() {
    }

    @Override
    public final void finish() {
    }
}
