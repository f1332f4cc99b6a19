package com.jaldevex.install

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import app.ads.AdHolder
import app.base.core.ads.AdSdkInitializer
import app.core.main.wechat.WxApiHelper
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.user.LoginActivity
import com.jaldevex.install.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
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

/** The entries and services around the main screen: URI scheme, push click, third-party sign-in, ads. */
@RunWith(RobolectricTestRunner::class)
class EntryTest {
    // Job 6
    @Test
    fun uriSchemeLinkRelaunchesTheAppFromItsLauncherActivity() {
        AppDriver.launch()
        val entry = Robolectric.buildActivity(UriSchemeProcessActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("jaldevexinstall://open"))).setup().get()
        assertTrue(entry.isFinishing)
        val relaunch = shadowOf(entry).peekNextStartedActivity()
        assertEquals(Intent.ACTION_MAIN, relaunch.action)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, relaunch.flags)
        AppDriver.follow(AppDriver.follow(entry, LoadActivity::class.java), MainActivity::class.java)
    }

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
        val loginController = AppDriver.followController(main, LoginActivity::class.java)
        val login = loginController.get()
        // WeChat: the request goes to the SDK for this screen; no WeChat app answers here.
        UserFlow.click(login, R.id.iv_wx_login)
        assertNotNull(WxApiHelper.getInstance().api)
        assertEquals(LoginActivity::class.java, WxApiHelper.getInstance().activityClass)
        // What is not WeChat's answer closes the entry; an answer goes back to the screen that asked.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).setup().get()
        assertTrue(entry.isFinishing)
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        val back = shadowOf(entry).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, back.component!!.className)
        assertNotNull(WxApiHelper.getInstance().callback)
        loginController.newIntent(back)
        assertNull(WxApiHelper.getInstance().callback)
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
