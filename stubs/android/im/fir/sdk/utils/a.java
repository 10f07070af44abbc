// Stand-in for the fir.im SDK's background runner, written from its callers here (b.java, FIR).
package im.fir.sdk.utils;

public final class a {

    /** 在后台线程运行 */
    public static void a(Runnable runnable) {
        new Thread(runnable).start();
    }
}
