package app.base.core.startup;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.jaldevex.install.MyApplication;

/**
 * Process start-up work that must come before the SDKs: the application's main-thread handler.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init(Application application) {
        if (application instanceof MyApplication) {
            ((MyApplication) application).mainHandler = new Handler(Looper.getMainLooper());
        }
    }
}
