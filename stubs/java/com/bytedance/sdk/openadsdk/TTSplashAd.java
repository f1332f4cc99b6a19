// Stand-in for the Pangle ads SDK's TTSplashAd: written from this app's callers.
package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * A loaded splash ad; its view is placed in the splash screen's container.
 */
public interface TTSplashAd {
    View getSplashView();
}
