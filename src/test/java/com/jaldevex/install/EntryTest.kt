package com.jaldevex.install

import android.content.Intent
import android.os.Looper
import android.view.View
import app.ads.AdHolder
import app.base.core.ads.AdSdkInitializer
import app.core.main.wechat.WxApiHelper
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.user.LoginActivity
import com.suixininstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The entries and services around the main screen: push click, third-party sign-in, ads. */
@RunWith(RobolectricTestRunner::class)
class EntryTest {
    // Job 7
    @Test
    fun pushClickOpensTheMainScreenAndCloses() {
        val push = Robolectric.buildActivity(PushMiddleActivity::class.java, Intent().putExtra("body", "新游上架")).setup().get()
        AppDriver.settle(200)
        assertEquals(MainActivity::class.java.name, shadowOf(push).nextStartedActivity.component!!.className)
        assertTrue(push.isFinishing)
    }

    // Jobs 39-41
    @Test
    fun loginScreenThirdPartyButtons() {
        val main = UserFlow.start()
        UserFlow.mine(main).requireView().findViewById<View>(R.id.tv_username).performClick()
        val login = AppDriver.follow(main, LoginActivity::class.java)
        // WeChat: the request goes to the SDK for this screen; no WeChat app answers here.
        UserFlow.click(login, R.id.iv_wx_login)
        assertNotNull(WxApiHelper.getInstance().api)
        assertEquals(LoginActivity::class.java, WxApiHelper.getInstance().activityClass)
        // Weibo: the Weibo app is absent, so the sign-in reports a failure.
        UserFlow.click(login, R.id.tv_wb_login)
        assertTrue(UserFlow.toast("微博授权失败"))
        // QQ does nothing.
        ShadowToast.reset()
        UserFlow.click(login, R.id.iv_qq_login)
        AppDriver.settle(200)
        assertNull(ShadowToast.getLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    // Jobs 1 and 58
    @Test
    fun adSdkStartsAndNoInterstitialShowsWithoutAnAd() {
        AppDriver.launch()
        assertTrue(AdSdkInitializer.initialized)
        assertNotNull(AdHolder.mTTAdNative)
        // The interstitial is due every two minutes, and waits for a paused screen to come back;
        // with no ad loaded nothing is shown.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().pause()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertTrue(controller.get().pendingAdShow)
        controller.resume()
        assertTrue(!controller.get().pendingAdShow && AdHolder.expressAd == null)
    }
}
