/*
 * Stand-in for the Play licensing client (obfuscated b.b.a.c.a.g_2): the parameters of one licence
 * check, a() the nonce sent with the request and b() the package name being checked.
 */
package b.b.a.c.a;

public class g_2 {
    private final long nonce;
    private final String packageName;

    g_2(long nonce, String packageName) {
        this.nonce = nonce;
        this.packageName = packageName;
    }

    public long a() {
        return nonce;
    }

    public String b() {
        return packageName;
    }
}
