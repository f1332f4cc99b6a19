package app.base.core.ads;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Starts the ad SDK once; initialized tells the app and the splash screen whether it came up.
 */
public final class AdSdkInitializer {
    public static boolean initialized;

    private AdSdkInitializer() {
    }

    public static void init(Context context) {
        if (initialized) {
            return;
        }
        TTAdConfig config = new TTAdConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .appName("安装器")
                .build();
        TTAdSdk.init(context, config, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                initialized = true;
            }

            @Override
            public void fail(int code, String message) {
                initialized = false;
            }
        });
    }
}
