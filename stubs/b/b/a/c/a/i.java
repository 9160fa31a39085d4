/*
 * Stand-in for the Play licensing client (obfuscated b.b.a.c.a.*), which is not served by a public
 * registry: the callback through which a licence check reports its outcome. With no Play service
 * and no licence server that accepts, the only outcomes are a refusal or an application error.
 */
package b.b.a.c.a;

public interface i {
    /** The check refused the licence; reason is the response code that led to it. */
    void dontAllow(int reason);

    /** The check could not run at all (for example a missing permission). */
    void applicationError(int errorCode);
}
