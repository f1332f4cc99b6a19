/*
 * Covers the mine tab and the screens it leads to, using UserFlow to start the app, sign in and
 * open the tab. Session tests check that UserSession restores a saved login on the next start
 * while it is under 30 days old. Once it is older, the session is dropped with a toast and the sp0
 * token is cleared. Menu tests follow each click to the started activity and check its content.
 * openList signs in a new user, adds games through toggleCollection and opens the favourites or
 * reservations list, whose rows open details with request code 12345 and are removed through the
 * delete layout revealed by a left swipe.
 */
package com.jaldevex.install

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.toggleCollection
import app.collection.ui.CollectionAdapter
import app.download.DownloadManager
import app.user.action.UserSession
import com.google.gson.JsonParser
import com.jaldevex.install.data.LoginInfo
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.user.AboutActivity
import com.jaldevex.install.ui.user.FeedbackActivity
import com.jaldevex.install.ui.user.LoginActivity
import com.jaldevex.install.ui.user.MyCollectionActivity
import com.jaldevex.install.ui.user.MySubscribeActivity
import com.jaldevex.install.ui.user.PrivacyPolicyActivity
import com.suixininstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserCentreTest {
    /**
     * Shows the login prompt for a guest and the display name once signed in.
     */
    private fun name(main: com.jaldevex.install.ui.MainActivity) =
        main.mineFragment!!.requireView().findViewById<TextView>(R.id.tv_username).text.toString()

    // Job 37
    @Test
    fun guestSeesTheLoginPromptAndEachMenuRowOpensItsScreen() {
        val main = UserFlow.start()
        val view = UserFlow.mine(main).requireView()
        assertEquals("立即登录", name(main))
        // nextStartedActivity consumes each click's started activity, so every check sees only its
        // own click.
        mapOf(R.id.iv_user to LoginActivity::class.java, R.id.tv_username to LoginActivity::class.java,
            R.id.ll_feedback to FeedbackActivity::class.java, R.id.ll_my_collection to MyCollectionActivity::class.java,
            R.id.ll_my_subscribe to MySubscribeActivity::class.java, R.id.ll_privacy_policy to PrivacyPolicyActivity::class.java,
            R.id.ll_download_manage to DownloadTasksActivity::class.java, R.id.ll_about to AboutActivity::class.java
        ).forEach { (id, cls) ->
            view.findViewById<View>(id).performClick()
            assertEquals(cls.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }

    // Job 38
    @Test
    fun loginShowsTheUserAndTheNextStartRestoresTheSession() {
        val main = UserFlow.signIn("alice", "alice123")
        assertTrue(ShadowToast.showedToast("登录成功"))
        // The tab shows the display name, not the login name.
        assertEquals("爱丽丝", name(main))
        UserFlow.profile(main)
        // A new start with no login step must still restore the user from the saved session.
        val again = UserFlow.start()
        assertEquals("alice", UserSession.loginInfo.userInfo.username)
        UserFlow.mine(again)
        assertEquals("爱丽丝", name(again))
    }

    @Test
    fun aWrongPasswordKeepsTheLoginScreenOpenForAnotherTry() {
        val main = UserFlow.start()
        val login = UserFlow.logIn(main, "alice", "not-her-password")
        assertTrue(UserFlow.toast("用户名或密码错误"))
        // The screen stays open with all three login buttons enabled, and the session stays guest.
        assertFalse(login.isFinishing)
        listOf(R.id.tv_login_button, R.id.iv_wx_login, R.id.tv_wb_login).forEach { assertTrue(login.findViewById<View>(it).isEnabled) }
        assertTrue(UserSession.isGuest())
    }

    @Test
    fun aSavedSessionIsKeptFor30DaysThenDroppedAtStart() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // 29 days is inside the 30-day limit and 31 is outside it. Each pass saves a session with
        // lastLogin that many days back, at 86,400,000 ms a day, and then starts the app.
        for ((days, kept) in listOf(29 to true, 31 to false)) {
            UserSession.saveSession(app, LoginInfo("", "seed-token-bob", LoginInfo.UserInfo("bob", "鲍勃", "10002", "", "", "", 1, false))
                .apply { lastLogin = System.currentTimeMillis() - days * 86400000L })
            UserFlow.start()
            assertEquals(kept, !UserSession.isGuest())
            assertEquals(!kept, ShadowToast.showedToast("用户登录过期"))
            // The token key in sp0 survives only while the session is kept.
            assertEquals(kept, app.getSharedPreferences("sp0", 0).contains("token"))
        }
    }

    // Job 53
    @Test
    fun aboutFindsTheNewerVersionAndTheUpdateDownloadsIt() {
        val main = UserFlow.start()
        UserFlow.mine(main).requireView().findViewById<View>(R.id.ll_about).performClick()
        val about = AppDriver.follow(main, AboutActivity::class.java)
        // The screen must show the newer version text and a visible update button.
        assertTrue(AppDriver.waitFor { about.findViewById<TextView>(R.id.tv_newest_version).text == "最新版本：v1.0.1" })
        val button = about.findViewById<TextView>(R.id.tv_update_button)
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        AppDriver.follow(about, DownloadTasksActivity::class.java)
        // The button is disabled once the update download has started.
        assertFalse(button.isEnabled)
        // The task is looked up by the URL the version endpoint returns and must carry versioncode
        // 2; pausing it stops the download before the test ends.
        val url = JsonParser.parseString(UserFlow.get("https://api.installer.example/installer/appversion?package=com.jaldevex.install"))
            .asJsonObject["data"].asJsonObject["url"].asString
        assertEquals(2, DownloadManager.findTask(url)!!.versioncode)
        DownloadManager.pauseTask(url)
    }

    @Test
    fun aboutSaysLatestWhenTheInstalledVersionIsTheNewest() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // Reinstalling this package with versionCode 2 makes it match the newest version, so the
        // screen says it is current and hides the button.
        shadowOf(app.packageManager).installPackage(app.packageManager.getPackageInfo(app.packageName, 0).apply { versionCode = 2 })
        val about = org.robolectric.Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertTrue(AppDriver.waitFor { about.findViewById<TextView>(R.id.tv_newest_version).text == "已是最新版本" })
        assertEquals(View.GONE, about.findViewById<View>(R.id.tv_update_button).visibility)
    }

    // Job 54
    @Test
    fun feedbackOpensTheFeedbackPage() {
        val main = UserFlow.start()
        UserFlow.mine(main).requireView().findViewById<View>(R.id.ll_feedback).performClick()
        val page = AppDriver.follow(main, FeedbackActivity::class.java)
        // The feedback page must load its fixed address with JavaScript turned on.
        assertEquals("https://m.gamesite.example/appabout.html", shadowOf(page.webView).lastLoadedUrl)
        assertTrue(page.webView.settings.javaScriptEnabled)
    }

    // Job 55
    @Test
    fun privacyPolicyShowsTheBundledText() {
        val main = UserFlow.start()
        UserFlow.mine(main).requireView().findViewById<View>(R.id.ll_privacy_policy).performClick()
        val page = AppDriver.follow(main, PrivacyPolicyActivity::class.java)
        assertTrue(AppDriver.waitFor { "我们收集的信息" in page.findViewById<TextView>(R.id.txtPrivacyHtml).text.toString() })
        // The left frame closes the page.
        UserFlow.click(page, R.id.frameLayoutLeft)
        assertTrue(page.isFinishing)
    }

    private fun swipeLeft(row: View) {
        // All events share one time and a mid-height y, while x goes 200, 120, 40: a left drag of
        // 160 pixels.
        val t = SystemClock.uptimeMillis(); val y = row.height / 2f
        listOf(MotionEvent.ACTION_DOWN to 200f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_UP to 40f)
            .forEach { (action, x) -> row.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0)) }
    }

    private fun titles(list: RecyclerView) = (list.adapter as CollectionAdapter).items.map { it.title }

    /** Signs a new user in with these games in the list of the type (1 favourites, 2 reservations), and opens the list. */
    private fun openList(type: Int, row: Int, cls: Class<out android.app.Activity>, vararg ids: String): RecyclerView {
        val (name, pwd) = UserFlow.newUser()
        val main = UserFlow.signIn(name, pwd)
        // Each id is added to the list of the given type through the API, which must report
        // success.
        ids.forEach { assertTrue(toggleCollection(UserSession.loginInfo.token, type, it, 0).status) }
        main.mineFragment!!.requireView().findViewById<View>(row).performClick()
        // Type 1 reads the favourites RecyclerView, and any other type reads the reservations one.
        val list = AppDriver.follow(main, cls).findViewById<RecyclerView>(if (type == 1) R.id.rv_collection else R.id.rv_subscribe)
        // Waits for exactly the added games, then settles so their holders exist.
        assertTrue(AppDriver.waitFor { list.adapter!!.itemCount == ids.size })
        AppDriver.settle(200)
        return list
    }

    // Job 56
    @Test
    fun favouritesListOpensARowRefreshesAndDeletesBySwipe() {
        val list = openList(1, R.id.ll_my_collection, MyCollectionActivity::class.java, "1012", "1001")
        val screen = list.context as MyCollectionActivity
        assertEquals(listOf("星海远征", "消消乐园"), titles(list))
        val row = list.findViewHolderForAdapterPosition(0) as CollectionAdapter.ItemViewHolder
        val t = SystemClock.uptimeMillis()
        // A tap without movement opens the game detail for a result.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { row.itemView.dispatchTouchEvent(MotionEvent.obtain(t, t, it, 50f, 20f, 0)) }
        val detail = shadowOf(screen).nextStartedActivityForResult
        assertEquals(DetailPageActivity::class.java.name, detail.intent.component!!.className)
        assertEquals(12345, detail.requestCode)
        // The swipe reveals the delete layout, whose click removes the row.
        swipeLeft(row.itemView)
        row.deleteLayout.performClick()
        assertTrue(AppDriver.waitFor { titles(list) == listOf("消消乐园") })
        // A game added through the API appears only after a pull to refresh, which must also end
        // the refreshing state.
        toggleCollection(UserSession.loginInfo.token, 1, "1030", 0)
        val refresh = screen.findViewById<SwipeRefreshLayout>(R.id.srl_collection)
        Screen.pull(refresh)
        assertTrue(AppDriver.waitFor { titles(list).size == 2 && !refresh.isRefreshing })
    }

    // Job 57
    @Test
    fun reservationsListOpensARowAndCancelsBySwipe() {
        val list = openList(2, R.id.ll_my_subscribe, MySubscribeActivity::class.java, "1028")
        val row = list.findViewHolderForAdapterPosition(0) as CollectionAdapter.ItemViewHolder
        // Reservation rows leave the size text empty.
        assertEquals("", row.sizeView.text.toString())
        row.itemView.performClick()
        assertEquals(12345, shadowOf(list.context as MySubscribeActivity).nextStartedActivityForResult.requestCode)
        // Deleting before any swipe leaves the row in place, so one item remains after 300 ms.
        row.deleteLayout.performClick()
        AppDriver.settle(300)
        assertEquals(1, titles(list).size)
        // After a left swipe, the same click cancels the reservation.
        swipeLeft(row.itemView)
        row.deleteLayout.performClick()
        assertTrue(AppDriver.waitFor { titles(list).isEmpty() })
    }
}
