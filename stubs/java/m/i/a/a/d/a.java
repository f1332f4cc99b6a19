// Stand-in for the Weibo SDK's auth info, under the obfuscated name the app calls: written from this app's callers.
package m.i.a.a.d;

import android.content.Context;

/**
 * The app's Weibo registration: app key, redirect URL and scope. Without the Weibo client
 * nothing reads them.
 */
public class a {
    public a(Context context, String appKey, String redirectUrl, String scope) {
    }
}
