/*
 * Runs end-to-end Robolectric tests of the comment tab on a game's detail screen, against the
 * server the app's api functions reach. openComments sets the shared detail and page fields that
 * every other helper reads, so each test calls it first. Login comes next, through the comment bar
 * or a reply tap and DetailSteps.signIn. Comments are then seeded straight through submitComment,
 * bypassing the UI, and a pull-to-refresh brings them into the list. Results are checked on
 * screen, in the local like store and by reading the server's pages back. Request counts come from
 * an OkHttp interceptor installed only around the measured steps.
 */
package com.jaldevex.install

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.CommentFragment
import app.api.getCommentList
import app.api.likeComment
import app.api.submitComment
import app.base.db.DBDatabase
import app.user.action.UserSession
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.GameCommentData
import com.jaldevex.install.ui.home.CommentDetailActivity
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.home.PostCommentActivity
import com.jaldevex.install.ui.user.LoginActivity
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
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicInteger

/**
 * Native graphics and a fixed screen size let views measure and lay out. Rows then get view
 * holders, and scrolls move the list.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class CommentTest {
    private lateinit var detail: DetailPageActivity
    private lateinit var page: CommentFragment
    /**
     * This is the game whose detail screen is open, read from DetailPageActivity.itemData on each
     * access.
     */
    private val game get() = DetailPageActivity.itemData
    private val xrv get() = page.requireView().findViewById<XRecyclerView>(R.id.xrv_comment)

    private fun rows() = Screen.rows<GameCommentData>(xrv)

    /** The comment tab of 消消乐园, opened from the home tab, with its first page shown. */
    private fun openComments() {
        detail = DetailSteps.openFromHome("消消乐园")
        DetailSteps.click(detail.findViewById(R.id.mi_switch_details_comment), "评论")
        // Index 1 of the detail screen's fragment list is the comment tab's fragment.
        page = detail.mFragmentList[1] as CommentFragment
        assertTrue(AppDriver.waitFor { page.initDone && rows().isNotEmpty() })
        DetailSteps.started(detail)
    }

    /** The guest taps the comment bar, is sent to login and signs in. */
    private fun signInFromBar() {
        // For a guest, tapping the comment bar starts login, and signIn completes it.
        detail.findViewById<View>(R.id.rv_comment).performClick()
        DetailSteps.signIn(detail)
    }

    /**
     * Posts as the signed-in user straight through the api, and replyTo turns the post into a
     * reply. A nonzero code fails the test with the server's message. Otherwise the new comment's
     * id is returned, for finding its row.
     */
    private fun post(text: String, replyTo: String? = null): String {
        val sent = submitComment(game.id, game.name, text, replyTo)
        assertEquals(sent.msg, 0, sent.code)
        return sent.data!!["id"]!!
    }

    private val me get() = UserSession.loginInfo.userInfo.nickname

    /**
     * The nanoTime suffix makes each text unique, so a text from an earlier post can't be mistaken
     * for this one.
     */
    private fun unique(text: String) = "$text ${System.nanoTime()}"

    /** Pulls the list down and waits for the reload. */
    private fun pull(until: () -> Boolean) {
        // The wait needs both the caller's condition and the spinner to stop, so the next step
        // sees a finished reload.
        val srl = page.requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment)
        Screen.pull(srl)
        assertTrue(AppDriver.waitFor { until() && !srl.isRefreshing })
    }

    /**
     * A row has a view holder only once it is laid out, hence the wait. An unknown id gives
     * position -1, and the assert fails after the 15 s wait.
     */
    private fun row(id: String): View {
        val position = rows().indexOfFirst { it.id == id }
        assertTrue(AppDriver.waitFor { xrv.findViewHolderForAdapterPosition(position) != null })
        return xrv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Fetches pages 1, 2, 3 and so on lazily, stopping at the first empty page or at the first
     * comment with the id. For example, an id on page 2 costs two requests. If no page holds the
     * id, first throws NoSuchElementException.
     */
    private fun serverComment(id: String) = generateSequence(1) { it + 1 }
        .map { getCommentList(game.id, it).data?.list.orEmpty() }.takeWhile { it.isNotEmpty() }.flatten().first { it.id == id }

    /**
     * Counts only requests whose encoded path equals path exactly. Every request, counted or not,
     * is passed on unchanged.
     */
    private fun counting(path: String, count: AtomicInteger) = Interceptor { chain ->
        if (chain.request().url.encodedPath == path) count.incrementAndGet()
        chain.proceed(chain.request())
    }

    /**
     * This is the app's newest popup window. It is null before any popup was shown, hence the ?.
     * checks where none may have opened.
     */
    private fun popup() = shadowOf(detail.application).latestPopupWindow

    private fun send(text: String) {
        popup().contentView.findViewById<EditText>(R.id.et_reply).setText(text)
        popup().contentView.findViewById<View>(R.id.tv_send).performClick()
    }

    @Test
    fun commentListLoadsAndPullToRefreshShowsNewComments() {
        openComments()
        GameCommentData.queryLikeList()
        // The shown first page must match the server's page 1 comment for comment, in the same
        // order.
        assertEquals(getCommentList(game.id, 1).data!!.list!!.map { it.comment }, rows().map { it.comment })
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.tv_no_comment).visibility)
        signInFromBar()
        val text = unique("新评论")
        val id = post(text)
        // New comments come first, so the reload is done once the posted id heads the list.
        pull { rows().firstOrNull()?.id == id }
        assertTrue(text in AppDriver.texts(row(id)))
    }

    @Test
    fun likeInTheListIsStoredAndSent() {
        openComments()
        signInFromBar()
        val id = post(unique("点赞我"))
        pull { rows().firstOrNull()?.id == id }
        row(id).findViewById<View>(R.id.iv_like).performClick()
        assertTrue(AppDriver.waitFor { row(id).findViewById<TextView>(R.id.tv_like_count).text.toString() == "1" })
        assertEquals(R.mipmap.ic_liked, DetailSteps.iconOf(row(id).findViewById(R.id.iv_like)))
        // The like is also written to the local database, keyed by both comment id and game id.
        assertTrue(AppDriver.waitFor { DBDatabase.getInstance().queryCommentLikeSync().any { it.commentId == id && it.gameId == game.id } })
        assertEquals(1, serverComment(id).likeCount)
    }

    @Test
    fun replyPopupNeedsLoginAndRepliesUnderTheComment() {
        openComments()
        // A guest's reply tap opens no popup. signIn then completes the login that the tap
        // started.
        xrv.getChildAt(0).findViewById<View>(R.id.iv_reply).performClick()
        assertFalse(popup()?.isShowing == true)
        DetailSteps.signIn(detail)
        val id = post(unique("楼主"))
        post("第一条回复", id)
        pull { rows().firstOrNull()?.id == id }
        // The reply preview lists each reply as nickname, colon, text. Tapping it opens the reply
        // popup addressed to that reply's author.
        DetailSteps.click(row(id).findViewById(R.id.ll_reply_preview), "$me: 第一条回复")
        assertTrue(popup().isShowing)
        assertEquals("回复 $me：", popup().contentView.findViewById<EditText>(R.id.et_reply).hint.toString())
        val text = unique("楼中楼")
        send(text)
        assertTrue(AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "回复成功" })
        // The list reloads and the new reply shows under its comment.
        assertTrue(AppDriver.waitFor { rows().first { it.id == id }.replyList!!.any { it.comment == text } })
        assertTrue(serverComment(id).replyList!!.any { it.comment == text })
    }

    @Test
    fun commentDetailLikesRepliesSeesMoreAndRefreshes() {
        openComments()
        signInFromBar()
        val id = post(unique("详情页评论"))
        post("已有回复", id)
        pull { rows().firstOrNull()?.id == id }
        // Tapping a row opens CommentDetailActivity for that comment.
        row(id).performClick()
        val screen = AppDriver.follow(detail, CommentDetailActivity::class.java)
        val replies = screen.findViewById<View>(R.id.ll_reply_preview)
        assertEquals(1, AppDriver.texts(replies).count { it == "已有回复" })
        screen.findViewById<View>(R.id.iv_like).performClick()
        assertTrue(AppDriver.waitFor { screen.findViewById<TextView>(R.id.tv_like_count).text.toString() == "1" })
        assertEquals(R.mipmap.ic_liked, DetailSteps.iconOf(screen.findViewById(R.id.iv_like)))

        DetailSteps.click(replies, "已有回复")
        assertEquals("回复 $me：", popup().contentView.findViewById<EditText>(R.id.et_reply).hint.toString())
        val text = unique("回复回复")
        send(text)
        assertTrue(AppDriver.waitFor { serverComment(id).replyList!!.any { it.comment == text } })

        // Replies are shown from the comment the list handed over, each once.
        screen.findViewById<View>(R.id.tv_see_more).performClick()
        assertEquals(1, AppDriver.texts(replies).count { it == "已有回复" })
        val srl = screen.findViewById<SwipeRefreshLayout>(R.id.srl_comment)
        Screen.pull(srl)
        assertFalse(srl.isRefreshing)
        assertEquals(1, AppDriver.texts(replies).count { it == "已有回复" })

        screen.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(screen.isFinishing)
        // The test hands the canceled result to the detail screen itself. The list must still show
        // the like made on the comment screen.
        shadowOf(detail).receiveResult(screen.intent, Activity.RESULT_CANCELED, null)
        assertTrue(AppDriver.waitFor { row(id).findViewById<TextView>(R.id.tv_like_count).text.toString() == "1" })
    }

    @Test
    fun postingACommentAddsItToTheList() {
        openComments()
        signInFromBar()
        detail.findViewById<View>(R.id.rv_comment).performClick()
        val post = AppDriver.follow(detail, PostCommentActivity::class.java)
        val text = unique("发一条评论")
        post.findViewById<EditText>(R.id.et_content).setText(text)
        post.findViewById<View>(R.id.tv_post).performClick()
        assertTrue(AppDriver.waitFor { post.isFinishing })
        assertEquals("发表评论成功", ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(post).resultCode)
        // The OK result is delivered by hand. The list must then reload with the new comment
        // first.
        shadowOf(detail).receiveResult(post.intent, Activity.RESULT_OK, null)
        assertTrue(AppDriver.waitFor { rows().firstOrNull()?.comment == text })
    }

    @Test
    fun aLikeIsCountedOnce() {
        openComments()
        signInFromBar()
        val earlier = post(unique("早已点过"))
        val fresh = post(unique("只赞一次"))
        // This address liked the first one before the app knew of it.
        assertTrue(likeComment(earlier).data == true)
        pull { rows().map { it.id }.take(2) == listOf(fresh, earlier) }
        val likes = AtomicInteger()
        DetailSteps.intercepting(counting("/api/DingCai", likes)) {
            row(fresh).findViewById<View>(R.id.iv_like).performClick()
            assertTrue(AppDriver.waitFor { rows()[0].isLiked })
            // A second tap on a row already liked sends no request and leaves the count at 1.
            row(fresh).findViewById<View>(R.id.iv_like).performClick()
            AppDriver.settle(500)
            assertEquals(1, likes.get())
            assertEquals(1, rows()[0].likeCount)

            // Tapping the comment liked only through the api brings a refusal toast. The row still
            // ends up marked liked, with its count left at 1.
            row(earlier).findViewById<View>(R.id.iv_like).performClick()
            assertTrue(AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "您已顶踩过该评论" })
            assertTrue(rows()[1].isLiked)
            assertEquals(1, rows()[1].likeCount)
        }
        assertEquals(1, serverComment(fresh).likeCount)
        assertEquals(1, serverComment(earlier).likeCount)
        // Opened again, both show as liked from the local store and send nothing.
        detail.finish()
        detail = DetailSteps.ready(Robolectric.buildActivity(DetailPageActivity::class.java, detail.intent).setup().get())
        DetailSteps.click(detail.findViewById(R.id.mi_switch_details_comment), "评论")
        page = detail.mFragmentList[1] as CommentFragment
        // The rebuilt screen shows the fresh comment first, with the earlier comment right behind
        // it.
        assertTrue(AppDriver.waitFor { rows().size > 1 && rows()[0].id == fresh })
        assertTrue(rows()[0].isLiked && rows()[1].isLiked)
        assertEquals(R.mipmap.ic_liked, DetailSteps.iconOf(row(fresh).findViewById(R.id.iv_like)))
    }

    @Test
    fun aGuestOrAnExpiredLoginIsSentToLoginBeforeAPost() {
        openComments()
        val bar = detail.findViewById<View>(R.id.rv_comment)
        bar.performClick()
        DetailSteps.signIn(detail)
        // Moving the last login back 31 days makes the next bar tap treat the session as expired.
        // The tap signs out and starts login.
        UserSession.loginInfo.lastLogin = System.currentTimeMillis() - 31L * 24 * 3600 * 1000
        bar.performClick()
        assertEquals(listOf(LoginActivity::class.java.name), DetailSteps.started(detail).map { it.component?.className })
        assertTrue(UserSession.isGuest())
        // The reply entry of the list is refused the same way.
        bar.performClick()
        DetailSteps.signIn(detail)
        UserSession.loginInfo.lastLogin = System.currentTimeMillis() - 31L * 24 * 3600 * 1000
        // The reply tap meets the same 31-day expiry, so it signs out and starts login without
        // opening a popup.
        xrv.getChildAt(0).findViewById<View>(R.id.iv_reply).performClick()
        assertTrue(UserSession.isGuest())
        assertEquals(listOf(LoginActivity::class.java.name), DetailSteps.started(detail).map { it.component?.className })
        assertFalse(popup()?.isShowing == true)
    }

    @Test
    fun anEmptyCommentOrReplyIsRefusedWithoutARequest() {
        openComments()
        signInFromBar()
        val submits = AtomicInteger()
        // Counts submit requests across both refused attempts. The final assert requires zero.
        DetailSteps.intercepting(counting("/api/Submit", submits)) {
            detail.findViewById<View>(R.id.rv_comment).performClick()
            val post = AppDriver.follow(detail, PostCommentActivity::class.java)
            // A text of spaces counts as empty. It draws a toast, and the post screen stays open.
            post.findViewById<EditText>(R.id.et_content).setText("   ")
            post.findViewById<View>(R.id.tv_post).performClick()
            assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast())
            assertFalse(post.isFinishing)

            xrv.getChildAt(0).findViewById<View>(R.id.iv_reply).performClick()
            send("")
            assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast())
            assertTrue(popup().isShowing)
            // Leaves time for any stray request to go out before the count is read.
            AppDriver.settle(500)
        }
        assertEquals(0, submits.get())
    }

    @Test
    fun commentsComeTenToAPageAndStopAfterTheLast() {
        openComments()
        signInFromBar()
        // Eleven posts overflow one page of 10. The newest ten fill page 1, and the first post
        // moves to page 2.
        val mine = (1..11).map { post("分页 $it") }
        pull { rows().firstOrNull()?.id == mine.last() }
        assertEquals(10, rows().size)
        // total is the server's count of all comments for the game, read from page 1.
        val total = getCommentList(game.id, 1).data!!.total
        val lists = AtomicInteger()
        DetailSteps.intercepting(counting("/api/List", lists)) {
            // Each long scroll reaches the end and should load one more page, so the row count
            // must grow every round until it reaches total.
            while (rows().size < total) {
                val before = rows().size
                xrv.scrollBy(0, 100000)
                assertTrue(AppDriver.waitFor { rows().size > before })
            }
            AppDriver.settle(300)
            // Scrolls back and then to the end again, so the end is reached a second time after
            // the last page has loaded.
            xrv.scrollBy(0, -100)
            xrv.scrollBy(0, 100000)
            AppDriver.settle(500)
        }
        // Each further page is asked for once; a full last page costs one more, empty, request.
        assertEquals(total / 10, lists.get())
        assertEquals(total, rows().size)
        // No comment appears twice across the loaded pages.
        assertEquals(rows().size, rows().map { it.id }.toSet().size)
        // The test's own posts appear newest first, across the page boundary.
        assertEquals(mine.reversed(), rows().map { it.id }.filter { it in mine })
        // Every row laid out after paging shows the comment at its own position.
        val shown = (0 until xrv.childCount).map(xrv::getChildAt).filter { xrv.getChildAdapterPosition(it) in rows().indices }
        assertTrue(shown.isNotEmpty())
        // Each laid-out row's text must equal the comment at its own adapter position. This
        // catches a row that still shows another position's comment after paging.
        shown.forEach { assertEquals(rows()[xrv.getChildAdapterPosition(it)].comment, it.findViewById<TextView>(R.id.tv_content).text.toString()) }
    }
}
