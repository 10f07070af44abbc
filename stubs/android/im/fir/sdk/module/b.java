// Stand-in for the fir.im SDK's crash info holder, written from its callers here (b.java).
package im.fir.sdk.module;

public final class b {
    /** 标题 */
    public static String a;
    /** 堆栈签名 */
    public static String b;
    /** 完整堆栈 */
    public static String c;
    /** 手动提交 */
    public static int d;
}
