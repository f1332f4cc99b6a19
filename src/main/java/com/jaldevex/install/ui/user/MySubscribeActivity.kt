/*
 * Loads a list of GameCollectItemData with the query parameter type=2 into a RecyclerView with
 * swipe-to-refresh, and shows an empty-state view when nothing is loaded. onCreate builds a
 * CollectionAdapter with showSizeHidden set, the subscribe click and delete handlers and a
 * divider, then starts the first reload. loadData is the single fetch path: it takes the session
 * token, requests and parses off the main thread, then fills the adapter or shows the empty view.
 * loadJob keeps loads from overlapping, and a return from request code 12345 reloads.
 */
package com.jaldevex.install.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ScopedActivity
import app.collection.ui.CollectionAdapter
import app.api.CollectItemListType
import app.api.getGson
import app.user.action.CloseClickListener
import app.user.action.CollectItemClickHandler
import app.user.action.UserSession
import app.user.action.RefreshListener
import app.user.action.ReloadRunnable
import app.user.action.SubscribeItemClickHandler
import app.net.api.HttpClient
import app.widget.DividerItemDecoration as LineItemDecoration
import com.jaldevex.install.data.GameCollectItemData
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.suixininstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import app.util.DisplayUtils

class MySubscribeActivity : ScopedActivity() {
    /**
     * These getters repeat the findViewById lookup on every access and need the layout set in
     * onCreate first.
     */
    private val tv_no_subscribe get() = findViewById<View>(R.id.tv_no_subscribe)
    private val rv_subscribe get() = findViewById<RecyclerView>(R.id.rv_subscribe)
    private val srl_subscribe get() = findViewById<SwipeRefreshLayout>(R.id.srl_subscribe)
    private val iv_back get() = findViewById<View>(R.id.iv_back)

    /**
     * Checked by loadData so that a call made while the previous load is still active returns at
     * once.
     */
    var loadJob: Job? = null

    var actionJob: Job? = null

    /**
     * reload my subscribe data.
     * start a coroutine to request data. if last request is not finished, skip.
     */
    fun loadData() {
        if (loadJob?.isActive == true) return

        loadJob = launch {
            // Network and Gson work runs on Dispatchers.IO; views are changed only after await
            // resumes the launching coroutine.
            val deferred = async(Dispatchers.IO) {
                // Remains null for an absent or empty body or when anything in the try throws, and
                // null is what shows the empty-state view.
                var result: List<GameCollectItemData>? = null
                val token = UserSession.loginInfo.token ?: throw NullPointerException("token")
                try {
                    val responseBody = HttpClient.getInstance()
                        .get2("http://api.installer.example/installer/collectionlist?type=2&token=$token")
                        .body
                    val json = responseBody?.string()
                    if (!json.isNullOrEmpty()) {
                        // CollectItemListType().type supplies the full generic Type that Gson
                        // parses the list into.
                        result = getGson().fromJson(json, CollectItemListType().type)
                    }
                } catch (e: Exception) {
                    // Errors are only logged, so a failed request looks like an empty result to
                    // the branch below.
                    e.printStackTrace()
                }
                return@async result
            }
            val result = deferred.await()
            // An empty but non-null list counts as data: the empty view is hidden and the adapter
            // gets zero items.
            if (result == null) {
                tv_no_subscribe.visibility = View.VISIBLE
            } else {
                tv_no_subscribe.visibility = View.GONE
                // The cast assumes the CollectionAdapter installed in onCreate; with no adapter
                // the result is dropped.
                val adapter = rv_subscribe.adapter
                adapter?.let {
                    (it as CollectionAdapter).setItems(result)
                }
            }
            // Cleared in both outcomes so the pull-to-refresh spinner always stops.
            srl_subscribe.isRefreshing = false
        }
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish() so it applies to this closing transition, with 0 for no enter
        // animation.
        overridePendingTransition(0, 2130772000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // reload the list when returning from the request started with code 12345
        if (requestCode == 12345) {
            // resultCode is ignored here, so any return on request code 12345 reloads, unless a
            // load is already active.
            loadData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427368)
        iv_back.setOnClickListener(CloseClickListener(this))

        rv_subscribe.apply {
            adapter = CollectionAdapter().apply {
                // The only adapter setting that differs from the collection screen, besides the
                // two handlers.
                showSizeHidden = true
                itemClickListener = SubscribeItemClickHandler(this@MySubscribeActivity)
                deleteClickListener = CollectItemClickHandler(this@MySubscribeActivity)
            }

            layoutManager = LinearLayoutManager(this@MySubscribeActivity, RecyclerView.VERTICAL, false)
            addItemDecoration(
                LineItemDecoration(
                    DisplayUtils.dpToPx(context, 1f).toInt(),
                    0,
                    false,
                    true,
                    resources.getColor(2131034182)
                )
            )
        }

        srl_subscribe.setOnRefreshListener(RefreshListener(this))
        // Called from onCreate on the UI thread, so runOnUiThread runs this runnable at once.
        runOnUiThread(ReloadRunnable(this))
    }
}
