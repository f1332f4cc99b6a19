/*
 * Process-wide holder for the ad loader and the currently loaded express ad.
 */
package app.ads

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd

object AdHolder {
    lateinit var mTTAdNative: TTAdNative
    var expressAd: TTNativeExpressAd? = null
}
