/*
 * Follows one download from the home list through the details button to the task badges on the
 * home and manage screens. shownLists walks only visible views looking for RecyclerViews with the
 * rv_list id, so lists on hidden pager pages are skipped, and badge reads a badge only while it is
 * shown.
 */
package com.jaldevex.install

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.jaldevex.install.ui.home.DetailPageActivity
import com.suixininstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DownloadProgressTest {
    private fun shownLists(view: View): List<RecyclerView> = when {
        // A hidden view hides its whole subtree, so the recursion stops there.
        !view.isShown -> emptyList()
        view is RecyclerView && view.id == R.id.rv_list -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { shownLists(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * An empty string means the badge is hidden, so a count of zero and no badge read the same.
     */
    private fun badge(root: View) = root.findViewById<TextView>(R.id.tv_download_number).let { if (it.isShown) it.text.toString() else "" }

    @Test
    fun downloadEventsReachTheHomeListTheDetailButtonAndTheBadges() {
        DownloadKit.setUp()
        DownloadKit.freeSpace()
        val main = AppDriver.launch()
        val home = main.homeFragment!!
        // Page 1 of the home pager holds a game list with download buttons.
        home.requireView().findViewById<ViewPager>(R.id.vp_main).currentItem = 1
        var list: RecyclerView? = null
        assertTrue(AppDriver.waitFor { shownLists(home.requireView()).firstOrNull { it.childCount > 0 }?.also { list = it } != null })
        val row = list!!.getChildAt(0)
        val name = row.findViewById<TextView>(R.id.tv_game_name).text.toString()
        assertEquals("下载", row.findViewById<TextView>(R.id.tv_game_download).text)
        row.findViewById<View>(R.id.ll_game_info).performClick()

        val detail = AppDriver.follow(main, DetailPageActivity::class.java)
        val button = detail.findViewById<TextView>(R.id.tv_install)
        assertTrue(AppDriver.waitFor { button.text.startsWith("下载 (") })
        assertEquals("", badge(detail.window.decorView))
        val labels = mutableListOf<String>()
        // Records every label the button takes, so short-lived progress labels are not missed
        // between polls.
        button.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) { labels.add(s.toString()) }
        })
        button.performClick()
        assertTrue(AppDriver.waitFor { badge(detail.window.decorView) == "1" })
        assertTrue(AppDriver.waitFor { button.text.toString() == detail.getString(R.string.game_detail_install) })
        // The click shows 0%, the download's progress events the rest.
        assertEquals("暂停 (0%)", labels.first())
        assertTrue("暂停 (100%)" in labels)

        // The home list heard the completion through the dispatcher.
        assertTrue(AppDriver.waitFor { AppDriver.texts(list!!.getChildAt(0)).contains("安装") })
        assertEquals(name, list!!.getChildAt(0).findViewById<TextView>(R.id.tv_game_name).text)

        detail.finish()
        // Returning to main with a result refreshes the home badge, and the manage tab then shows
        // the same count.
        shadowOf(main).receiveResult(Intent(main, DetailPageActivity::class.java), 0, null)
        assertTrue(AppDriver.waitFor { badge(home.requireView()) == "1" })
        main.findViewById<View>(R.id.tv_tab_rank).performClick()
        assertTrue(AppDriver.waitFor { badge(main.manageFragment!!.requireView()) == "1" })
    }
}
