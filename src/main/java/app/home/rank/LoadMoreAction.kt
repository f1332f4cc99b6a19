/*
 * Fetches one page of rank entries for the fragment's group and period on the IO dispatcher. Back
 * in the caller's context, it appends the entries to the list adapter or shows an error toast. The
 * request runs in an async child of the given scope and is awaited, so execute suspends until the
 * reply arrives.
 */
package app.home.rank

import android.widget.Toast
import cn.droidlover.xrecyclerview.XRecyclerView
import com.suixininstall.tool.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * 排行榜的加载更多
 */
class LoadMoreAction(private val fragment: RankListFragment, private val position: Int) {

    suspend fun execute(scope: CoroutineScope) {

        val deferred = scope.async(context = Dispatchers.IO) {
            RankApi.fetchRankList(fragment.group.orEmpty(), fragment.period.orEmpty(), position)
        }
        val result = deferred.await()

        // Only a successful status with at least one entry counts as new data; an empty page falls
        // through to the error branches.
        if (result.status &&
            result.data?.isNotEmpty() == true
        ) {
            fragment.adapter.addData(result.data)
            fragment.requireView().findViewById<XRecyclerView>(R.id.rv_rank).g(position, 999)
        } else if (result.msg?.isNotEmpty() == true) {
            // Failure passes position - 1 instead of position. The server's message is shown when
            // present, otherwise a fixed network-error text.
            fragment.requireView().findViewById<XRecyclerView>(R.id.rv_rank).g(position - 1, 999)
            fragment.context?.let { Toast.makeText(it, result.msg, Toast.LENGTH_LONG).show() }
        } else {
            fragment.requireView().findViewById<XRecyclerView>(R.id.rv_rank).g(position - 1, 999)
            fragment.context?.let { Toast.makeText(it, "网络连接错误", Toast.LENGTH_LONG).show() }
        }
    }
}
