/*
 * Builds the recommend tab of the home screen from HomeData fetched over HTTP. doInitialize loads
 * data through requestHomeData. When data is set, onInitialized configures the auto-playing top
 * banner, sizes it to the screen, hooks up pull-to-refresh and calls bindLines to fill the rows. A
 * refresh reloads on the IO dispatcher and waits for the load. It then stops the spinner, and
 * refreshBanner rebinds the banner and rows from the data field. bindLines drops views tagged
 * tag_dynamic_view and rebuilds one divider and one RecommendLine for each bottomByType group that
 * has a list.
 */
package app.api

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.view.iterator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.LateInitFragment
import app.download.DownloadManager
import app.imageutil.ReflectUtil
import app.net.api.HttpClient
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.HomeData
import com.jaldevex.install.data.HomeItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.widget.RecommendLine
import com.suixininstall.tool.R
import com.zhpan.bannerview.BannerViewPager
import banner.adapter.BaseViewHolder
import com.zhpan.indicator.base.IIndicator
import app.api.HomeRepository as HomeConstants
import app.util.DisplayUtils as DisplayUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecommendFragment: LateInitFragment() {

    /**
     * Assigned only by requestHomeData when the status is true and data is non-null. onInitialized
     * checks isInitialized, but refreshBanner and bindLines read it directly.
     */
    lateinit var data: HomeData

    override fun onInitialized() {
        // Bails out when detached or when the activity is finishing, since the view lookups below
        // need a live view.
        val context = context ?: return
        if (activity != null && requireActivity().isFinishing) return
        // With no loaded data, the retry state replaces the whole build.
        if (!::data.isInitialized) {
            showRetry()
            return
        }

        val placeHolder = FrameLayout(context)
        val layout = LinearLayout.LayoutParams(-2, -1)
        layout.topMargin = DisplayUtil.dpToPx(context, 12f).toInt()
        placeHolder.layoutParams = layout

        val adapter = HomeItemBinder()
        // Item margin in pixels; it is used as the banner page gap and subtracted twice when
        // sizing the banner.
        val itemMargin = DisplayUtil.dpToPx(context, 9f)

        val banner = requireView().findViewById<BannerViewPager<HomeItemData, BannerHolder>>(R.id.bv_top)
        banner.setAdapter(adapter)
        banner.setAutoPlay(true)
        banner.setLifecycleRegistry(lifecycle)
        banner.setPageMargin(itemMargin.toInt())
        banner.setRevealWidth(0)
        banner.setIndicatorStyle(0)
        banner.setIndicatorSliderGap(DisplayUtil.dpToPx(banner.context, 4f).toInt())
        banner.setIndicatorMargin(0, 0, 0, DisplayUtil.dpToPx(banner.context, 8f).toInt())
        banner.setIndicatorSlideMode(2)
        banner.setIndicatorSliderRadius(DisplayUtil.dpToPx(banner.context, 4f).toInt(), DisplayUtil.dpToPx(banner.context, 4f).toInt())
        banner.setIndicatorSliderColor(
            banner.resources.getColor(2131034185, null),
            banner.resources.getColor(2131034184, null)
        )
        banner.setIndicatorGravity(0)
        banner.setInterval(5000)
        banner.setScrollDuration(0)
        // create receives the initial flash list; later refreshes swap it through refreshData
        // instead.
        banner.create(data.flash)
        // Reads the private mIndicatorView field by reflection; a null result skips the padding
        // and background.
        val indicatorView = ReflectUtil.getFieldValue(banner, "mIndicatorView") as IIndicator?
        if (indicatorView != null) {
            val dp_1 = DisplayUtil.dpToPx(banner.context, 2f).toInt()
            // Horizontal padding is four times the vertical padding.
            val dp_4 = dp_1 * 4
            if (indicatorView is View) {
                indicatorView.setPadding(dp_4, dp_1, dp_4, dp_1)
                indicatorView.setBackgroundResource(2131165289)
            }
        }
        activity?.let{
            val displayMetrics = DisplayMetrics()
            it.windowManager.defaultDisplay.getMetrics(displayMetrics)
            val layoutParams = banner.layoutParams as ViewGroup.MarginLayoutParams
            val margins = layoutParams.leftMargin + layoutParams.rightMargin
            // Example: widthPixels 1080, no layout margins and itemMargin 27 give width 1026, so
            // the height is 1026 / 345 * 175 ≈ 520 px.
            val width = displayMetrics.widthPixels - margins - itemMargin * 2
            // banner height keeps the 345:175 aspect ratio
            banner.layoutParams.height = (width / 345 * 175).toInt()
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_body).setOnRefreshListener {
            // join waits for the IO request. If the activity is finishing, the UI work is skipped.
            // Otherwise the spinner stops and the views rebind. A failed request leaves data at
            // its previous value.
            getScope().launch {
                val job = launch(Dispatchers.IO) {
                    requestHomeData()
                }
                job.join()
                if (activity != null && requireActivity().isFinishing) return@launch
                requireView().findViewById<SwipeRefreshLayout>(R.id.srl_body).isRefreshing = false
                refreshBanner()
            }
        }
        bindLines()
    }

    override suspend fun doInitialize() = requestHomeData()

    suspend fun requestHomeData() {
        // A thrown exception, a missing body or an empty body all yield a null result.
        val result = try {
            val response =
                HttpClient.getInstance().get2("https://api.installer.example/installer/${HomeConstants.HomeTab.RECOMMEND.tabParam}").body?.string()
            if (response?.isNotEmpty() == true) {
                HomeConstants.gsonLazy.value.fromJson<BoolApiResult<HomeData>>(
                    response,
                    HomeDataTypeToken().getType()
                )
            } else {
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // The shared homeData is overwritten even with null on failure, while data changes only on
        // a successful result.
        HomeConstants.homeData = result?.data
        if (result?.status == true && result.data != null) {
            data = HomeConstants.homeData!!
        }
    }

    fun refreshBanner() {
        val banner = requireView().findViewById<BannerViewPager<HomeItemData, BannerHolder>>(R.id.bv_top)
        banner.refreshData(data.flash)
        bindLines()
    }

    /**
     * A null list hides the row, but an empty list still shows it. The click handler is set in
     * both cases.
     */
    fun bindLine(line: RecommendLine, list: List<HomeItemData>?) {
        if (list == null) {
            line.visibility = View.GONE
        } else {
            line.setData(list.map { it.toGameItemData() })
            line.visibility = View.VISIBLE
        }
        line.onItemClickListener = { item, _, _ ->
            if (item.id.isNotEmpty() && item.id != "0") {
                DetailPageActivity.start(line.context, item, 11000)
            } else {
                val result = DownloadManager.instance.addTask(null, item.toDownloadData())
                // A null or empty return shows a fixed toast; any other returned text is shown as
                // is.
                if (result.isNullOrEmpty()) {
                    Toast.makeText(line.context, "已开始下载", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(line.context, result, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun bindLines() {
        val hotPro = requireView().findViewById<RecommendLine>(R.id.recommend_hotPro)
        bindLine(hotPro, data.hotPro)

        val dailyPro = requireView().findViewById<RecommendLine>(R.id.recommend_dailyPro)
        bindLine(dailyPro, data.dailyPro)

        val overSea = requireView().findViewById<RecommendLine>(R.id.recommend_overseas)
        bindLine(overSea, data.overseas)

        // remove the views added for the previous data
        val container = requireView().findViewById<LinearLayout>(R.id.ll_body)
        // Removes through the iterator so children can be dropped while walking. Only views tagged
        // true go, so the layout's own rows stay.
        val iterator = container.iterator()
        while (iterator.hasNext()) {
            val child = iterator.next()
            val flag = child.getTag(R.id.tag_dynamic_view)
            if (flag is Boolean && flag) {
                iterator.remove()
            }
        }
        val margin = DisplayUtil.dpToPx(context, 4f).toInt()
        // Without bottomByType, no dynamic rows are added; the old ones have already been removed
        // above.
        val bottomByType = data.bottomByType ?: return
        for (bottomLine in bottomByType) {
            // Groups without a list get neither a divider nor a row.
            if (bottomLine.list == null) continue

            // The divider is twice margin tall with margin above it; the row below it gets four
            // times margin as its top margin.
            val dividerLayoutParams = LinearLayout.LayoutParams(-1, margin * 2)
            dividerLayoutParams.topMargin = margin
            val dividerView = ImageView(context!!).apply {
                this.setImageResource(2131034182)
                this.layoutParams = dividerLayoutParams
                // The tag lets the next bindLines call find and remove this divider.
                this.setTag(R.id.tag_dynamic_view, true)
            }
            requireView().findViewById<LinearLayout>(R.id.ll_body).addView(dividerView)

            val line = RecommendLine(context!!)
            line.setTitle(bottomLine.bannerName)
            bindLine(line, bottomLine.list)
            val lineLayoutParams = LinearLayout.LayoutParams(-1, -2)
            lineLayoutParams.topMargin = margin * 4
            line.layoutParams = lineLayoutParams
            // Tagged like the divider so a refresh replaces it rather than stacking a duplicate.
            line.setTag(R.id.tag_dynamic_view, true)
            requireView().findViewById<LinearLayout>(R.id.ll_body).addView(line)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching, since the fragment manager attaches the returned view.
        return inflater.inflate(2131427415, container, false)
    }

    /**
     * Adds nothing to BaseViewHolder; HomeItemClickListener reads its itemView context.
     */
    class BannerHolder(view: View) : BaseViewHolder<HomeItemData>(view)

}
