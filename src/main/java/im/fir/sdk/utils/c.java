package im.fir.sdk.utils;

import android.content.Context;

import im.fir.sdk.callback.FIRResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class c extends FIRResultCallback {
    final Context a;
    final String b_3;

    c(Context context, String requestId) {
        super();
        this.a = context;
        this.b_3 = requestId;
    }

    @Override
    public final void onSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            i.a("send crash success" + response);
            if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                new Thread(new f(a, b_3)).start();
            } else if (jsonObject.has("errors") && jsonObject.getString("errors").equals("request_id repeated")) {
                new Thread(new f(a, b_3)).start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(String message, int statusCode) {
        if (statusCode <= 500) {
            new Thread(new f(this.a, this.b_3)).start();
        }
    }

    @Override
    public final void start() {
    }

    @Override
    public final void finish() {
    }
}
