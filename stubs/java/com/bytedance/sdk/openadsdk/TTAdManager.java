// Stand-in for the Pangle ads SDK's TTAdManager: written from this app's callers.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {
    /** The error code every load reports: no ad is available. */
    public static final int ERROR_NO_AD = 20001;

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new NoFillAdNative();
    }

    /** Answers every load, on the main looper, with ERROR_NO_AD. */
    private static final class NoFillAdNative implements TTAdNative {
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());

        private static String message(AdSlot adSlot) {
            return "no ad available for code id " + (adSlot == null ? null : adSlot.getCodeId());
        }

        @Override
        public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
            mMainHandler.post(() -> listener.onError(ERROR_NO_AD, message(adSlot)));
        }

        @Override
        public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
            mMainHandler.post(() -> listener.onError(ERROR_NO_AD, message(adSlot)));
        }
    }
}
