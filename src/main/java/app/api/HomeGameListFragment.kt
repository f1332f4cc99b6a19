/*
 * Paged game list fragment whose first page comes either from the "init" argument array or from
 * doInitialize fetching page 1 for the group and type arguments. onInitialized builds the adapter
 * from that first page, or shows the retry view if there is none, and wires list paging and
 * pull-to-refresh into loadPage. loadPage fetches on the IO dispatcher, then replaces or appends
 * adapter data and reports the page index back to the list. A download listener marks a finished
 * item's row once the adapter exists.
 */
package app.api

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import app.base.LateInitFragment
import app.collection.ui.GameListAdapter
import app.download.DownloadListener2
import app.widget.DividerItemDecoration
import cn.droidlover.xrecyclerview.XRecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.dpToPx as dp2px
import com.jaldevex.install.data.RankItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.suixininstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class HomeGameListFragment : LateInitFragment() {
    /**
     * Looked up on each access through requireView, so only usable while the view exists.
     */
    private val rv_list get() = requireView().findViewById<XRecyclerView>(R.id.rv_list)
    private val srl_list get() = requireView().findViewById<SwipeRefreshLayout>(R.id.srl_list)
    private lateinit var mType: String
    private lateinit var mGroup: String
    /**
     * Null means no first page was supplied or fetched, which makes onInitialized show retry.
     */
    private var mFirstPageData: List<RankItemData>? = null
    private lateinit var mAdapter: GameListAdapter
    /**
     * Held so only one page load runs at a time and so onDestroy can cancel it.
     */
    private var loadJob: Job? = null

    private val pageListener: (Int) -> Unit = {}

    init {
        downloadListener = object : DownloadListener2 {
            override fun onStart(key: String?) {
            }

            override fun onError(key: String?, msg: String?) {

            }

            override fun onProgress(key: String?, totalSizeBytes: Long, percent: Float) {

            }

            override fun onComplete(key: String?, path: String?) {
                // The adapter may not be built yet; an item matches when its path equals the
                // download key.
                if (mFirstPageData != null && ::mAdapter.isInitialized) {
                    mAdapter.data.firstOrNull { it.path == key }
                        ?.let {
                            // Only the matched row is redrawn, at its current index in the adapter
                            // data.
                            it.status = 3
                            mAdapter.notifyItemChanged(mAdapter.data.indexOf(it))
                        }
                }
            }
        }
    }

    companion object {}

    override fun onInitialized() {
        val showData = mFirstPageData
        if (showData == null) {
            showRetry()
            return
        }

        // Returns when the fragment is detached, leaving the list unbuilt.
        val context = context ?: return

        val adapter = GameListAdapter(context)
        this.mAdapter = adapter

        rv_list.run {
            setAdapter(adapter)
            j(context)
            i()
            addItemDecoration(
                DividerItemDecoration(
                    context.dp2px(16f).toInt(),
                    0
                )
            )

            // The override a loads the requested page and onRefresh reloads page 1, both through
            // loadPage.
            m = object : XRecyclerView.e {
                override fun a(page: Int) {
                    loadPage(page)
                }

                override fun onRefresh() {
                    loadPage(1)
                }
            }
            b(true)
        }

        // The swipe gesture calls f on the list instead of loading directly.
        srl_list.setOnRefreshListener {
            rv_list?.f()
        }

        adapter.setPageListener(pageListener)

        adapter.onItemClick = { data, _ ->
            DetailPageActivity.start(context, data, 11000)
        }

        // Stored rank items are converted with toGameItemData before reaching the adapter.
        showData
            .map { it.toGameItemData() }
            .let {
                adapter.setData(it)
            }

        rv_list.g(1, 999)
    }



    override suspend fun doInitialize() {
        // Skips the network call when the arguments already supplied a first page.
        if (mFirstPageData != null) return
        initArguments()
        val group = mGroup
        val type = mType
        val result = getGamePageList(group, type, 1)
        // Only a successful, non-empty page is kept; otherwise mFirstPageData stays null.
        if (result.status && result.data?.list.orEmpty().isNotEmpty()) {
            mFirstPageData = result.data!!.list!!
        }
    }

    private fun initArguments() {
        // Runs once, whether it is first reached from onCreateView or from doInitialize.
        if (::mGroup.isInitialized && ::mType.isInitialized) return

        arguments?.run {
            // Missing keys become empty strings.
            mGroup = getString("group", "")
            mType = getString("type", "")
            // Absent "init" array leaves the first page null, so doInitialize fetches it.
            mFirstPageData =
                (getParcelableArray("init") as Array<RankItemData>?)?.toList()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        initArguments()
        return inflater.inflate(R.layout.fragment_home_game_list, container,false)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (loadJob?.isActive == true) loadJob?.cancel()
    }

    override fun setupContent() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



    override fun onResume() {
        super.onResume()

        // Starts initialization at most once, skipping when it is already allowed or finished.
        if (canInitialize || initDone) return
        canInitialize = true
        startInitialize()
    }

    private fun loadPage(pageIndex: Int) {
        // A request made while a load is active is dropped; for example, asking for page 3 during
        // page 2's load does nothing.
        if (!(loadJob?.isActive == true)) {
            loadJob = getScope().launch {
                // The fetch runs on Dispatchers.IO; the result is handled back in the launched
                // coroutine.
                val result = async(Dispatchers.IO) {
                    getGamePageList(mGroup, mType, pageIndex)
                }.await()

                result
                    .takeIf { it.status }
                    ?.data
                    ?.list
                    ?.takeIf { it.isNotEmpty() }
                    ?.map { it.toGameItemData() }
                    ?.let {
                        // Page 1 replaces the list and later pages append; g then gets the loaded
                        // index.
                        if (pageIndex == 1) mAdapter.setData(it)
                        else mAdapter.addData(it)
                        rv_list.g(pageIndex, 999)
                    }
                    ?:let {
                        if (!result.msg.isNullOrEmpty()) {
                            rv_list.g(pageIndex - 1, 999)
                            Toast.makeText(context, result.msg, Toast.LENGTH_LONG).show()
                        }else {
                            rv_list.g(pageIndex - 1, 999)
                            Toast.makeText(context, "网络连接错误", Toast.LENGTH_LONG).show()
                        }
                    }
                // The refresh indicator is cleared on both success and failure.
                srl_list?.isRefreshing = false
            }
        }
    }
}
