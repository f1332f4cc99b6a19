/*
 * Drives the game details page under Robolectric, from a tap in a home list through loading, tabs,
 * top bar, install button, reservation, favourite, share, screenshots and related games.
 * DetailSteps holds the shared moves: open a game from a home line, wait until the first fragment
 * reports its start done, drain the started-activity queue and sign in on the login screen it
 * reached. Most tests drain the queue once before the tap they check, so the next read returns
 * only what that tap launched. Network calls go through the app's own HTTP client, and
 * intercepting lets one block add a failure or a stall to it.
 */
package com.jaldevex.install

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.api.ScreenshotPagerAdapter
import app.api.ViewListPagerAdapter
import app.api.getCollectionStatus
import app.api.toggleCollection
import app.download.DownloadManager
import app.user.action.UserSession
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.home.ShowScreenshotActivity
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import com.jaldevex.install.ui.user.LoginActivity
import com.jaldevex.install.widget.RecommendLine
import com.suixininstall.tool.R
import okhttp3.Interceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Steps the detail and comment tests share: reach a game from the home tab, sign in, watch the network. */
object DetailSteps {
    /** Taps the text where it takes taps: itself or the row around it. */
    fun click(v: View, text: String) {
        // Screen.text finds the view showing the text, and the loop climbs its parents until one
        // has a click listener, so a label inside a clickable row still fires the row's handler.
        var row: View = Screen.text(v, text)!!
        while (!row.hasOnClickListeners()) row = row.parent as View
        row.performClick()
    }

    /** Opens the game shown under the name in a home line, from the app's launcher. */
    fun openFromHome(name: String, line: Int = R.id.recommend_hotPro): DetailPageActivity {
        // Finds the RecyclerView inside the given RecommendLine, waits until the named game is
        // drawn there, taps it and then picks up the DetailPageActivity that the main screen
        // started.
        val main = AppDriver.launch()
        val rv = main.findViewById<RecommendLine>(line).findViewById<RecyclerView>(R.id.rv_recommend)
        assertTrue(AppDriver.waitFor { Screen.text(rv, name) != null })
        click(rv, name)
        return ready(AppDriver.follow(main, DetailPageActivity::class.java))
    }

    /** The details page has finished its start, so the bottom bar takes taps. */
    fun ready(detail: DetailPageActivity): DetailPageActivity {
        // Before the fragment list is filled, indexing it throws; runCatching turns that into
        // false, so the wait keeps polling instead of failing the test.
        assertTrue(AppDriver.waitFor { runCatching { detail.mFragmentList[0].initDone }.getOrDefault(false) })
        return detail
    }

    /** Every activity started since the last call, oldest first. */
    fun started(from: Activity): List<Intent> = generateSequence { shadowOf(from).nextStartedActivity }.toList().asReversed()

    /**
     * Reads the GameItemData that list and detail screens pass under the "data" extra; a missing
     * extra fails the test with a null-pointer error.
     */
    fun game(intent: Intent): GameItemData = intent.getParcelableExtra("data")!!

    /** The guest was sent to the login screen: signs alice in there. */
    fun signIn(from: Activity) {
        // started pops every pending start, newest first, then reverses them, so last() is the
        // most recent launch, which must be the login screen the guest tap opened; the read also
        // empties the queue.
        val intent = started(from).last()
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        // Builds the login screen from the very intent the app sent and submits the test account,
        // after which UserSession must report a signed-in user.
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        assertTrue(UserFlow.submit(login, "alice", "alice123"))
        assertFalse(UserSession.isGuest())
    }

    /** Runs block with one more interceptor on the app's HTTP client. */
    fun <T> intercepting(interceptor: Interceptor, block: () -> T): T = Screen.withClient({ it.addInterceptor(interceptor) }, block)

