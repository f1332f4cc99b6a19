/*
 * Builds a home tab with a rotating banner of flash items on top and a three-page swipeable list
 * below, each page a HomeGameListFragment. doInitialize fetches page 1 of the "game"/"pro" list.
 * onInitialized then either shows a retry view when that fetch left the data unset, or configures
 * the banner, sizes it from the screen width, creates the child fragments and wires the ViewPager
 * to a tab indicator. Download events are passed to the children once they exist, and each child
 * starts loading only when its page is selected.
 */
package app.api

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.base.LateInitFragment
import app.download.DownloadListener2
import app.imageutil.ReflectUtil
import app.util.dpToPx as dp2px
import banner.adapter.BaseViewHolder
import com.jaldevex.install.data.HomeItemData
import com.jaldevex.install.data.RankItemData
import com.suixininstall.tool.R
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.indicator.base.IIndicator
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * Open so a subclass can keep the layout and wiring and override only the request and the child
 * arguments.
 */
open class GameListFragment : LateInitFragment() {

    /**
     * One child per tab, in tab order: index 0 is "pro", 1 "new", 2 "hot"; assigned by
     * createFragments, so nothing may index it before that runs.
     */
    lateinit var mFragments: Array<HomeGameListFragment>
    /**
     * Set together with mFirstPageData by doInitialize only when the response carries both lists;
     * left unset otherwise, which onInitialized treats as a failed load.
     */
    lateinit var mFlashData: List<HomeItemData>
    lateinit var mFirstPageData: List<RankItemData>

    init {
        // Relays download events to the child fragments' own listeners; events that arrive before
        // createFragments has run are dropped by the isInitialized checks.
        downloadListener = object: DownloadListener2 {
            override fun onStart(url: String?) {
                if (this@GameListFragment::mFragments.isInitialized) {
                    mFragments.forEach { it.downloadListener?.onPause(url) }
                }
            }

            override fun onPause(url: String?) {
                if (this@GameListFragment::mFragments.isInitialized) {
                    mFragments.forEach { it.downloadListener?.onPause(url) }
                }
            }

            override fun onProgress(url: String?, size: Long, progress: Float) {
                if (this@GameListFragment::mFragments.isInitialized) {
                    mFragments.forEach { it.downloadListener?.onProgress(url, size, progress) }
                }
            }

            override fun onComplete(url: String?, path: String?) {
                if (this@GameListFragment::mFragments.isInitialized) {
                    mFragments.forEach { it.downloadListener?.onComplete(url, path) }
                }
            }

        }
    }

    class BannerViewHolder(itemView: View) : BaseViewHolder<HomeItemData>(itemView)

    /**
     * A false status or a missing flash or list leaves both fields unset rather than throwing.
     */
    override suspend fun doInitialize() {
        with (getGamePageList("game", "pro", 1)) {
            if (status && data?.flash != null && data?.list != null) {
                mFlashData = data.flash
                mFirstPageData = data.list!!
            }
        }
    }

    open fun createFragments() {
        // Only the first tab receives init, the same "pro" page 1 fetched in doInitialize; the
        // "new" and "hot" tabs get only group and type.
        val init = mFirstPageData.toTypedArray()
        this.mFragments = arrayOf(
            HomeGameListFragment().apply {
                arguments = Bundle().apply {
                    this.putString("group", "game")
                    this.putString("type", "pro")
                    this.putParcelableArray("init", init) }
            },
            HomeGameListFragment().apply {
                arguments = Bundle().apply {
                    this.putString("group", "game")
                    this.putString("type", "new") }
            },
            HomeGameListFragment().apply {
                arguments = Bundle().apply {
                    this.putString("group", "game")
                    this.putString("type", "hot") }
            }
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131427412, container, false)
    }

