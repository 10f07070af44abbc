// Stand-in for the fir.im SDK's result callback, written from its callers here (utils c/e, FIR, MainActivity).
package im.fir.sdk.callback;

/**
 * 一次请求的结果：start() 在请求前，onSuccess/onFailure 其一，finish() 在后
 */
public abstract class FIRResultCallback {

    public abstract void onSuccess(String response);

    public abstract void onFailure(String message, int statusCode);

    public abstract void start();

    public abstract void finish();
}
