/*
 * Drives the home catalogue screens under Robolectric and checks what they show, start and load.
 * The Screen object finds shown views by walking the view tree, fires pull-to-refresh, reads
 * adapter rows and started intents, and swaps the app's shared OkHttp client for the length of a
 * block. HomeTest launches the app through AppDriver and waits for each fragment's late-init
 * progress view to go away before asserting. It then covers top bar navigation, the recommend
 * feed, banners, paged game and app lists, offline failure and retry, and where requests run.
 * Waiting goes through AppDriver.waitFor and settle, so assertions follow the app's asynchronous
 * loads.
 */
package com.jaldevex.install

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import app.api.GameListFragment
import app.api.HomeFragment
import app.api.HomeGameListFragment
import app.api.RecommendFragment
import app.base.db.DBDatabase
import app.download.DownloadManager
import app.net.api.HttpClient
import base.adapter.ItemListUpdater
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.downloaddata
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import com.jaldevex.install.widget.RecommendLine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.UnknownHostException

/** Helpers for the catalogue screens: finding shown views, pulling, paging, reading started screens. */
object Screen {
    /**
     * Depth-first, pre-order walk: the root first, then each child's subtree in child index order.
     * The sequence is lazy, so firstOrNull in text stops at the first match.
     */
    fun views(root: View): Sequence<View> = sequence {
        yield(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
    }

    /**
     * Only shown views count, since isShown needs the view and every ancestor visible and
     * attached, so a hidden copy of the same label is skipped; gives null when nothing matches.
     */
    fun text(root: View, text: String): TextView? =
        views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == text }

    /**
     * The label is the assertion message; a missing label throws from !! before the assert, while
     * a view that takes no click fails the assert because performClick returns false.
     */
    fun click(root: View, text: String) = assertTrue(text, text(root, text)!!.performClick())

