// Stand-in for the Pangle ads SDK's TTAdSdk: written from this app's callers.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Start-up of the ad SDK. No ad network is reachable here: start-up succeeds at once and every
 * ad load later reports that no ad is available.
 */
public class TTAdSdk {
    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    private static final TTAdManager sAdManager = new TTAdManager();

    /** Calls callback.success() before returning. */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (callback != null) {
            callback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
