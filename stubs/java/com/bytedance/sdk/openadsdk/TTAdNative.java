// Stand-in for the Pangle ads SDK's TTAdNative: written from this app's callers.
package com.bytedance.sdk.openadsdk;

import java.util.List;

/**
 * Loads ads; each load reports to its listener on the main thread.
 */
public interface TTAdNative {
    void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

    void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout);

    interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
