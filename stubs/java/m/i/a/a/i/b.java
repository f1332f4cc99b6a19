// Stand-in for the Weibo SDK's API implementation, under the obfuscated names the app calls: written from this app's callers.
package m.i.a.a.i;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Weibo sign-in for an activity. Authorization needs the Weibo client, which is not available
 * here, so a(listener) reports an error to the listener on the main thread.
 */
public class b implements a {
    /** The app was not registered with b(context, authInfo) first. */
    public static final int ERROR_NOT_REGISTERED = -1;
    /** No Weibo client to authorize with. */
    public static final int ERROR_CLIENT_UNAVAILABLE = -2;

    private m.i.a.a.d.a authInfo;

    public b(Activity activity) {
    }

    @Override
    public void b(Context context, m.i.a.a.d.a authInfo) {
        this.authInfo = authInfo;
    }

    @Override
    public void a(final m.i.a.a.d.c listener) {
        final m.i.a.a.g.a error = authInfo == null
                ? new m.i.a.a.g.a(ERROR_NOT_REGISTERED, "not registered", "call b(context, authInfo) first")
                : new m.i.a.a.g.a(ERROR_CLIENT_UNAVAILABLE, "Weibo client not available",
                        "app key " + authInfo.appKey + " cannot be authorized without the Weibo client");
        new Handler(Looper.getMainLooper()).post(() -> listener.b(error));
    }
}
