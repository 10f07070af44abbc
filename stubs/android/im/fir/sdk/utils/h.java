// Stand-in for the fir.im SDK's request signer, written from its callers here (b.java).
package im.fir.sdk.utils;

public final class h {

    /** 签名：MD5(ts + key) */
    public static String a(String timeStamp, String key) {
        return k.a(timeStamp + key);
    }
}
