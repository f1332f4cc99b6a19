// Stand-in for the Weibo SDK's API interface, under the obfuscated names the app calls: written from this app's callers.
package m.i.a.a.i;

import android.content.Context;

/**
 * b(context, authInfo) registers the app; a(listener) asks the user to authorize it.
 */
public interface a {
    void b(Context context, m.i.a.a.d.a authInfo);

    void a(m.i.a.a.d.c listener);
}
