/*
 * Loads a list of GameCollectItemData with the query parameter type=1, shows it in a vertical
 * RecyclerView with swipe-to-refresh, and shows an empty-state view when nothing is loaded.
 * onCreate sets up the CollectionAdapter with its click and delete handlers, the divider and the
 * refresh listener, then starts the first reload. loadData is the one path that fetches with the
 * session token, parses with Gson and updates the views. loadJob is shared state that lets only
 * one load run at a time, and a return from request code 12345 goes through loadData again.
 */
package com.jaldevex.install.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.ScopedActivity
import app.collection.ui.CollectionAdapter
import app.api.getGson
import app.api.GameCollectListType
import app.user.action.CollectionDeleteHandler
import app.user.action.CollectionItemClickHandler
import app.user.action.CollectionRefreshListener
import app.user.action.CollectionReloadRunnable
import app.user.action.FinishClickListener2
import app.user.action.UserSession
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

class MyCollectionActivity : ScopedActivity() {
    /**
     * Each getter calls findViewById again on every access instead of caching, so these only work
     * after setContentView has run in onCreate.
     */
    private val tv_no_collection get() = findViewById<View>(R.id.tv_no_collection)
    private val rv_collection get() = findViewById<RecyclerView>(R.id.rv_collection)
    private val srl_collection get() = findViewById<SwipeRefreshLayout>(R.id.srl_collection)
    private val iv_back get() = findViewById<View>(R.id.iv_back)

    /**
     * Handle of the running load; loadData checks isActive on it to drop overlapping calls, and a
     * finished or cancelled job lets the next call start a new load.
     */
    var loadJob: Job? = null

    var actionJob: Job? = null

    /**
     * reload my collection data.
     * start a coroutine to request data. if last request is not finished, skip.
     */
    fun loadData() {
        if (loadJob?.isActive == true) return

        loadJob = launch {
            // The request and JSON parsing run on Dispatchers.IO, and the launching coroutine
            // suspends on await before it touches any view.
            val deferred = async(Dispatchers.IO) {
                // Stays null when the body is absent or empty, or when the request or parsing
                // throws, and that null selects the empty-state branch below.
                var result: List<GameCollectItemData>? = null
                val token = UserSession.loginInfo.token ?: throw NullPointerException("token")
                try {
                    val responseBody = HttpClient.getInstance()
                        .get2("http://api.installer.example/installer/collectionlist?type=1&token=$token")
                        .body
                    val json = responseBody?.string()
                    if (!json.isNullOrEmpty()) {
                        // GameCollectListType().type is passed as the target Type so Gson builds a
                        // typed list instead of using only the raw List class.
                        result = getGson().fromJson(json, GameCollectListType().type)
                    }
                } catch (e: Exception) {
                    // Errors are only logged here, so the coroutine goes on with a null result.
                    e.printStackTrace()
                }
                return@async result
            }
            val result = deferred.await()
            // Only null counts as no data: a parsed but empty list still hides the empty-state
            // view and gives the adapter zero items.
            if (result == null) {
                tv_no_collection.visibility = View.VISIBLE
            } else {
                tv_no_collection.visibility = View.GONE
                // If no adapter is set, the result is dropped; onCreate always installs a
                // CollectionAdapter, which is what the cast relies on.
                rv_collection.adapter?.let { adapter ->
                    (adapter as CollectionAdapter).setItems(result)
                }
            }
            // Reset in both branches so the refresh spinner stops whether or not data arrived.
            srl_collection.isRefreshing = false
        }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish() to set the closing transition; 0 means no enter animation
        // for the screen being returned to.
        overridePendingTransition(0, 2130772000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // reload the list when returning from the request started with code 12345
        if (requestCode == 12345) {
            // resultCode and data are not checked, so a cancelled return also triggers a reload,
            // which loadJob skips while one is still running.
            loadData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427366)
        iv_back.setOnClickListener(FinishClickListener2(this))

        rv_collection.apply {
            adapter = CollectionAdapter().apply {
                itemClickListener = CollectionItemClickHandler(this@MyCollectionActivity)
                deleteClickListener = CollectionDeleteHandler(this@MyCollectionActivity)
            }

            layoutManager = LinearLayoutManager(this@MyCollectionActivity, RecyclerView.VERTICAL, false)
            // One dp converted to pixels and truncated by toInt(), so on a density-1.5 screen the
            // divider is 1 px thick.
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

        srl_collection.setOnRefreshListener(CollectionRefreshListener(this))
        // onCreate runs on the UI thread, and there runOnUiThread executes the runnable at once
        // rather than queuing it.
        runOnUiThread(CollectionReloadRunnable(this))
    }
}
