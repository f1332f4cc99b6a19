package app.base.core;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.jaldevex.install.LoadActivity;

/**
 * Splash ad results: a loaded ad is shown in the splash container; no ad, an error or a timeout
 * hands over to the main screen.
 */
public class SplashAdListener implements TTAdNative.SplashAdListener {
    private final LoadActivity activity;

    public SplashAdListener(LoadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(int code, String message) {
        LoadActivity.showMessage(activity, message);
        LoadActivity.onAdDismissed(activity);
    }

    @Override
    public void onTimeout() {
        LoadActivity.onAdDismissed(activity);
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        if (ad == null || ad.getSplashView() == null) {
            LoadActivity.onAdDismissed(activity);
            return;
        }
        activity.container.removeAllViews();
        activity.container.addView(ad.getSplashView());
    }
}
