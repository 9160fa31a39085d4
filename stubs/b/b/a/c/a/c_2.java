/*
 * Stand-in for the Play licensing client (obfuscated b.b.a.c.a.c_2): the listener that receives the
 * answer of a licensing service, called by the checkers as m0(responseCode, signedData, signature).
 */
package b.b.a.c.a;

public interface c_2 {
    void m0(int responseCode, String signedData, String signature);
}