    override fun onInitialized() {
        // Both fields come from the same successful response, so either one missing means the load
        // failed and the page is not built.
        if (!::mFlashData.isInitialized || !::mFirstPageData.isInitialized)
        {
            showRetry()
            return
        }

        val adapter = GameItemAdapterDelegate()
        // 9dp in pixels, used both as the gap between banner pages and as the side inset
        // subtracted when computing the banner height below.
        val pageMargin = requireContext().dp2px(9f)
        val horizontalMargin = pageMargin
        val revealWidth = 0
        val bannerViewPager = this.requireView().findViewById<BannerViewPager<HomeItemData, BannerViewHolder>>(R.id.bv_top)
        bannerViewPager.setAdapter(adapter)
        bannerViewPager.setAutoPlay(true)
        bannerViewPager.setLifecycleRegistry(lifecycle)
        bannerViewPager.setPageMargin(pageMargin.toInt())
        bannerViewPager.setRevealWidth(revealWidth)

        bannerViewPager.setIndicatorStyle(0)
        bannerViewPager.setIndicatorSliderGap(requireContext().dp2px(4f).toInt())
        bannerViewPager.setIndicatorMargin(0, 0, 0, requireContext().dp2px(8f).toInt())
        bannerViewPager.setIndicatorSlideMode(2)
        bannerViewPager.setIndicatorSliderRadius(requireContext().dp2px(4f).toInt(), requireContext().dp2px(4f).toInt())
        bannerViewPager.setIndicatorSliderColor(resources.getColor(2131034185, null), resources.getColor(2131034184, null))
        bannerViewPager.setIndicatorGravity(0)
        bannerViewPager.setInterval(5000)
        bannerViewPager.setScrollDuration(0)

        // The banner is filled with the flash items only after all of the settings above.
        bannerViewPager.create(mFlashData)
        // the indicator view is private in the banner, so it is read by reflection
        val indicatorView = ReflectUtil.getFieldValue(bannerViewPager, "mIndicatorView") as IIndicator?
        if (indicatorView != null) {
            // A 2dp unit: the indicator gets 8dp padding left and right and 2dp top and bottom.
            val padding = requireContext().dp2px(2f).toInt()
            if (indicatorView is View) {
                val view = indicatorView as View
                view.setPadding(padding * 4, padding, padding * 4, padding)
                view.setBackgroundResource(2131165289)
            }
        }

        val activity = this.activity
        // Without an attached activity the screen width is unknown and the banner keeps its layout
        // height.
        if (activity != null) {
            val dm = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(dm)
            // Example: with a 1080px wide screen, no layout margins and a 27px inset, (1080 - 54)
            // / 345 * 175 is about 520.4, so the height becomes 520px.
            val lp = bannerViewPager.layoutParams as ViewGroup.MarginLayoutParams
            // keep the banner at a 345:175 aspect ratio of the available width
            lp.height = (((((dm.widthPixels - (lp.leftMargin + lp.rightMargin) - horizontalMargin * 2) / 345) * 175).toInt()))
        }

        // Must run before the pager adapter and listeners below, which index mFragments.
        createFragments()
        this.requireView().findViewById<ViewPager>(R.id.vp_game).adapter = DetailPagerAdapter(this, childFragmentManager, 1)
        this.requireView().findViewById<ViewPager>(R.id.vp_game).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {  }

            override fun onPageScrollStateChanged(state: Int) {   }

            override fun onPageSelected(position: Int) {
                // Each child loads its data only when its tab is selected.
                mFragments[position].startInitialize()
            }
        })
        // onPageSelected does not fire for the page shown at start, so the first tab is started
        // explicitly, posted to run after the current setup.
        this.requireView().findViewById<ViewPager>(R.id.vp_game).post { mFragments[0].startInitialize() }
        // Titles line up by index with mFragments: recommended, newest, hottest.
        with(arrayOf("推荐", "最新", "最热")) {
        CommonNavigator(requireContext()).apply {
            this.adapter = GameTabAdapter(this@GameListFragment, this@GameListFragment.resources.getColor(2131034180), this@GameListFragment.resources.getColor(2131034195), this@with)
        }}.apply {
            this@GameListFragment.requireView().findViewById<MagicIndicator>(R.id.mi_game_navigator).navigator = this
        }
        // Ties the indicator's scrolling and selection to the pager's page changes.
        ViewPagerHelper.bind(this@GameListFragment.requireView().findViewById<MagicIndicator>(R.id.mi_game_navigator), this@GameListFragment.requireView().findViewById<ViewPager>(R.id.vp_game))
    }

    override fun onUserVisibleChange(visible: Boolean) { }

    override fun setupContent() {}

}
