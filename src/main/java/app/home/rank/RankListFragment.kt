/*
 * Shows one ranking page, filled from a first request and later paged loads. doInitialize fetches
 * page 1 for the group and period taken from the arguments. onInitialized then shows either a
 * retry view or the content: the first three entries fill fixed cards, and the rest go into an
 * XRecyclerView whose later pages are fetched in a coroutine held in loadJob. A touch listener on
 * the frame around the list resizes that frame between its laid-out height and that height plus
 * the first card's height. Gestures the resize does not use are passed on to the list.
 */
package app.home.rank

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.LateInitFragment
import app.collection.ui.RankAdapter
import app.imageutil.AspectRatioImageTarget
import app.util.DisplayUtils.dpToPx as dpToPixels
import app.widget.DividerItemDecoration
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.RankItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.widget.CornerImageView
import com.jaldevex.install.widget.InterceptFrameLayout
import com.bumptech.glide.Glide
import com.suixininstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

class RankListFragment: LateInitFragment() {

    /**
     * group and period are filled from the "group" and "period" arguments by initArguments, and
     * both go into every page request.
     */
    var group: String? = null

    var period: String? = null

    /**
     * Stays null unless page 1 came back successful and non-empty; onInitialized treats null as a
     * failed load and shows the retry view.
     */
    private var firstPageData:  List<RankItemData>? = null

    lateinit var adapter: RankAdapter

