// Stand-in for the Weibo SDK's UI error, under the obfuscated name the app calls: written from this app's callers.
package m.i.a.a.g;

/**
 * Why a Weibo authorization failed.
 */
public class a {
    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public a(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
