/*
 * Defers a fragment's data loading until a coroutine runs it once on the IO dispatcher, then swaps
 * its loading indicators for content. startInitialize waits briefly and runs doInitialize off the
 * main thread. It then hides the progress bar, calls onInitialized, and finally hides the progress
 * frame. The canInitialize, retryShown and initDone flags are shared between these steps,
 * showRetry and onViewCreated. They decide whether a run may start, whether the frame must stay
 * visible, and whether loading has finished. Indicator views are found by resource name at run
 * time, so layouts without them are simply skipped.
 */
package app.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.download.DownloadListener2
import com.suixininstall.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

abstract class LateInitFragment : ScopedFragment() {
    var downloadListener: DownloadListener2? = null
    /**
     * Set false as soon as a run starts, so later startInitialize calls do nothing until showRetry
     * sets it back to true.
     */
    protected var canInitialize = true
    /**
     * Becomes true only after a run reaches the last step without its scope being cancelled.
     */
    var initDone = false
    /**
     * While true, the final step leaves the progress frame visible so the retry text stays on
     * screen.
     */
    private var retryShown = false

    /**
     * Returns null when the fragment is detached. getIdentifier returns 0 when no such id exists,
     * which no child view id matches.
     */
    private fun getResourceId(id: String) : Int? {
        val ctx = context ?: return null
        return ctx.resources.getIdentifier(id, "id", ctx.packageName)
    }

    private val flLateInitProgressId: Int?
        get() = getResourceId("fl_late_init_progress")

    private val pbLateInitProgressId: Int?
        get() = getResourceId("pb_late_init_progress")

    /**
     * Only direct children of the root view are checked, so a progress frame nested deeper is not
     * hidden.
     */
    protected fun hideProgressFrame() {
        val flLateInitProgressId = flLateInitProgressId
        if (view != null) {
            val root = view as ViewGroup
            if (flLateInitProgressId != null) {
                val vcount = root.getChildCount()
                for (v in 0 until vcount) {
                    val v2 = root.getChildAt(v)
                    if (v2.id == flLateInitProgressId) {
                        v2.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Hides the spinner inside the progress frame but keeps the frame itself. A retry message
     * shown there therefore remains visible.
     */
    private fun hideProgressBar() {
        val flLateInitProgressId = flLateInitProgressId
        val pbLateInitProgressId = pbLateInitProgressId
        if (view != null) {
            val root = view as ViewGroup
            if (flLateInitProgressId != null && pbLateInitProgressId != null) {
                val vcount = root.getChildCount()
                for (v in 0 until vcount) {
                    val v2 = root.getChildAt(v)
                    if (v2.id == flLateInitProgressId) {
                        val pb = v2.findViewById<ProgressBar>(pbLateInitProgressId)
                        if (pb != null) {
                            pb.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    // Runs doInitialize once after a short delay, then hides the loading indicators
    fun startInitialize() {
        if (canInitialize) {
            // The flag is cleared before launching, so a second call made during the 200 ms delay
            // cannot start another run.
            canInitialize = false
            getScope().launch {
                delay(200)

                if (isActive) {
                    // The join suspends this main-scope coroutine until the IO work finishes, so
                    // the later UI steps never run early.
                    launch(Dispatchers.IO) {
                        doInitialize()
                    }.join()
                    hideProgressBar()

                    delay(50)
                    if (isActive) {
                        onInitialized()
                        delay(100)
                        if (isActive) {
                            // If doInitialize called showRetry, the frame is left up for the retry
                            // prompt. initDone is still set.
                            if (!retryShown) {
                                hideProgressFrame()
                            }
                            initDone = true
                        }
                    }
                }
            }
        }
    }

    protected open suspend fun doInitialize() {

    }

    /**
     * Shows the retry text in place of the spinner. A tap restores the spinner, clears both flags
     * and starts initialization again.
     */
    protected fun showRetry() {
        try {
            retryShown = true
            requireView().findViewById<FrameLayout>(R.id.fl_late_init_progress).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.pb_late_init_progress).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_late_init_retry).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_late_init_retry).setOnClickListener {
                requireView().findViewById<TextView>(R.id.tv_late_init_retry).visibility = View.GONE
                requireView().findViewById<ProgressBar>(R.id.pb_late_init_progress).visibility = View.VISIBLE
                retryShown = false
                canInitialize = true
                startInitialize()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * When a run has already started, for example after the view is recreated, the indicators are
     * hidden and onInitialized runs again at once without reloading.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!canInitialize) {
            hideProgressBar()
            hideProgressFrame()
            onInitialized()
        }
    }

    open fun onUserVisibleChange(visibleState: Boolean) {

    }

    protected open fun setupContent() {
    }

    /**
     * Called on the main thread after loading, and again from onViewCreated for recreated views.
     */
    abstract fun onInitialized()
}
