// Stand-in for the LinkedME deep-link SDK's entry class, under the obfuscated names the app calls: written from this app's callers.
package m.g.a.a;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;

/**
 * Delivers what a launching intent carries: when one of the app's activities starts from an
 * intent whose data Uri has query parameters, the handle activity set by x() is started with
 * those parameters as the link's control parameters (extras "lmLinkProperties" and
 * "lmUniversalObject"). With y(true) this happens as the activity is created, otherwise when it
 * resumes. Each intent is delivered once.
 */
public class a {
    private static final String EXTRA_HANDLED = "lkme_handled";
    private static a sInstance;

    private final Context appContext;
    private boolean immediate;
    private String handleActivity;
    private m.g.a.a.m.a prefHelper;

    private a(Context appContext) {
        this.appContext = appContext;
    }

    /** Creates the instance for the running application and starts watching its activities; the key is not needed here. */
    public static a r(Context context, String key) {
        if (sInstance == null || sInstance.appContext != context.getApplicationContext()) {
            sInstance = new a(context.getApplicationContext());
            if (sInstance.appContext instanceof Application) {
                ((Application) sInstance.appContext).registerActivityLifecycleCallbacks(sInstance.callbacks);
            }
        }
        return sInstance;
    }

    /** The instance made by r(). */
    public static a q() {
        return sInstance;
    }

    /** Whether links are delivered as the activity is created (true) or when it resumes. */
    public void y(boolean immediate) {
        this.immediate = immediate;
    }

    /** The class name of the activity that receives the links. */
    public void x(String handleActivityClassName) {
        this.handleActivity = handleActivityClassName;
    }

    public m.g.a.a.m.a i() {
        if (prefHelper == null) {
            prefHelper = new m.g.a.a.m.a(appContext);
        }
        return prefHelper;
    }

    private void deliver(Activity activity) {
        Intent intent = activity.getIntent();
        if (handleActivity == null || handleActivity.equals(activity.getClass().getName())
                || intent == null || intent.getBooleanExtra(EXTRA_HANDLED, false)) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null || !uri.isHierarchical() || uri.getQueryParameterNames().isEmpty()) {
            return;
        }
        intent.putExtra(EXTRA_HANDLED, true);
        HashMap<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        i().b.putString("lkme_session_params", uri.getEncodedQuery()).apply();
        Intent handle = new Intent().setClassName(activity, handleActivity);
        handle.putExtra("lmLinkProperties", new m.g.a.a.n.a(params.get("channel"), uri.toString(), params));
        handle.putExtra("lmUniversalObject", new m.g.a.a.k.a(params.get("title"), new HashMap<>(params)));
        activity.startActivity(handle);
    }

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (immediate) {
                deliver(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (!immediate) {
                deliver(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
