/*
 * Fills the details tab of a game page from the static `itemData` and `detailData` on
 * `DetailPageActivity`. It shows screenshots, an HTML introduction that can be expanded and
 * collapsed, a tabbed pager of related collections, other versions and a recommendation row.
 * `onInitialized` builds every section. The introduction is parsed on the IO dispatcher, shown
 * first as plain text and then replaced with a version that has inline images; both results are
 * posted back to the TextView. `refreshView` waits for `waitForRefresh` on the IO dispatcher and
 * then runs `onInitialized` again. `onUserVisibleChange` starts or stops the top banner's
 * auto-loop as the tab is shown or hidden.
 */
package app.api

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.base.LateInitFragment
import app.collection.ui.RecommendAdapter
import app.collection.ui.ScreenshotAdapter
import app.util.DisplayUtils as DimenUtils
import app.util.dp2px
import app.widget.DividerItemDecoration
import com.jaldevex.install.data.GameDetailData
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.home.ShowScreenshotActivity
import com.jaldevex.install.widget.RecommendLine
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.suixininstall.tool.R
import com.zhpan.bannerview.BannerViewPager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView
import java.net.URL
import java.util.concurrent.CountDownLatch

class DetailPageDetailsFragment : LateInitFragment() {
    /**
     * Usable width in pixels: screen width minus 24dp. It is set in `onInitialized` and used to
     * size the related-collection grid cells.
     */
    private var contentWidth: Int = 0
    private var itemSpacing: Float = 0f
    private var itemWidth: Float = 0f
    /**
     * Both values are read once, when the fragment is constructed, so
     * `DetailPageActivity.itemData` and `detailData` must already be set before the fragment is
     * created.
     */
    private val gameItem: GameItemData = DetailPageActivity.itemData
    private val detailData: GameDetailData = DetailPageActivity.detailData
    /**
     * Collects every RecommendAdapter created for a related-collection page, in the order the
     * pages are built.
     */
    private val adapters: ArrayList<RecommendAdapter> = ArrayList()

    /**
     * Set as the callback of each inline GIF, so that every frame change redraws the introduction
     * TextView.
     */
    private val drawableCallback = object : Drawable.Callback {
        override fun invalidateDrawable(who: Drawable) {
            view?.findViewById<TextView>(R.id.tv_detailed_introduction)?.run {
                // Redrawing is skipped while the text is collapsed and overflows its line limit.
                // In that state the inline images are usually past the visible lines.
                if (lineCount > maxLines && maxLines != Int.MAX_VALUE) {
                    return@run
                }
                invalidate()
            }
        }

        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {}

        override fun unscheduleDrawable(who: Drawable, what: Runnable) {}
    }

    private suspend fun waitForRefresh() {
    }

