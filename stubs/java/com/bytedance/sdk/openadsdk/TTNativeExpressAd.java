// Stand-in for the Pangle ads SDK's TTNativeExpressAd: written from this app's callers.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

/**
 * A loaded template ad.
 */
public interface TTNativeExpressAd {
    void setExpressInteractionListener(AdInteractionListener listener);

    void render();

    void showInteractionExpressAd(Activity activity);

    void destroy();

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdDismiss();

        void onRenderSuccess(View view, float width, float height);

        void onRenderFail(View view, String message, int code);
    }
}
