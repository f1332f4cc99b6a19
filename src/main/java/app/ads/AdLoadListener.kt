/*
 * Receives loaded interaction express ads, renders the first one and stores it in AdHolder. When
 * that ad is dismissed, it is destroyed and a new single-ad request is sent with a fresh listener,
 * so loading repeats after each dismissal. AdHolder.mTTAdNative must be assigned before a
 * dismissal reaches this code.
 */
package app.ads

import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

class AdLoadListener : TTAdNative.NativeExpressAdListener {

    override fun onError(i: Int, s: String?) {

    }

    override fun onNativeExpressAdLoad(list: MutableList<TTNativeExpressAd>?) {
        // Only the first ad in the list is used, and an empty list leaves AdHolder unchanged.
        if (list?.size != 0) {
            val ad = list?.get(0)
            ad!!.setExpressInteractionListener(ExpressAdInteractionListener())
            ad!!.render()
            AdHolder.expressAd = ad
        }
    }

    class ExpressAdInteractionListener : TTNativeExpressAd.AdInteractionListener {
        override fun onAdClicked(view: View?, i: Int) {

        }

        override fun onAdShow(view: View?, i: Int) {

        }

        override fun onAdDismiss() {
            AdHolder.expressAd?.destroy()
            AdHolder.expressAd = null
            // Load the next interaction ad once the current one is dismissed
            val adSlot =
                AdSlot.Builder()
                    .setCodeId("YOUR_AD_CODE_ID")
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(300f, 200f)
                    .build()
            // Reading the lateinit loader throws if it was never assigned.
            val adNative = AdHolder.mTTAdNative
            adNative.loadInteractionExpressAd(adSlot, AdLoadListener())
        }

        override fun onRenderSuccess(view: View?, v: Float, v1: Float) {
        }

        override fun onRenderFail(view: View?, s: String?, i: Int) {

        }
    }
}