    override fun onInitialized() {
        // The cast requires this fragment to be hosted by DetailPageActivity. Nothing is built
        // when that activity is already finishing.
        val activity = activity as DetailPageActivity
        if (activity.isFinishing) return
        contentWidth =
            requireContext().resources.displayMetrics.widthPixels - DimenUtils.dpToPx(requireContext(), 24f).toInt()
        itemSpacing = DimenUtils.dpToPx(requireContext(), 12f)
        // Four cells with five gaps must fit the content width. Example: 1080px screen at density
        // 3 gives contentWidth 1080−72=1008 and spacing 36, so itemWidth=(1008−180)/4=207.
        itemWidth = (contentWidth - 5 * itemSpacing) / 4f
        // Replaces the fixed height set in `onCreateView` with WRAP_CONTENT once the content is
        // being filled.
        view?.let { view ->
            view.layoutParams = view.layoutParams.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_screenshot).apply {
            // With no screenshot list, the RecyclerView is left without a layout manager or
            // adapter.
            val cutpics = detailData.gameInfo?.cutpics ?: return@apply
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // Tapping a screenshot opens the full-screen viewer on the whole list at the tapped
            // index.
            adapter = ScreenshotAdapter(cutpics) { _, index ->
                ShowScreenshotActivity.start(context, cutpics, index)
            }
            addItemDecoration(
                DividerItemDecoration(
                    DimenUtils.dpToPx(context, 4f).toInt(),
                    RecyclerView.VERTICAL,
                    false
                )
            )
        }
        requireView().findViewById<TextView>(R.id.tv_detailed_introduction).let { view ->
            getScope().launch(Dispatchers.IO) {
                val content = detailData.gameInfo?.content
                val plainText = Html.fromHtml(content)
                // Text without images is shown straight away, so the introduction is readable
                // while images are still downloading.
                view.post { view.text = plainText }
                // The same HTML is parsed a second time. This time each `<img>` source goes
                // through the ImageGetter below, which blocks the IO thread until that image is
                // ready.
                val spanned = Html.fromHtml(content,
                    Html.ImageGetter { source ->
                        try {
                            if (source.endsWith(".gif")) {
                                var drawable: GifDrawable? = null
                                // The latch lets this synchronous ImageGetter wait for Glide's
                                // asynchronous result. Both callbacks count it down, so `await`
                                // returns on success and on failure.
                                val countDownLatch = CountDownLatch(1)
                                Glide.with(view.context).asGif().load(source)
                                    .listener(object : RequestListener<GifDrawable> {
                                        override fun onLoadFailed(
                                            e: GlideException?,
                                            model: Any?,
                                            target: Target<GifDrawable>?,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            countDownLatch.countDown()
                                            return false
                                        }

                                        override fun onResourceReady(
                                            resource: GifDrawable?,
                                            model: Any?,
                                            target: Target<GifDrawable>?,
                                            dataSource: DataSource?,
                                            isFirstResource: Boolean
                                        ): Boolean {
                                            if (resource != null) {
                                                drawable = resource
                                                // Bounds use the GIF's own size, unlike static
                                                // images, which are scaled to the view width.
                                                resource.bounds =
                                                    Rect(
                                                        0,
                                                        0,
                                                        resource.intrinsicWidth,
                                                        resource.intrinsicHeight
                                                    )
                                                resource.callback = drawableCallback
                                                resource.setLoopCount(GifDrawable.LOOP_FOREVER)
                                                resource.start()
                                            }
                                            countDownLatch.countDown()
                                            // Returning true tells Glide the resource has been
                                            // handled, so no target also receives it.
                                            return true
                                        }
                                    })
                                    .submit()
                                countDownLatch.await()
                                // Stays null when loading failed, so that image gets no drawable.
                                drawable
                            } else {
                                URL(source).openStream().use {
                                    Drawable.createFromResourceStream(
                                        view.resources,
                                        null,
                                        it,
                                        "src"
                                    ).also { drawable ->
                                        val aspectRatio =
                                            drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat()
                                        // The image is scaled to the TextView width with its
                                        // aspect ratio kept. Example: an 800×400 image in a
                                        // 1000px-wide view gets bounds 1000×500.
                                        drawable.setBounds(
                                            0,
                                            0,
                                            view.width,
                                            (view.width / aspectRatio).toInt()
                                        )
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Any failure while loading an image, including a bad URL, a stream
                            // error or no decodable drawable, makes that one image return null
                            // instead of stopping the parse.
                            null
                        }
                    }, null)
                spanned.let { string ->
                    if (string is SpannableStringBuilder) {
                        val imageLinks = ArrayList<String>()
                        val imageSpans = string.getSpans(0, string.length, ImageSpan::class.java)
                        for (imageSpan in imageSpans) {
                            val start = string.getSpanStart(imageSpan)
                            val end = string.getSpanEnd(imageSpan)
                            // Images that have no span position or no source are left without a
                            // click target.
                            if (start != -1 && end != -1 && !imageSpan.source.isNullOrEmpty()) {
                                val imageLink = imageSpan.source!!
                                // The one `imageLinks` list is shared by every click span. By the
                                // time anyone taps, it holds every collected image link, and the
                                // viewer always opens at the first one.
                                imageLinks.add(imageLink)
                                val clickableSpan = object : ClickableSpan() {
                                    override fun onClick(widget: View) {
                                        ShowScreenshotActivity.start(view.context, imageLinks, 0)
                                    }
                                }
                                // The click span covers exactly the image's character range.
                                string.setSpan(
                                    clickableSpan,
                                    start,
                                    end,
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                                )
                            }
                        }
                    }
                }
                view.post {
                    // LinkMovementMethod is needed for ClickableSpan taps to reach `onClick`.
                    view.movementMethod = LinkMovementMethod.getInstance()
                    view.text = spanned
                }
            }
            // Runs right away on the calling thread, before either posted text arrives, so the
            // introduction starts collapsed at three lines.
            view.maxLines = 3
            // State captured by the toggle listener below. It starts false to match the three-line
            // limit.
            var isExpand = false
            val expandDrawable = view.resources.getDrawable(R.drawable.detailed_text_expand)
            val collapseDrawable = view.resources.getDrawable(R.drawable.detailed_text_collapse)
            requireView().findViewById<TextView>(R.id.tv_detailed_introduction_expand).apply {
                setOnClickListener {
                    isExpand = !isExpand
                    // Index 2 is the end drawable. Its current bounds are copied because
                    // `setCompoundDrawablesRelative` draws drawables using whatever bounds they
                    // already have.
                    val bounds = compoundDrawablesRelative[2].bounds
                    // The branch on isExpand sets an unlimited line count or three lines, and
                    // swaps the label and end icon to match.
                    when (true) {
                        isExpand -> {
                            view.maxLines = Int.MAX_VALUE
                            text = "折叠"
                            collapseDrawable.setBounds(bounds)
                            setCompoundDrawablesRelative(null, null, collapseDrawable, null)
                        }
                        else -> {
                            view.maxLines = 3
                            text = "展开"
                            expandDrawable.setBounds(bounds)
                            setCompoundDrawablesRelative(null, null, expandDrawable, null)
                        }
                    }
                    return@setOnClickListener
                }
            }
        }
        // Publishes a static string with the game name and its item path on DetailPageActivity,
        // built from two fixed labels.
        DetailPageActivity.lateInitPath = StringBuilder("名称：")
            .append(gameItem.name)
            .append("\n\n")
            .append("\t")
            .append("\n\n")
            .append("地址：")
            .append(DetailPageActivity.itemData.path)
            .toString()
        detailData.tagRelated.let { tagRelated ->
            if (tagRelated != null && tagRelated.isNotEmpty()) {
                // Cleared as soon as any related collection has a null game list.
                var isOK = true
                val pagers =
                    tagRelated.run {
                        val pagerList = ArrayList<View>()
                        forEach { data ->
                            // Pages are only built up to the first collection without games
                            if (!isOK) return@forEach
                            data.games?.run {
                                val pager =
                                    map { game -> game.toGameItemData() }.run {
                                        val recyclerView = RecyclerView(requireContext())
                                        recyclerView.layoutParams =
                                            ViewPager.LayoutParams()
                                        // Four columns match the itemWidth calculation in
                                        // onInitialized.
                                        recyclerView.layoutManager =
                                            GridLayoutManager(
                                                recyclerView.context,
                                                4,
                                                GridLayoutManager.VERTICAL,
                                                false
                                            )
                                        // Because 4·itemWidth equals contentWidth − 5·spacing,
                                        // this works out to spacing/2. With the numbers above:
                                        // (828+288−1008)/6 = 18px on each side.
                                        val temp =
                                            ((4 * itemWidth + 8 * itemSpacing - contentWidth) / 6).toInt()
                                        recyclerView.setPadding(temp, 0, temp, 0)
                                        RecommendAdapter(
                                            this,
                                            DimenUtils.dpToPx(recyclerView.context, 18f).toInt(),
                                            itemWidth.toInt()
                                        ).apply {
                                            // The click handler gets this fragment and the game
                                            // list for this page.
                                            onItemClick =
                                                GameItemClickHandler(this@DetailPageDetailsFragment, this@run)
                                            adapters.add(this)
                                        }.apply {
                                            recyclerView.adapter = this
                                        }
                                        recyclerView
                                    }
                                pagerList.add(pager)
                            } ?: run {
                                isOK = false
                            }
                        }
                        // When any collection lacked a game list, every page built so far is
                        // dropped and the pager gets no adapter.
                        if (isOK) pagerList else null
                    }
                if (pagers != null) {
                    requireView().findViewById<ViewPager>(R.id.vp_related_collections).apply {
                        setAdapter(ViewListPagerAdapter(this@DetailPageDetailsFragment, pagers))
                        addOnPageChangeListener(
                            RelatedPageChangeListener(
                                this,
                                this@DetailPageDetailsFragment,
                                pagers
                            )
                        )
                        // The pager starts at the natural height of the first page.
                        adjustPagerHeight(this, pagers, 0)
                    }
                }
                // Tab titles come from every related collection, with null names shown as empty
                // strings. The tabs are set up even when the pager was given no pages.
                RelatedCollectionsAdapter(
                    this,
                    tagRelated.map { data -> data.name.orEmpty() }).let { adapter ->
                    CommonNavigator(requireContext()).apply {
                        isAdjustMode = true
                        this.adapter = adapter
                        requireView().findViewById<MagicIndicator>(R.id.mi_related_collections)
                            .navigator = this
                        // Binding links the indicator to the pager, so swiping pages moves the
                        // indicator.
                        ViewPagerHelper.bind(
                            requireView().findViewById<MagicIndicator>(R.id.mi_related_collections),
                            requireView().findViewById<ViewPager>(R.id.vp_related_collections)
                        )
                        // Gives each title view an 8dp end margin after the navigator has been
                        // attached to the indicator.
                        titleContainer.apply {
                            val titleViewWidth = dp2px(requireContext(), 8.0)
                            for (i in 0 until childCount) {
                                getChildAt(i).run {
                                    if (this is SimplePagerTitleView) {
                                        layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                                            rightMargin = titleViewWidth
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // With no related collections, the divider, the tabs and the pager are all hidden.
                requireView().findViewById<ImageView>(R.id.iv_divider).apply {
                    visibility = View.GONE
                }
                requireView().findViewById<MagicIndicator>(R.id.mi_related_collections).apply {
                    visibility = View.GONE
                }
                requireView().findViewById<ViewPager>(R.id.vp_related_collections).apply {
                    visibility = View.GONE
                }
            }
        }
        // Each other-version entry inflates one row into ll_other_versions, and tapping a row is
        // handled with that entry's data. A null list hides the section title, while an empty list
        // keeps the title and adds no rows.
        detailData.otherVersion?.run {
            forEach { data ->
                requireView().findViewById<LinearLayout>(R.id.ll_other_versions).addView(
                    View.inflate(requireContext(), R.layout.item_other_version, null)
                        .apply {
                            findViewById<TextView>(R.id.tv_name).text = data.title
                            setOnClickListener(OtherVersionClickListener(this@DetailPageDetailsFragment, data))
                        }
                )
            }
        } ?: requireView().findViewById<TextView>(R.id.tv_other_versions_title).apply {
            visibility = View.GONE
        }
        requireView().findViewById<RecommendLine>(R.id.rl_recommend).apply {
            detailData.recommend?.run {
                // Recommendations are converted to GameItemData for the row. A null list hides the
                // row.
                setData(map { data -> data.toGameItemData() })
                onItemClickListener = click@{ data, _, _ ->
                    if (activity.isFinishing) return@click
                    DetailPageActivity.start(activity, data, -1)
                }
            } ?: run {
                this.visibility = View.GONE
            }
        }
    }

    override fun onUserVisibleChange(isVisibleToUser: Boolean) {
        // The top banner loops only while this tab is visible to the user. It must exist in this
        // fragment's layout.
        if (isVisibleToUser) {
            requireView().findViewById<BannerViewPager<*, *>>(R.id.bv_top).startLoop()
        } else {
            requireView().findViewById<BannerViewPager<*, *>>(R.id.bv_top).stopLoop()
        }
    }

    fun refreshView() {
        // Runs in the fragment's scope. `join` suspends until `waitForRefresh` has finished on IO,
        // and only then is the whole view rebuilt by `onInitialized`.
        getScope().launch {
            launch(Dispatchers.IO) { waitForRefresh() }.join()
            onInitialized()
        }
    }

    /**
     * The pager takes the height of the page at `position`. `measure(0, 0)` passes UNSPECIFIED
     * specs, so `measuredHeight` is the page's natural height.
     */
    fun adjustPagerHeight(viewPager: ViewPager, pagers: List<View>, position: Int) {
        pagers[position].measure(0, 0)
        val height = pagers[position].measuredHeight
        viewPager.layoutParams = viewPager.layoutParams.apply { this.height = height }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching. The root then gets a fixed height from the
        // ARGUMENT_NOT_INIT_HEIGHT argument, which falls back to 0 when there are no arguments or
        // the key is missing, until `onInitialized` switches it to WRAP_CONTENT.
        return inflater.inflate(R.layout.fragment_detail_page_details, container, false).apply {
            layoutParams = layoutParams.apply {
                height = arguments?.getInt("ARGUMENT_NOT_INIT_HEIGHT") ?: 0
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
