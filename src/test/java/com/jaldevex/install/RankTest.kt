/*
 * Exercises the rank tab. openTab clicks the tab button and waits for the first group's view.
 * page, cards and list then reach through the tab's two levels of pagers to one RankListFragment,
 * chosen by group (outer pager) and period (inner pager). The tests check that the three top cards
 * hold the leading entries, the list below continues at rank 4 and grows by pages on scroll, and
 * cards, rows, the drag area and the search and download icons each lead where expected.
 */
package com.jaldevex.install

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.home.rank.RankListFragment
import app.home.rank.RankTabFragment
import com.jaldevex.install.data.RankItemData
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RankTest {
    private fun openTab(): Pair<MainActivity, RankTabFragment> {
        val main = AppDriver.launch()
        main.findViewById<TextView>(R.id.tv_tab_rank).performClick()
        val tab = main.manageFragment!!
        // Without this wait, page() could read a fragment whose view does not exist yet.
        assertTrue(AppDriver.waitFor { tab.fragments[0].view != null })
        return main to tab
    }

    /**
     * The cast fails if that slot holds another fragment type.
     */
    private fun page(tab: RankTabFragment, group: Int, period: Int) =
        tab.fragments[group].mFragmentList[period] as RankListFragment

    private fun cards(page: RankListFragment) =
        listOf(R.id.tv_first, R.id.tv_second, R.id.tv_third).map { page.requireView().findViewById<TextView>(it).text.toString() }

    private fun list(page: RankListFragment) = page.requireView().findViewById<RecyclerView>(R.id.rv_rank)

    @Test
    fun rankTabSwitchesGroupsAndOpensSearchAndDownloads() {
        val (main, tab) = openTab()
        val games = page(tab, 0, 0)
        assertTrue(Screen.ready(games))
        assertEquals(listOf("机甲纪元", "消消乐园", "钢铁战线"), cards(games))

        // Clicking the software label moves the outer pager to item 1; that group's view and list
        // are awaited before its cards are read.
        Screen.click(tab.requireView().findViewById(R.id.mi_navigator), "软件排行榜")
        assertEquals(1, tab.requireView().findViewById<ViewPager>(R.id.vp_main).currentItem)
        assertTrue(AppDriver.waitFor { tab.fragments[1].view != null } && Screen.ready(page(tab, 1, 0)))
        assertEquals(listOf("微聊", "轻听音乐", "影视仓"), cards(page(tab, 1, 0)))

        tab.requireView().findViewById<View>(R.id.iv_search).performClick()
        assertEquals(GameSearchActivity::class.java.name, Screen.startedScreen(main))
        tab.requireView().findViewById<View>(R.id.iv_download).performClick()
        assertEquals(DownloadTasksActivity::class.java.name, Screen.startedScreen(main))
    }

    @Test
    fun periodSwitchShowsTheAllTimeRanks() {
        val (_, tab) = openTab()
        assertTrue(Screen.ready(page(tab, 0, 0)))
        val detail = tab.fragments[0].requireView()
        detail.findViewById<View>(R.id.tv_all).performClick()
        // The all-time button moves the inner pager to item 1, and the month button moves it back
        // to 0.
        assertEquals(1, detail.findViewById<ViewPager>(R.id.vp_detail).currentItem)
        val all = page(tab, 0, 1)
        assertTrue(Screen.ready(all))
        assertEquals(listOf("消消乐园", "极速狂飙", "剑影江湖"), cards(all))
        assertEquals("三国志略", Screen.rows<RankItemData>(list(all))[0].title)

        detail.findViewById<View>(R.id.tv_month).performClick()
        assertEquals(0, detail.findViewById<ViewPager>(R.id.vp_detail).currentItem)
    }

    @Test
    fun rankListNumbersRowsLoadsMoreExpandsOnDragAndOpensDetails() {
        val (main, tab) = openTab()
        val month = page(tab, 0, 0)
        assertTrue(Screen.ready(month))
        val rv = list(month)
        assertEquals(7, Screen.rows<RankItemData>(rv).size)
        // The list starts at rank 4 because ranks 1 to 3 are on the cards.
        assertEquals("4", Screen.row(rv, 0).findViewById<TextView>(R.id.tv_rank).text.toString())

        // Each scroll to the end adds one page (7, then 17, then 24 rows), and the distinct ids
        // show that no page was added twice.
        Screen.scrollToEnd(rv)
        assertTrue(AppDriver.waitFor { Screen.rows<RankItemData>(rv).size == 17 })
        Screen.scrollToEnd(rv)
        assertTrue(AppDriver.waitFor { Screen.rows<RankItemData>(rv).size == 24 })
        assertEquals(24, Screen.rows<RankItemData>(rv).map { it.id }.distinct().size)

        val frame = month.requireView().findViewById<View>(R.id.fl_rank)
        val collapsed = frame.height
        val now = SystemClock.uptimeMillis()
        // Dragging from y 300 to 240 moves 60 pixels up, and the frame must grow by exactly 60
        // once it settles.
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50f, 300f, 0))
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 50f, 240f, 0))
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 50f, 240f, 0))
        AppDriver.settle(200)
        assertEquals(collapsed + 60, frame.height)

        // The second card, row 1's info area and row 1's download button each open a detail; for
        // the row, the detail carries its id and apk path.
        month.requireView().findViewById<View>(R.id.cl_second).performClick()
        assertEquals("消消乐园", Screen.openedDetail(main).name)
        val row = Screen.rows<RankItemData>(rv)[1]
        Screen.row(rv, 1).findViewById<View>(R.id.ll_game_info).performClick()
        val opened = Screen.openedDetail(main)
        assertEquals(row.id, opened.id)
        assertEquals(row.apk, opened.path)
        Screen.row(rv, 1).findViewById<View>(R.id.tv_game_download).performClick()
        assertEquals(row.id, Screen.openedDetail(main).id)
    }
}
