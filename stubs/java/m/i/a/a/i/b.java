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
    public b(Activity activity) {
    }

    @Override
    public void b(Context context, m.i.a.a.d.a authInfo) {
    }

    @Override
    public void a(final m.i.a.a.d.c listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.b(new m.i.a.a.g.a()));
    }
}
