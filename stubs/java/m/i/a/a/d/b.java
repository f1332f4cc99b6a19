// Stand-in for the Weibo SDK's access token, under the obfuscated name the app calls: written from this app's callers.
package m.i.a.a.d;

/**
 * The token a completed Weibo authorization hands over.
 */
public class b {
    public final String uid;
    public final String accessToken;
    public final long expiresTime;

    public b(String uid, String accessToken, long expiresTime) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.expiresTime = expiresTime;
    }
}