    /**
     * Robolectric's shadow records which resource id a drawable was loaded from, so the tests
     * compare icons by id rather than by pixels.
     */
    fun iconOf(v: ImageView) = shadowOf(v.drawable).createdFromResId
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class DetailTest {
    @Test
    fun detailLoadsTheGameAndRetriesAfterAFailedLoad() {
        // Allows exactly one failure: the first /gamedetail request sees 1 > 0, drops the counter
        // to 0 and throws, and every later one sees 0 > 0 as false and goes through.
        var failures = 1
        // The page is returned from the block, so its failed load, the retry and the reload all
        // happen while the failing interceptor is in place.
        val detail = DetailSteps.intercepting({ chain ->
            if (chain.request().url.encodedPath.endsWith("/gamedetail") && failures-- > 0) throw IOException("offline")
            chain.proceed(chain.request())
        }) {
            val main = AppDriver.launch()
            val rv = main.findViewById<RecommendLine>(R.id.recommend_hotPro).findViewById<RecyclerView>(R.id.rv_recommend)
            assertTrue(AppDriver.waitFor { rv.childCount > 0 })
            // Taps the first row rather than a named game, so the checks below expect whatever
            // game the hot line lists first.
            rv.getChildAt(0).performClick()
            val detail = AppDriver.follow(main, DetailPageActivity::class.java)
            val retry = detail.findViewById<TextView>(R.id.tv_late_init_retry_a)
            // The failed load shows the retry text; tapping it repeats the request, which now
            // passes, and ready waits until the reload is done.
            assertTrue(AppDriver.waitFor { retry.visibility == View.VISIBLE })
            retry.performClick()
            DetailSteps.ready(detail)
        }
        // After the successful retry the progress overlay is hidden, and the fields carry the
        // server's data for the game.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.fl_late_init_progress_a).visibility)
        assertEquals("消消乐园", detail.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("休闲益智", detail.findViewById<TextView>(R.id.tv_type).text.toString())
        assertEquals("56.3MB", detail.findViewById<TextView>(R.id.tv_size).text.toString())
        assertEquals(listOf("消除", "休闲", "单机"), AppDriver.texts(detail.findViewById<LinearLayout>(R.id.ll_tags)))
        val icon = detail.findViewById<ImageView>(R.id.iv_icon)
        // The icon loads asynchronously, so the wait accepts only a drawable whose resource is not
        // the placeholder.
        assertTrue(AppDriver.waitFor { icon.drawable != null && DetailSteps.iconOf(icon) != R.mipmap.ic_game_placeholder })
        // A guest has no favourite; the game has a file, so the button downloads it.
        assertEquals(R.mipmap.ic_collection, DetailSteps.iconOf(detail.findViewById(R.id.iv_collection)))
        // The button formats the size with two decimals, unlike the tv_size text above.
        assertEquals("下载 (56.30MB)", detail.findViewById<TextView>(R.id.tv_install).text.toString())
    }

    @Test
    fun tabsSwitchBetweenDetailsAndComments() {
        val detail = DetailSteps.openFromHome("消消乐园")
        val tabs = detail.findViewById<View>(R.id.mi_switch_details_comment)
        val pager = detail.findViewById<ViewPager>(R.id.vp_detail)
        // Tabs are found by their label inside the switch view; the second tab moves the pager to
        // page 1 and hides the bottom bar's install, share and favourite controls.
        DetailSteps.click(tabs, "评论")
        assertEquals(1, pager.currentItem)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.rv_comment).visibility)
        for (id in listOf(R.id.tv_install, R.id.iv_share, R.id.iv_collection)) assertEquals(View.GONE, detail.findViewById<View>(id).visibility)
        // The comment page loads its rows once shown.
        val comments = detail.mFragmentList[1].requireView().findViewById<RecyclerView>(R.id.xrv_comment)
        // A row with a non-zero height shows the comments were laid out, not only bound.
        assertTrue(AppDriver.waitFor { comments.childCount > 0 && comments.getChildAt(0).height > 0 })
        // Going back to the first tab restores page 0, hides the comment list and shows the
        // install button again.
        DetailSteps.click(tabs, "详情")
        assertEquals(0, pager.currentItem)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.rv_comment).visibility)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tv_install).visibility)
    }

    @Test
    fun topBarGoesBackToSearchAndToTheDownloadManager() {
        val detail = DetailSteps.openFromHome("消消乐园")
        // Drains the starts made while opening the page, so the list below holds only the two
        // top-bar launches, in tap order.
        DetailSteps.started(detail)
        detail.findViewById<View>(R.id.iv_search).performClick()
        detail.findViewById<View>(R.id.iv_download).performClick()
        assertEquals(listOf(GameSearchActivity::class.java.name, DownloadTasksActivity::class.java.name),
            DetailSteps.started(detail).map { it.component?.className })
        // A task added meanwhile shows on the badge when the manager screen returns.
        DownloadManager.addTask(null, DetailPageActivity.itemData.toDownloadData().apply { downurl += "?badge" })
        // Simulates coming back from the download manager; the page is expected to recount tasks
        // on that result and show 1 on the badge.
        shadowOf(detail).receiveResult(Intent(detail, DownloadTasksActivity::class.java), Activity.RESULT_CANCELED, null)
        val badge = detail.findViewById<TextView>(R.id.tv_download_number)
        assertTrue(AppDriver.waitFor { badge.visibility == View.VISIBLE && badge.text.toString() == "1" })
        detail.findViewById<View>(R.id.iv_back).performClick()
        // The back arrow finishes the page.
        assertTrue(detail.isFinishing)
    }

    @Test
    fun installButtonDownloadsPausesResumesAndInstalls() {
        // Registers free space so the download passes its storage check.
        DownloadKit.freeSpace()
        // The parts of the file wait at the gate, so the pause lands while the download runs.
        val gate = CountDownLatch(1)
        DetailSteps.intercepting({ chain ->
            if (chain.request().header("Range") != null) gate.await(20, TimeUnit.SECONDS)
            chain.proceed(chain.request())
        }) {
            val detail = DetailSteps.openFromHome("极速狂飙")
            val button = detail.findViewById<TextView>(R.id.tv_install)
            val url = DetailPageActivity.itemData.path!!
            button.performClick()
            assertEquals("暂停 (0%)", button.text.toString())
            // Downtype codes as these tests pair them with the button: 1 while downloading, 2
            // paused, 3 finished, 4 once handed to the installer.
            assertEquals(1, DownloadManager.findTask(url)!!.downtype)
            button.performClick()
            // The button is disabled while the pause takes effect, so the wait needs it enabled
            // again with the resume label before the next tap.
            assertTrue(AppDriver.waitFor { button.isEnabled && button.text.startsWith("继续") })
            assertEquals(2, DownloadManager.findTask(url)!!.downtype)
            button.performClick()
            assertTrue(button.text.startsWith("暂停"))
            // Opening the gate lets the resumed parts run to the end; the wait allows up to 30
            // seconds for the install label.
            gate.countDown()
            assertTrue(AppDriver.waitFor(30000) { button.text.toString() == "安装" })
            val task = DownloadManager.findTask(url)!!
            assertEquals(3, task.downtype)
            // The package name is read from the downloaded file, since the assertion checks the
            // finished task.
            assertEquals("com.example.jisu", task.packagename)
            DetailSteps.started(detail)
            // With install permission granted, the tap starts the package installer straight away
            // as one activity with the APK MIME type.
            shadowOf(detail.packageManager).setCanRequestPackageInstalls(true)
            button.performClick()
            val install = DetailSteps.started(detail).single()
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals(4, task.downtype)
        }
    }

    @Test
    fun reserveSendsAGuestToLoginThenIsKeptOnTheServer() {
        // This game is taken from the daily line and shows the reserve label instead of a
        // download.
        val detail = DetailSteps.openFromHome("龙之谷新世界", R.id.recommend_dailyPro)
        val button = detail.findViewById<TextView>(R.id.tv_install)
        assertEquals("预约", button.text.toString())
        DetailSteps.started(detail)
        // As a guest the tap opens login; signIn checks that and logs in.
        button.performClick()
        DetailSteps.signIn(detail)
        val token = UserSession.loginInfo.token
        try {
            button.performClick()
            assertTrue(AppDriver.waitFor { button.text.toString() == "已预约" })
            assertFalse(button.isEnabled)
            // The server check uses type 2 here and type 1 in the favourite test; a status of 1
            // means the reservation is stored.
            assertEquals(1, getCollectionStatus(token, 2, "1029").data)
            // Opened again, the page shows the stored reservation.
            detail.finish()
            // A fresh page built from the same intent must load the reservation from the server
            // rather than from the first page's state.
            val again = Robolectric.buildActivity(DetailPageActivity::class.java, detail.intent).setup().get()
            assertTrue(AppDriver.waitFor { again.findViewById<TextView>(R.id.tv_install).text.toString() == "已预约" })
        } finally {
            // Undoes the reservation the test made, so later runs again see the reserve label.
            toggleCollection(token, 2, "1029", 1)
        }
    }

    @Test
    fun favouriteSendsAGuestToLoginThenTogglesOnTheServer() {
        val detail = DetailSteps.openFromHome("三国志略")
        val heart = detail.findViewById<ImageView>(R.id.iv_collection)
        // itemData is read from the class, not the page, and its id keys the server calls below.
        val id = DetailPageActivity.itemData.id
        DetailSteps.started(detail)
        heart.performClick()
        DetailSteps.signIn(detail)
        val token = UserSession.loginInfo.token
        // Remembered so the finally block can restore a favourite the account already held before
        // the test.
        val before = getCollectionStatus(token, 1, id).data
        try {
            // The page was loaded as a guest, so the first tap adds the favourite.
            heart.performClick()
            assertTrue(AppDriver.waitFor { detail.collected })
            assertEquals(R.drawable.ic_select_36, DetailSteps.iconOf(heart))
            assertEquals(1, getCollectionStatus(token, 1, id).data)
            // Reopened while signed in, the page loads the stored favourite and shows the filled
            // icon.
            val again = DetailSteps.ready(Robolectric.buildActivity(DetailPageActivity::class.java, detail.intent).setup().get())
            assertEquals(R.mipmap.ic_collection1, DetailSteps.iconOf(again.findViewById(R.id.iv_collection)))
            // A tap on the reopened page removes the favourite, both in the page state and on the
            // server.
            again.findViewById<View>(R.id.iv_collection).performClick()
            assertTrue(AppDriver.waitFor { !again.collected })
            assertEquals(R.drawable.ic_unselect_36, DetailSteps.iconOf(again.findViewById(R.id.iv_collection)))
            assertEquals(0, getCollectionStatus(token, 1, id).data)
        } finally {
            // The test ends with no favourite; if there was one before, it is added back.
            if (before == 1) toggleCollection(token, 1, id, 0)
        }
    }

    @Test
    fun shareSendsTheGamesNameAndLink() {
        val detail = DetailSteps.openFromHome("剑影江湖")
        // Drains earlier starts so single() sees only the share chooser.
        DetailSteps.started(detail)
        detail.findViewById<View>(R.id.iv_share).performClick()
        val chooser = DetailSteps.started(detail).single()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent in EXTRA_INTENT; its text must start with the
        // name line and end with the APK address.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("名称：剑影江湖"))
        assertTrue(text, text.endsWith("地址：https://api.installer.example/files/apk/com.example.jianying-301.apk"))
    }

    @Test
    fun screenshotsOpenTheViewerAndTheIntroductionExpandsAndShowsItsImages() {
        val detail = DetailSteps.openFromHome("消消乐园")
        val shots = detail.findViewById<RecyclerView>(R.id.rv_screenshot)
        // At least two shots must be laid out so the second one can be tapped.
        assertTrue(AppDriver.waitFor { shots.childCount > 1 })
        DetailSteps.started(detail)
        shots.getChildAt(1).findViewById<View>(R.id.iv_screenshot).performClick()
        // The viewer is built from the intent the tap sent; it holds all three shots and opens on
        // the tapped index 1.
        val viewer = Robolectric.buildActivity(ShowScreenshotActivity::class.java, DetailSteps.started(detail).single()).setup().get()
        val pager = viewer.findViewById<ViewPager>(R.id.vp_screenshot)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        // Lets the pager finish its layout before its page image is tapped; a tap on the image
        // closes the viewer.
        AppDriver.settle(300)
        (pager.adapter as ScreenshotPagerAdapter).images[1].performClick()
        assertTrue(viewer.isFinishing)

        val intro = detail.findViewById<TextView>(R.id.tv_detailed_introduction)
        val expand = detail.findViewById<TextView>(R.id.tv_detailed_introduction_expand)
        // Collapsed, the introduction is limited to 3 lines; expanding lifts the limit to
        // Int.MAX_VALUE and changes the toggle's label, and a second tap restores both.
        assertEquals(3, intro.maxLines)
        expand.performClick()
        assertEquals(Int.MAX_VALUE, intro.maxLines)
        assertEquals("折叠", expand.text.toString())
        expand.performClick()
        assertEquals(3, intro.maxLines)
        assertEquals("展开", expand.text.toString())

        // The inline image is fetched, fills the width and opens the viewer when tapped.
        assertTrue(AppDriver.waitFor { (intro.text as? Spanned)?.getSpans(0, intro.text.length, ClickableSpan::class.java)?.isNotEmpty() == true })
        // The wait above ends only once a clickable span exists, which marks the inline image as
        // loaded.
        val text = intro.text as Spanned
        val image = text.getSpans(0, text.length, ImageSpan::class.java).single()
        assertEquals("https://api.installer.example/files/img/shot-1012-1.png", image.source)
        assertTrue(image.drawable.intrinsicWidth > 0)
        // The drawable's bounds are scaled to the TextView's width, whatever the image's own width
        // is.
        assertEquals(intro.width, image.drawable.bounds.width())
        // Calling onClick on the span acts as a tap and must open the viewer with just that one
        // URL in its static imageUrls list.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(intro)
        assertEquals(ShowScreenshotActivity::class.java.name, DetailSteps.started(detail).single().component?.className)
        assertEquals(listOf(image.source), ShowScreenshotActivity.imageUrls)
    }

    @Test
    fun relatedCollectionsOtherVersionsAndRecommendOpenTheirGames() {
        val detail = DetailSteps.openFromHome("消消乐园")
        DetailSteps.started(detail)
        val related = detail.findViewById<ViewPager>(R.id.vp_related_collections)
        // The first tag has no other game; its neighbour's tab shows a grid.
        DetailSteps.click(detail.findViewById(R.id.mi_related_collections), "休闲")
        assertEquals(1, related.currentItem)
        // The pager's adapter keeps one view per tag tab; the current one is the grid of games for
        // that tag.
        val grid = (related.adapter as ViewListPagerAdapter).viewList[related.currentItem] as RecyclerView
        assertTrue(AppDriver.waitFor { grid.childCount > 0 })
        val first = grid.getChildAt(0)
        first.performClick()
        // The grid cell's only text is the game name, which must match the GameItemData passed to
        // the page it opened.
        assertEquals(AppDriver.texts(first).single(), DetailSteps.game(DetailSteps.started(detail).single()).name)

        val recommend = detail.findViewById<RecommendLine>(R.id.rl_recommend)
        DetailSteps.click(recommend, "幻境物语")
        // Tapping a recommended game opens a new details page, and the class-level itemData now
        // holds that game.
        val next = DetailSteps.ready(AppDriver.follow(detail, DetailPageActivity::class.java))
        assertEquals("1003", DetailPageActivity.itemData.id)
        // The other-versions list offers a variant whose tap starts a page for a different game
        // id.
        DetailSteps.click(next.findViewById(R.id.ll_other_versions), "幻境物语 国际服")
        assertEquals("1004", DetailSteps.game(DetailSteps.started(next).single()).id)
    }
}
