/*
 * Shows a game's comments in a paged, pull-to-refresh list inside a fragment whose height starts
 * at a placeholder value. doInitialize fetches page 1 off the main thread and fills
 * mFirstPageData, which onInitialized then uses to build the adapter, list decoration and loading
 * callbacks. setupContent runs the fetch first when no data is held, so onInitialized always
 * follows a finished load. Comment clicks open a reply popup or a detail screen, and results from
 * those screens reload or redraw the list.
 */
package app.api

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.LateInitFragment
import app.collection.ui.CommentAdapter
import app.user.action.UserSession
import app.widget.CommentReplyPopup
import app.widget.DividerItemDecoration
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.GameCommentData
import com.jaldevex.install.ui.home.CommentDetailActivity
import com.jaldevex.install.ui.home.DetailPageActivity
import com.suixininstall.tool.R
import app.util.dpToPx
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CommentFragment : LateInitFragment() {
    /**
     * Read once when the fragment is constructed, so the game shown is whatever
     * DetailPageActivity.itemData held at that moment.
     */
    private val gameItem = DetailPageActivity.itemData
    /**
     * Throws if called before the view exists or before onInitialized has attached an adapter.
     */
    val adapter: RecyclerView.Adapter<*>
        get() = requireView().findViewById<XRecyclerView>(R.id.xrv_comment).adapter!!
    private var height = 0
    private lateinit var mFirstPageData: List<GameCommentData>
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept for onInitialized, which swaps it in once data exists; 0 when no arguments were
        // passed.
        height = arguments?.getInt(ARGUMENT_HEIGHT) ?: 0
        val notInitHeight = arguments?.getInt(ARGUMENT_NOT_INIT_HEIGHT) ?: 0
        val view = inflater.inflate(R.layout.pager_comment, container, false)
        // Needs a non-null container, since inflating without attaching only sets layout params
        // when a parent is given.
        val lp = view.layoutParams
        lp.height = notInitHeight
        view.layoutParams = lp
        return view
    }

    /**
     * Page 1 is requested only after the like list query returns; an empty or null page leaves
     * mFirstPageData unset or at its previous value.
     */
    override suspend fun doInitialize() {
        GameCommentData.queryLikeList()
        val response = getCommentList(gameItem.id, 1)
        val list = response.data?.list
        if (list.isNullOrEmpty().not()) {
            mFirstPageData = list!!
        }
    }

    public override fun setupContent() {

        // The spinner is cleared only inside the loading callbacks set up in onInitialized.
        this.requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = true
        if (!::mFirstPageData.isInitialized) {
            getScope().launch {
                launch(Dispatchers.IO) {
                    doInitialize()
                }.join()
                onInitialized()
                launch(Dispatchers.Main) {
                    requireView().findViewById<XRecyclerView>(R.id.xrv_comment).f()
                }
            }
        }else{
            this.requireView().findViewById<XRecyclerView>(R.id.xrv_comment).f()
        }
    }
    override fun onInitialized() {
        // With no first page the "no comment" text stays visible and the view keeps its
        // placeholder height.
        if (!::mFirstPageData.isInitialized) return
        requireView().findViewById<TextView>(R.id.tv_no_comment).visibility = View.GONE

        view?.apply {
            val lp = layoutParams
            lp.height = height
            layoutParams = lp
        }
        val xrv = requireView().findViewById<XRecyclerView>(R.id.xrv_comment)
        val adapter = CommentAdapter(xrv.context).apply {
            setHasStableIds(true)
            // Replies need a logged-in user; a null user name makes the popup reply to the game
            // rather than a comment.
            onItemClick = { data, _ ->
                if (UserSession.requireLoginFragment(this@CommentFragment)) {
                    this@CommentFragment.showReplyPopup(data, null)
                }
            }
            // Request code 12000 is matched in onActivityResult to reload or redraw the list.
            onUserClick = { data, _ ->
                CommentDetailActivity.COMMENT_DATA = data
                startActivityForResult(
                    Intent(
                        this@CommentFragment.context,
                        CommentDetailActivity::class.java
                    ), 12000
                )
                this@CommentFragment.activity?.overridePendingTransition(
                    R.anim.open_activity_anim,
                    R.anim.close_activity_anim
                )
            }
            onReplyClick = { data, item ->
                if (UserSession.requireLoginFragment(this@CommentFragment)) {
                    this@CommentFragment.showReplyPopup(data, item.userName)
                }
            }
            // Already-liked comments ignore taps; the like action runs on the IO dispatcher.
            onLikeClick = { data, ivLike ->
                if (!data.isLiked) {
                    getScope().launch(Dispatchers.IO) {
                        ivLike.commentLikeAction(
                            this@CommentFragment, data
                        )
                    }

                }
            }
        }
        xrv.adapter = adapter
        xrv.m = object : XRecyclerView.e {
            override fun onRefresh() {
                getScope().launch {
                    launch(Dispatchers.IO) {
                        doInitialize()
                    }.join()
                    if (mFirstPageData.isEmpty()) {
                        xrv.g(1, 1)
                    } else {
                        adapter.setData(mFirstPageData)

                        // For example, a first page of 7 comments gives g(1, 1), while 10 or more
                        // gives g(1, 999).
                        xrv.g(1, if (mFirstPageData.size < 10) 1 else 999)
                    }
                    adapter.notifyDataSetChanged()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing =
                        false
                }
            }

            override fun a(p: Int) {
                getScope().launch {
                    val result = getScope().async(Dispatchers.IO) {
                        getCommentList(gameItem.id, p)
                    }.await()
                    val list = result.data?.list
                    if (list.isNullOrEmpty()) {
                        // An empty page p reports p - 1 for both arguments, the last page that
                        // actually held data.
                        xrv.g(p - 1, p - 1)
                    } else {
                        adapter.addData(list)
                        // a page shorter than 10 items is the last one
                        xrv.g(p, if (list.size < 10) p else 999)
                    }
                    adapter.notifyDataSetChanged()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing =
                        false
                }
            }
        }
        xrv.b(true)
        val itemDecoration = DividerItemDecoration(
            xrv.context.dpToPx(3f).toInt(),
            0,
            false,
            false,
            xrv.resources.getColor(R.color.BLACK5)
        )
        xrv.addItemDecoration(itemDecoration)
        xrv.j(xrv.context)
        xrv.i()
        // The first page is handed to the adapter 100 ms after setup rather than immediately.
        xrv.postDelayed({
            adapter.setData(mFirstPageData)
            xrv.g(1, if (mFirstPageData.size < 10) 1 else 999)

        }, 100)
        // The swipe gesture does the same as setupContent's branch with data already loaded.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).setOnRefreshListener {
            requireView().findViewById<XRecyclerView>(R.id.xrv_comment).f()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 12000 is the comment detail request started above; RESULT_OK reloads, any other result
        // only redraws existing rows.
        if (requestCode == 12000 || requestCode == 33333) {
            if (resultCode == Activity.RESULT_OK) {
                requireView().findViewById<XRecyclerView>(R.id.xrv_comment).f()
            } else {
                val xrv =  requireView().findViewById<XRecyclerView>(R.id.xrv_comment)
                xrv.adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun showReplyPopup(data: GameCommentData, userName: String?) {
        // userName?.let passes the comment only when a user name is given, e.g. a reply click
        // passes both, an item click passes null for both.
        CommentReplyPopup(requireActivity(), userName?.let { data }, userName, getScope()).apply {
            showAtLocation(this@CommentFragment.requireView(), Gravity.BOTTOM, 0, 0)
            // Assigned after the popup is already showing.
            onSent = CommentRefreshAction(this@CommentFragment)
        }
    }

    companion object {
        const val ARGUMENT_HEIGHT = "ARGUMENT_HEIGHT"
        const val ARGUMENT_NOT_INIT_HEIGHT = "ARGUMENT_NOT_INIT_HEIGHT"
    }
}
