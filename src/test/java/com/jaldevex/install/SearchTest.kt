/*
 * Covers the search screen opened from the home screen's search icon. openSearch keeps the intent
 * the main screen started, so a result can later be returned to it. search types a keyword and
 * sends Enter down and up with the box focused. row forces a measure and layout at the current
 * size so the first holder shows adapter changes made since the last frame, and state joins that
 * row's state and action texts with a slash. The tests follow the row button through download,
 * pause, resume and install, then blank, cleared and unmatched keywords, then paging on a keyword
 * whose 13 results fit on one page.
 */
package com.jaldevex.install

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import app.collection.ui.SearchResultAdapter
import app.download.DownloadManager
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private var opened: Intent? = null

    private fun openSearch(): Pair<com.jaldevex.install.ui.MainActivity, GameSearchActivity> {
        val main = AppDriver.launch()
        Screen.home(main).requireView().findViewById<View>(R.id.iv_search).performClick()
        opened = shadowOf(main).peekNextStartedActivity()
        return main to AppDriver.follow(main, GameSearchActivity::class.java)
    }

    private fun search(screen: GameSearchActivity, keyword: String) {
        screen.searchInput.setText(keyword)
        screen.searchInput.requestFocus()
        shadowOf(screen).setCurrentFocus(screen.searchInput)
        screen.searchInput.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        screen.searchInput.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
    }

    /** The first row as the next frame lays it out. */
    private fun row(screen: GameSearchActivity, id: Int): TextView {
        val rv = screen.recyclerView
        // Exact specs at the current size keep the layout in place while binding rows for the new
        // data.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(rv.height, View.MeasureSpec.EXACTLY))
        rv.layout(rv.left, rv.top, rv.right, rv.bottom)
        // Throws when no holder is at position 0, so callers wait for data first.
        return rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(id)
    }

    private fun state(screen: GameSearchActivity) =
        row(screen, R.id.tv_state).text.toString() + "/" + row(screen, R.id.tv_action).text.toString()

    @Test
    fun searchShowsLiveRowStatesAndItsButtonDownloadsPausesResumesAndInstalls() {
        DownloadKit.freeSpace()
        val (main, screen) = openSearch()
        // Granting install permission first makes the install click start the installer rather
        // than settings.
        shadowOf(screen.packageManager).setCanRequestPackageInstalls(true)
        search(screen, "消消")
        assertTrue(AppDriver.waitFor { screen.adapter.data.size == 1 })
        assertEquals("消消乐园", row(screen, R.id.tv_name).text.toString())
        assertEquals("大小：56.3MB", row(screen, R.id.tv_size).text.toString())
        assertEquals("1", screen.resultCount.text.toString())
        assertEquals("未下载/下载", state(screen))
        assertFalse(screen.taskCountBadge.isShown)

        // On a slow network the pause comes before the download can finish.
        Screen.withClient({ it.addInterceptor { chain -> Thread.sleep(1000); chain.proceed(chain.request()) } }) {
            row(screen, R.id.tv_action).performClick()
            assertEquals("已开始下载", ShadowToast.getTextOfLatestToast())
            assertEquals("下载中/暂停", state(screen))
            row(screen, R.id.tv_action).performClick()
            assertEquals("已暂停/继续", state(screen))
            assertTrue(AppDriver.waitFor { screen.taskCountBadge.isShown && screen.taskCountBadge.text.toString() == "1" })
            // Settling past the slow client's delay shows that the paused task does not move on.
            AppDriver.settle(1500)
        }
        assertEquals("已暂停/继续", state(screen))
        row(screen, R.id.tv_action).performClick()
        assertEquals("下载中/暂停", state(screen))
        // The state is passed as the failure message, showing where the row stopped if the
        // 30-second wait runs out.
        assertTrue(state(screen), AppDriver.waitFor(30000) { state(screen) == "下载完成/安装" })

        row(screen, R.id.tv_action).performClick()
        val install = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("安装中/安装", state(screen))

        screen.findViewById<View>(R.id.downloadTasksBtn).performClick()
        assertEquals(DownloadTasksActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // Back on the home screen the badge counts the new task.
        screen.finish()
        // Returning RESULT_OK for the kept intent resumes the main screen, whose badge must then
        // count 1.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null)
        val badge = Screen.home(main).requireView().findViewById<TextView>(R.id.tv_download_number)
        assertTrue(AppDriver.waitFor { badge.isShown && badge.text.toString() == "1" })
    }

    @Test
    fun emptySearchesShowNoRows() {
        val (_, screen) = openSearch()
        search(screen, "  ")
        // A blank keyword only shows a toast.
        assertEquals("输入框为空，请输入", ShadowToast.getTextOfLatestToast())
        search(screen, "单")
        assertTrue(AppDriver.waitFor { screen.adapter.data.size == 13 })
        assertEquals("13", screen.resultCount.text.toString())

        // Clearing the box drops the rows of the last keyword.
        screen.searchInput.setText("")
        // No wait is needed: the rows and the count clear as soon as the text is emptied.
        assertEquals(0, screen.adapter.data.size)
        assertEquals("0", screen.resultCount.text.toString())

        search(screen, "单")
        assertTrue(AppDriver.waitFor { screen.adapter.data.size == 13 })
        search(screen, "不存在的游戏")
        assertTrue(AppDriver.waitFor { screen.adapter.data.isEmpty() })
        // After the settle the page stays 1 and no row is laid out, so no late response refilled
        // the list.
        AppDriver.settle(1500)
        assertEquals("0", screen.resultCount.text.toString())
        assertEquals(1, screen.page)
        assertEquals(0, screen.recyclerView.childCount)
    }

    @Test
    fun searchPagingStopsAtTheLastPage() {
        val (_, screen) = openSearch()
        search(screen, "单")
        assertTrue(AppDriver.waitFor { screen.adapter.data.size == 13 })
        // Scrolling to the end of a full last page must not fetch page 2: the count, the page
        // number and the 13 distinct URLs all stay the same.
        AppDriver.settle(800)
        Screen.scrollToEnd(screen.recyclerView)
        AppDriver.settle(1500)
        assertEquals(13, screen.adapter.data.size)
        assertEquals(1, screen.page)
        assertEquals(13, screen.adapter.data.map(SearchResultAdapter.SearchResultItem::downurl).distinct().size)
    }
}
