/*
 * Stand-in for the Play licensing client (obfuscated b.b.a.c.a.k): the signed response data of a
 * licensing answer. Only the extras (field g, the text after the first ':', a query string) are
 * read by the project.
 */
package b.b.a.c.a;

public class k {
    public String g;

    public static k a(String signedData) {
        k data = new k();
        int colon = signedData.indexOf(':');
        data.g = colon >= 0 ? signedData.substring(colon + 1) : "";
        return data;
    }
}
