/*
 * Holds one main-looper handler that always exists, plus a handler and executors that callers
 * assign. postToMain prefers an assigned mainHandler and falls back to the built-in one.
 */
package app.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

/**
 * Shared main-thread handler and the lazily created executors of the screens that use them.
 */
object ExecutorHolder {
    @JvmField
    val handler = Handler(Looper.getMainLooper())

    @JvmField
    var mainHandler: Handler? = null

    @JvmField
    var mainExecutor: Executor? = null

    @JvmField
    var executor: ExecutorService? = null

    @JvmField
    var backgroundExecutor: ExecutorService? = null

    /**
     * The threads made here are named but not started.
     */
    @JvmStatic
    fun newThread(runnable: Runnable): Thread = Thread(runnable, "ExecutorHolder")

    @JvmStatic
    fun postToMain(runnable: Runnable) {
        (mainHandler ?: handler).post(runnable)
    }
}