    /** The pull gesture's end: the layout shows its spinner and tells its listener. */
    fun pull(srl: SwipeRefreshLayout) {
        // The listener is read by reflection because setting isRefreshing alone only shows the
        // spinner and never calls onRefresh; getDeclaredField throws if the class has no field of
        // this name.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // Set before onRefresh so the listener runs in the same state as after a real gesture, and
        // tests can then wait for it to turn false when the load ends.
        srl.isRefreshing = true
        (field.get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * The cast is unchecked, so a wrong T only fails when an element is read. A null list, an
     * adapter of another type, or null data all give an empty list, which lets waitFor keep
     * polling instead of throwing.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> rows(rv: RecyclerView?): List<T> = (rv?.adapter as? ItemListUpdater<T>)?.data ?: emptyList()

    /** The paged list of a HomeGameListFragment, once it has a view. */
    fun list(fragment: Fragment?): RecyclerView? = fragment?.view?.findViewById(R.id.rv_list)

    /**
     * A fragment with no view, or no progress view, never counts as ready.
     */
    fun ready(fragment: Fragment) = AppDriver.waitFor {
        fragment.view?.findViewById<View>(R.id.fl_late_init_progress)?.visibility == View.GONE
    }

    /**
     * Re-evaluated on each poll, so it copes with a view that is created later.
     */
    fun shown(fragment: Fragment, text: String) = AppDriver.waitFor { fragment.view?.let { text(it, text) } != null }

    /** Scrolls the list to its end, where a paged list asks for its next page. */
    fun scrollToEnd(rv: RecyclerView) {
        // Lets pending layout and loads run first, so the list has its rows before it scrolls.
        AppDriver.settle(200)
        // The distance is far past any list length; RecyclerView clamps the scroll at the last
        // row.
        rv.scrollBy(0, 1_000_000)
    }

    /**
     * Scrolls first because only rows that are laid out have a view holder.
     */
    fun row(rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        AppDriver.waitFor { rv.findViewHolderForAdapterPosition(position) != null }
        // The !! fails here if waitFor gave up before the row was bound.
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The item the detail page was opened with, from the screen started last. */
    fun openedDetail(from: Activity): GameItemData {
        // nextStartedActivity takes the intent off the shadow's queue, so each call reads the next
        // started screen.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(DetailPageActivity::class.java.name, intent.component!!.className)
        // The item travels as a Parcelable extra named "data".
        return intent.getParcelableExtra("data")!!
    }

    /**
     * Null when nothing was started; like openedDetail, it takes the intent off the queue.
     */
    fun startedScreen(from: Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

    /** Runs block while the app's shared client goes through the given one. */
    fun <T> withClient(change: (okhttp3.OkHttpClient.Builder) -> okhttp3.OkHttpClient.Builder, block: () -> T): T {
        // The client lives on a shared singleton, so every request the app makes during block goes
        // through the changed one.
        val http = HttpClient.getInstance()
        val client = http.client
        // newBuilder starts from the current client's settings and interceptors, so the change
        // only adds to them.
        http.client = change(client.newBuilder()).build()
        try {
            return block()
        } finally {
            // Restored in finally, so a failing assertion inside block still leaves later code on
            // the original client.
            http.client = client
        }
    }

    /** Every request of the app's shared client fails to resolve its host. */
    fun <T> offline(block: () -> T): T = withClient({
        // Each lookup throws UnknownHostException, so every call fails before any request is sent,
        // as it does on a device with no network.
        it.dns(object : okhttp3.Dns {
            override fun lookup(hostname: String) = throw UnknownHostException(hostname)
        })
    }, block)

    /**
     * Throws ClassCastException if the main screen's home fragment is of another type.
     */
    fun home(main: MainActivity) = main.homeFragment as HomeFragment
}

/**
 * Pages of the home pager are read by index: 0 is the recommend feed, and 1 and 2 are the lists
 * opened by the second and third navigator labels.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private fun recommend(main: MainActivity) = Screen.home(main).fragments[0] as RecommendFragment

    @Test
    fun topBarSwitchesPagesOpensSearchAndDownloadsAndCountsTasks() {
        // Saved before DownloadManager.init and launch, so the top bar's counter can read it when
        // the app starts; with this one task it shows 1.
        DBDatabase.getInstance().saveTask(downloaddata().apply {
            name = "星海远征"; downurl = "https://api.installer.example/files/apk/seed.apk"; downtype = 2
        })
        DownloadManager.init()
        val main = AppDriver.launch()
        val home = Screen.home(main)
        val bar = home.requireView()
        // Waits because the counter appears only after it has been filled.
        assertTrue(AppDriver.waitFor { bar.findViewById<TextView>(R.id.tv_download_number).isShown })
        assertEquals("1", bar.findViewById<TextView>(R.id.tv_download_number).text.toString())

        val navigator = bar.findViewById<View>(R.id.mi_navigator)
        Screen.click(navigator, "游戏")
        assertEquals(1, bar.findViewById<ViewPager>(R.id.vp_main).currentItem)
        // The games page builds its view only after the switch; its tab label shows once that view
        // is up.
        assertTrue(Screen.shown(home.fragments[1], "最新"))
        Screen.click(navigator, "应用")
        assertEquals(2, bar.findViewById<ViewPager>(R.id.vp_main).currentItem)
        Screen.click(navigator, "推荐")
        assertEquals(0, bar.findViewById<ViewPager>(R.id.vp_main).currentItem)

        bar.findViewById<View>(R.id.iv_search).performClick()
        // startedScreen takes the intent off the queue, so the next check reads the download
        // button's own intent.
        assertEquals(GameSearchActivity::class.java.name, Screen.startedScreen(main))
        bar.findViewById<View>(R.id.iv_download).performClick()
        assertEquals(DownloadTasksActivity::class.java.name, Screen.startedScreen(main))
    }

    @Test
    fun recommendFeedLoadsOnFirstShowAndRefreshesOnPull() {
        val main = AppDriver.launch()
        val page = recommend(main)
        assertTrue(Screen.ready(page))
        val view = page.requireView()
        // Each of the five section titles must be shown.
        for (title in listOf("热门推荐", "每日推荐", "海外精选", "角色扮演", "体育竞速")) assertNotNull(title, Screen.text(view, title))
        assertEquals(5, page.data.flash!!.size)
        val hot = view.findViewById<RecommendLine>(R.id.recommend_hotPro)
        // The hot line lists the feed's hotPro items in the same order, each title becoming a
        // row's name.
        assertEquals(page.data.hotPro!!.map { it.title }, RecommendLine.getData(hot).map { it.name })

        val before = page.data
        val srl = view.findViewById<SwipeRefreshLayout>(R.id.srl_body)
        Screen.pull(srl)
        assertTrue(AppDriver.waitFor { !srl.isRefreshing })
        // A pull stores a new object that equals the old one, since the served feed is the same.
        assertTrue(before !== page.data)
        assertEquals(before, page.data)
        // The refresh rebinds the dynamic lines instead of adding them again.
        assertEquals(1, Screen.views(view).filterIsInstance<TextView>().count { it.text == "角色扮演" })
    }

    @Test
    fun bannerItemOpensTheGameDetail() {
        val main = AppDriver.launch()
        val page = recommend(main)
        assertTrue(Screen.ready(page))
        // The banner's first child is a ViewPager2, and its first child is the internal
        // RecyclerView; the current page's holder is looked up by currentItem.
        val pager = page.requireView().findViewById<ViewGroup>(R.id.bv_top).getChildAt(0) as androidx.viewpager2.widget.ViewPager2
        val pages = pager.getChildAt(0) as RecyclerView
        val current = pages.findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
        assertTrue(current.performClick())
        val item = Screen.openedDetail(main)
        // first throws if the opened id is not among the banner items; title maps to name and url
        // to path.
        val banner = page.data.flash!!.first { it.id == item.id }
        assertEquals(banner.title, item.name)
        assertEquals(banner.url, item.path)
    }

    @Test
    fun recommendLineItemOpensDetailAndItemWithoutIdDownloads() {
        val main = AppDriver.launch()
        val page = recommend(main)
        assertTrue(Screen.ready(page))
        val daily = page.requireView().findViewById<RecommendLine>(R.id.recommend_dailyPro)
        // Index 1 of dailyPro is the item bound to row 1 below.
        val second = page.data.dailyPro!![1]
        val rv = daily.findViewById<RecyclerView>(R.id.rv_recommend)
        assertTrue(Screen.row(rv, 1).performClick())
        assertEquals(second.id, Screen.openedDetail(main).id)

        // A line item with no id is a plain package: tapping it downloads without a detail page.
        val loose = page.data.hotPro!![0].copy(id = "")
        // Rebinding with one item replaces the line's rows; the settle lets it lay out before row
        // 0 is read.
        page.bindLine(daily, listOf(loose))
        AppDriver.settle(300)
        // peek does not consume, so the same intent before and after the tap shows that no screen
        // was started.
        val lastStarted = shadowOf(main).peekNextStartedActivity()
        assertTrue(Screen.row(rv, 0).performClick())
        assertSame(lastStarted, shadowOf(main).peekNextStartedActivity())
        assertEquals("已开始下载", ShadowToast.getTextOfLatestToast())
        // The task is found by url; pausing it keeps the download from running on.
        assertNotNull(DownloadManager.findTask(loose.url))
        DownloadManager.pauseTask(loose.url!!)
    }

    @Test
    fun gamesPageShowsBannerAndItsThreeListsAndItsBannerOpensDetail() {
        val main = AppDriver.launch()
        val home = Screen.home(main)
        Screen.click(home.requireView().findViewById(R.id.mi_navigator), "游戏")
        val games = home.fragments[1] as GameListFragment
        assertTrue(Screen.ready(games))
        assertEquals(listOf("星海远征", "星穹之歌", "幻境物语"), games.mFlashData.map { it.title })
        val pager = games.requireView().findViewById<ViewPager>(R.id.vp_game)
        // Gives the list of the games pager's tab i, or null while it has no view.
        fun list(i: Int) = Screen.list(games.mFragments[i])
        assertTrue(AppDriver.waitFor { Screen.rows<GameItemData>(list(0)).isNotEmpty() })
        assertEquals("星海远征", Screen.rows<GameItemData>(list(0))[0].name)
        // The inner list has its own progress view, checked apart from the page's.
        assertTrue(Screen.ready(games.mFragments[0]))

        val tabs = games.requireView().findViewById<View>(R.id.mi_game_navigator)
        Screen.click(tabs, "最新")
        assertEquals(1, pager.currentItem)
        assertTrue(AppDriver.waitFor { Screen.rows<GameItemData>(list(1)).isNotEmpty() })
        assertEquals("龙之谷新世界", Screen.rows<GameItemData>(list(1))[0].name)
        assertTrue(Screen.ready(games.mFragments[1]))
        Screen.click(tabs, "最热")
        assertTrue(AppDriver.waitFor { Screen.rows<GameItemData>(list(2)).isNotEmpty() })
        assertEquals("消消乐园", Screen.rows<GameItemData>(list(2))[0].name)

        val banner = games.requireView().findViewById<ViewGroup>(R.id.bv_top).getChildAt(0) as androidx.viewpager2.widget.ViewPager2
        val bannerPages = banner.getChildAt(0) as RecyclerView
        assertTrue(bannerPages.findViewHolderForAdapterPosition(banner.currentItem)!!.itemView.performClick())
        val opened = Screen.openedDetail(main)
        assertTrue(opened.id in games.mFlashData.map { it.id })
    }

    @Test
    fun appsListRefreshesLoadsMoreAndItsRowOpensDetail() {
        val main = AppDriver.launch()
        val home = Screen.home(main)
        Screen.click(home.requireView().findViewById(R.id.mi_navigator), "应用")
        val apps = home.fragments[2] as GameListFragment
        assertTrue(Screen.ready(apps))
        val list = apps.mFragments[0] as HomeGameListFragment
        // The first page of this list holds 10 rows.
        assertTrue(AppDriver.waitFor { Screen.rows<GameItemData>(Screen.list(list)).size == 10 })
        val rv = Screen.list(list)!!
        assertEquals("快传文件", Screen.rows<GameItemData>(rv)[0].name)

        Screen.scrollToEnd(rv)
        // The next page adds 5 rows, 15 in all.
        assertTrue(AppDriver.waitFor { Screen.rows<GameItemData>(rv).size == 15 })

        val srl = list.requireView().findViewById<SwipeRefreshLayout>(R.id.srl_list)
        Screen.pull(srl)
        assertTrue(AppDriver.waitFor { !srl.isRefreshing })
        // A pull starts over from the first page, so only its 10 rows remain.
        assertEquals(10, Screen.rows<GameItemData>(rv).size)

        val third = Screen.rows<GameItemData>(rv)[2]
        // Clicks the info area inside row 2.
        Screen.row(rv, 2).findViewById<View>(R.id.ll_game_info).performClick()
        val opened = Screen.openedDetail(main)
        assertEquals(third.id, opened.id)
        assertEquals(third.path, opened.path)
    }

    @Test
    fun failedFeedShowsRetryAndRetryLoadsItOnceTheNetworkIsBack() {
        // Launched inside offline, so the first load fails and shows retry; main is returned out
        // of the block and the network is back after it.
        val main = Screen.offline {
            val main = AppDriver.launch()
            val page = recommend(main)
            assertTrue(Screen.shown(page, "加载失败，点击重试"))
            // Retrying while still offline fails again and offers retry again.
            Screen.click(page.requireView(), "加载失败，点击重试")
            AppDriver.settle(300)
            assertTrue(Screen.shown(page, "加载失败，点击重试"))
            main
        }
        val page = recommend(main)
        // With the network back, retry loads the feed and the retry label goes away.
        Screen.click(page.requireView(), "加载失败，点击重试")
        assertTrue(Screen.ready(page))
        assertNotNull(Screen.text(page.requireView(), "热门推荐"))
        assertEquals(null, Screen.text(page.requireView(), "加载失败，点击重试"))

        // A failed pull keeps the feed that is shown, without a crash (an uncaught error on the
        // main thread ends an Android app).
        val body = page.requireView().findViewById<SwipeRefreshLayout>(R.id.srl_body)
        val feed = page.data
        val crashes = ArrayList<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Uncaught errors on this thread are collected instead of ending the test; the old handler
        // comes back in finally.
        thread.setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            Screen.offline {
                Screen.pull(body)
                assertTrue(AppDriver.waitFor { !body.isRefreshing })
                AppDriver.settle(300)
            }
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        assertEquals(emptyList<Throwable>(), crashes)
        // The same object shows that the failed pull did not replace the feed.
        assertSame(feed, page.data)
        assertNotNull(Screen.text(page.requireView(), "热门推荐"))

        // A failed page of a list keeps its rows and says so.
        Screen.click(Screen.home(main).requireView().findViewById(R.id.mi_navigator), "游戏")
        val games = Screen.home(main).fragments[1] as GameListFragment
        assertTrue(Screen.ready(games))
        // A full first page of 10 rows before the failed pull.
        assertTrue(AppDriver.waitFor { Screen.rows<GameItemData>(Screen.list(games.mFragments[0])).size == 10 })
        val rv = Screen.list(games.mFragments[0])!!
        val srl = games.mFragments[0].requireView().findViewById<SwipeRefreshLayout>(R.id.srl_list)
        Screen.offline {
            Screen.pull(srl)
            assertTrue(AppDriver.waitFor { !srl.isRefreshing })
        }
        assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast())
        assertEquals(10, Screen.rows<GameItemData>(rv).size)
    }

    @Test
    fun catalogueRequestsRunOffTheMainThread() {
        // Android refuses network access on the main thread; the failed request would show retry.
        val onMain = java.util.Collections.synchronizedList(ArrayList<String>())
        Screen.withClient({
            // Records the url of each request whose chain runs on the main looper's thread.
            it.addInterceptor { chain ->
                if (android.os.Looper.getMainLooper().isCurrentThread) onMain.add(chain.request().url.toString())
                chain.proceed(chain.request())
            }
        }) {
            val main = AppDriver.launch()
            assertTrue(Screen.ready(recommend(main)))
            Screen.click(Screen.home(main).requireView().findViewById(R.id.mi_navigator), "游戏")
            val games = Screen.home(main).fragments[1] as GameListFragment
            assertTrue(Screen.ready(games))
            assertTrue(AppDriver.waitFor { Screen.rows<GameItemData>(Screen.list(games.mFragments[0])).isNotEmpty() })
            // Opens the rank tab, so its first list loads as well.
            main.findViewById<TextView>(R.id.tv_tab_rank).performClick()
            assertTrue(AppDriver.waitFor { main.manageFragment!!.fragments[0].view != null })
            assertTrue(Screen.ready(main.manageFragment!!.fragments[0].mFragmentList[0]))
        }
        // An empty list means every request ran on another thread.
        assertEquals(emptyList<String>(), onMain.toList())
    }

    @Test
    fun pagingStopsAtTheLastPage() {
        val main = AppDriver.launch()
        Screen.click(Screen.home(main).requireView().findViewById(R.id.mi_navigator), "游戏")
        val games = Screen.home(main).fragments[1] as GameListFragment
        assertTrue(Screen.ready(games))
        assertTrue(AppDriver.waitFor { Screen.rows<GameItemData>(Screen.list(games.mFragments[0])).size == 10 })
        val rv = Screen.list(games.mFragments[0])!!
        // Each scroll to the end loads one more page of 10 rows: 20, then 30.
        for (size in listOf(20, 30)) {
            Screen.scrollToEnd(rv)
            assertTrue(AppDriver.waitFor { Screen.rows<GameItemData>(rv).size == size })
        }
        // Cleared, so the awaited toast can only come from the next scroll.
        ShadowToast.reset()
        Screen.scrollToEnd(rv)
        assertTrue(AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "没有更多了" })
        AppDriver.settle(300)
        assertEquals(30, Screen.rows<GameItemData>(rv).size)
        // Thirty distinct ids show that no page was added twice.
        assertEquals(30, Screen.rows<GameItemData>(rv).map { it.id }.distinct().size)
    }
}