    /**
     * Holds the running next-page load, so only one page request runs at a time; onDestroy cancels
     * it if it is still active.
     */
    private var loadJob: Job? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onInitialized() {

        if(firstPageData == null) {
            showRetry()
        } else {

            // Without an attached context, nothing below is built.
            val context = context ?: return

            // 初始化列表
            adapter = RankAdapter(context)

            adapter.apply {
                this.onDownloadClick =  { item: RankItemData, _: Int ->
                    DetailPageActivity.start(context, item.toGameItemData(), -1)

                }

                // The item is looked up in the adapter at click time, so pos must index
                // adapter.items as they stand then.
                this.onItemClick = { pos: Int ->
                    // 点击打开详情页
                    DetailPageActivity.start(context, adapter.items[pos].toGameItemData(), -1)
                }
            }

            requireView().findViewById<XRecyclerView>(R.id.rv_rank).apply {
                adapter = this@RankListFragment.adapter
                val itemDecoration = DividerItemDecoration(dpToPixels(context, 16f).toInt(), 0)
                addItemDecoration(itemDecoration)
                m = object : XRecyclerView.e {
                    override fun onRefresh() {
                    }

                    override fun a(page: Int) {
                        // Skips the request while an earlier load is still active. Rows are
                        // appended only for a successful, non-empty result, but g(page, 999) is
                        // called either way.
                        if(loadJob?.isActive != true) loadJob = getScope().launch {
                            // 加载下一页
                            val apiResult = withContext(Dispatchers.IO) {
                                // Moves the network request off the main thread; a null group or
                                // period is sent as an empty string.
                                RankApi.fetchRankList(group.orEmpty(), period.orEmpty(), page)
                            }
                            val data = apiResult.data
                            if(apiResult.status && !data.isNullOrEmpty()) {
                                this@RankListFragment.adapter.addData(data)
                            }
                            requireView().findViewById<XRecyclerView>(R.id.rv_rank).g(page, 999)
                        }
                    }
                }
                b(true)
                j(context)
                i()
            }



            // 滑动效果的初始化
            val frameLayout = requireView().findViewById<InterceptFrameLayout>(R.id.fl_rank)

            // Both heights are read from views that have already been laid out. For example, a 300
            // px frame and a 200 px first card give 300 and 500.
            val collapsedHeight = frameLayout.height

            val firstPageHeight = collapsedHeight +  requireView().findViewById<ConstraintLayout>(R.id.cl_first).height

            val linearLayoutMangager = frameLayout.layoutParams as ConstraintLayout.LayoutParams
            // A height of 0 means the frame is sized by its constraints. Unsetting the top
            // constraint and pinning the height to collapsedHeight gives the frame an explicit
            // pixel height that the touch handler can grow and shrink.
            if(linearLayoutMangager.height == 0)  {
                linearLayoutMangager.topToBottom = -1
                linearLayoutMangager.height = collapsedHeight
                frameLayout.layoutParams = linearLayoutMangager
            }

            // 滑动参数统计
            var startY = 0f
            // startRawY is in screen coordinates and only feeds the touch-slop check; startY is in
            // the frame's coordinates and drives the resize.
            var startRawY = 0f

            // Set once a gesture has moved at least the touch slop, so that gesture's ACTION_UP is
            // swallowed instead of reaching the list as a tap.
            var consume = false

            frameLayout.setOnTouchListener(object : View.OnTouchListener{
                override fun onTouch(view: View, event: MotionEvent): Boolean {

                    // ACTION_DOWN only records the start points and then falls through to the
                    // final dispatch, so the list also receives every down event.
                    when(event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            startY = event.y
                            startRawY = event.rawY
                        }
                        MotionEvent.ACTION_MOVE -> {
                            // Positive when the finger has moved up since the down event. Because
                            // startY is not reset, each move applies the whole distance so far;
                            // for example, start 500 and y 480 grow the frame by 20 px on that
                            // event.
                            val distanceY = (startY - event.y).toInt()
                            // Strictly between the two heights, the frame follows the finger both
                            // ways. At exactly collapsedHeight it only grows, and a downward move
                            // there changes nothing and is not forwarded. An overshoot past either
                            // bound is clamped on the next move.
                            if(frameLayout.height in (collapsedHeight + 1) until firstPageHeight) frameLayout.layoutParams = frameLayout.layoutParams.apply { height += distanceY }
                            else if(frameLayout.height == collapsedHeight && distanceY > 0) {
                                // 展开上方卡片
                                frameLayout.layoutParams = frameLayout.layoutParams.apply { height += distanceY }
                            } else if (frameLayout.height < collapsedHeight) {
                                frameLayout.layoutParams = frameLayout.layoutParams.apply { height = collapsedHeight }
                            } else if (frameLayout.height > firstPageHeight) {
                                frameLayout.layoutParams = frameLayout.layoutParams.apply { height = firstPageHeight }
                            } else if(frameLayout.height == firstPageHeight) {
                                // Fully expanded: a downward drag shrinks the frame only when the
                                // list is already at its top. Any other move goes to the list and
                                // returns early, skipping the slop check.
                                val listView = requireView().findViewById<XRecyclerView>(R.id.rv_rank)
                                // 滑动到了顶部
                                if(!listView.canScrollVertically(-1) && distanceY < 0) {
                                    frameLayout.layoutParams = frameLayout.layoutParams.apply { height += distanceY }
                                } else {
                                    listView.dispatchTouchEvent(event)
                                    return true
                                }
                            }


                            // Compared in raw screen coordinates against the system touch slop;
                            // once the slop is reached, the gesture counts as a drag.
                            if(abs(startRawY - event.rawY) >= ViewConfiguration.get(context).scaledTouchSlop) {
                                consume = true
                            }
                            return true
                        }

                        MotionEvent.ACTION_UP -> {
                            if(consume) {
                                consume = false
                                return true
                            }
                        }
                    }

                    // Reached for down events, up events of gestures that never passed the slop,
                    // and any other action such as cancel, so taps inside the list still work.
                    requireView().findViewById<XRecyclerView>(R.id.rv_rank).dispatchTouchEvent(event)
                    return true
                }
            })

            // 初始化TOP3
            val rankData = firstPageData ?: return
            val clFirst = requireView().findViewById<ConstraintLayout>(R.id.cl_first)
            // Cards are filled only as far as the data reaches; with two entries, the third card
            // keeps its layout defaults.
            if(rankData.isNotEmpty()) {
                val ivFirst = requireView().findViewById<CornerImageView>(R.id.iv_first)
                val tvFirst = requireView().findViewById<TextView>(R.id.tv_first)
                bindItem(clFirst, ivFirst, tvFirst, rankData[0])
            }


            if(rankData.size >= 2) {
                val clSecond = requireView().findViewById<ConstraintLayout>(R.id.cl_second)
                val ivSecond = requireView().findViewById<CornerImageView>(R.id.iv_second)
                val tvSecond = requireView().findViewById<TextView>(R.id.tv_second)
                bindItem(clSecond, ivSecond, tvSecond, rankData[1])
            }

            if(rankData.size >= 3) {
                val clThird = requireView().findViewById<ConstraintLayout>(R.id.cl_third)
                val ivThird = requireView().findViewById<CornerImageView>(R.id.iv_third)
                val tvThird = requireView().findViewById<TextView>(R.id.tv_third)
                bindItem(clThird, ivThird, tvThird, rankData[2])
            }


            // Entries after the top three seed the list; for example, 13 entries put indices 3 to
            // 12 (10 rows) into the adapter. With three or fewer entries, the list starts empty
            // and g(1, 999) is not called.
            if(rankData.size > 3) {
                adapter.addData(rankData.subList(3, rankData.size))
                requireView().findViewById<XRecyclerView>(R.id.rv_rank).g(1, 999)
            }
        }
    }

    override fun setupContent() {

    }

    override suspend fun doInitialize() {

        initArguments()
        // initArguments leaves both fields non-null, so requireNotNull cannot fail here.
        val apiResult = RankApi.fetchRankList(requireNotNull(group, {"mGroup"}), requireNotNull(period, { "mPeriod" }), 1)
        if(apiResult.status && !apiResult.data.isNullOrEmpty()) {
            firstPageData = apiResult.data
        }
    }


    /**
     * Binds one top-three card: the icon loads through Glide, the title is set, and a click
     * anywhere on the card opens the detail page. Nothing is bound when the fragment has no
     * context.
     */
    fun bindItem(parentView: ViewGroup, view: ImageView,  titleView: TextView, item: RankItemData) {
        val context = context ?: return

        Glide.with(view).load(item.icon).into(AspectRatioImageTarget(2131492893, 1f, -1f, view, view))

        titleView.text = item.title




        // 监听点击
        parentView.setOnClickListener {
            DetailPageActivity.start(context, item.toGameItemData(), -1)
        }
    }


    private fun initArguments() {
        // Arguments are read only while either field is unset; when both already hold values they
        // are kept, otherwise both are overwritten.
        if(group != null && period != null) return

        group = arguments?.getString("group") ?: ""
        period = arguments?.getString("period") ?: ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        val job = loadJob ?: return
        if(job.isActive) job.cancel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Arguments are resolved here as well as in doInitialize, so the fields are set whichever
        // of the two runs first.
        initArguments()
        return inflater.inflate(2131427416, container, false)
    }
}
