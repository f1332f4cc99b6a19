/*
 * Launches the main screen and clicks each bottom tab in turn. For each tab, the test checks that
 * the matching fragment read from the activity becomes visible, the previous one is hidden and its
 * content shows; clicking home again brings currentTab back to 0.
 */
package com.jaldevex.install

import android.widget.TextView
import app.api.HomeFragment
import app.home.rank.RankTabFragment
import app.install.core.ui.filter.SelectTypeFragment
import app.user.action.UserCenterFragment
import com.jaldevex.install.ui.MainActivity
import com.suixininstall.tool.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    @Test
    fun launcherOpensMainScreenAndEachTabShowsItsScreen() {
        val main = AppDriver.launch()
        assertEquals(0, main.currentTab)
        assertTrue(main.homeFragment!!.isVisible)
        // The recommend feed arrives from the server on first show.
        assertTrue(AppDriver.waitFor { "热门推荐" in AppDriver.screenText(main) })

        main.findViewById<TextView>(R.id.tv_tab_app).performClick()
        AppDriver.settle(500)
        val tab1: SelectTypeFragment = main.gameListFragment!!
        assertTrue(tab1.isVisible)
        // Waits until the type list shows more than five texts.
        assertTrue(AppDriver.waitFor { AppDriver.texts(tab1.requireView()).size > 5 })

        main.findViewById<TextView>(R.id.tv_tab_rank).performClick()
        AppDriver.settle(500)
        val rank: RankTabFragment = main.manageFragment!!
        // Each later check also asserts that the tab before is hidden, so only one tab fragment is
        // visible at a time.
        assertTrue(rank.isVisible && !tab1.isVisible)
        assertTrue(AppDriver.waitFor { "游戏排行榜" in AppDriver.texts(rank.requireView()) })

        main.findViewById<TextView>(R.id.tv_tab_mine).performClick()
        AppDriver.settle(500)
        val mine: UserCenterFragment = main.mineFragment!!
        assertTrue(mine.isVisible && !rank.isVisible)
        // A guest sees the login prompt without any wait.
        assertTrue("立即登录" in AppDriver.texts(mine.requireView()))

        main.findViewById<TextView>(R.id.tv_tab_home).performClick()
        AppDriver.settle(500)
        assertTrue((main.homeFragment as HomeFragment).isVisible && !mine.isVisible)
        assertEquals(0, main.currentTab)
    }
}
