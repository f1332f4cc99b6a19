// Stand-in for the LinkedME SDK's preference helper, under the obfuscated name the app calls: written from this app's callers.
package m.g.a.a.m;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The deep-link SDK's stored values; b edits them.
 */
public class a {
    public final SharedPreferences.Editor b;

    public a(Context context) {
        b = context.getSharedPreferences("linkedme_prefs", Context.MODE_PRIVATE).edit();
    }
}
