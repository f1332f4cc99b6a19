/*
 * Shows one game's detail screen. onCreate takes the GameItemData extra and getDetailData fetches
 * the details and the collection status in parallel. Only after both succeed is setupViews posted
 * to build the header, the tags, the two-page pager with its tab indicator and the action buttons.
 * The loaded game is kept in the companion fields itemData and detailData, which the install click
 * and progress listeners read directly, so those fields describe the game that was opened last.
 * The install button runs in one of two modes, chosen by whether itemData.path is empty: reserve,
 * driven by reserved, or download, driven by the DownloadManager task for that path.
 */
package com.jaldevex.install.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import app.base.LateInitFragment
import app.base.ScopedActivity
import app.net.api.ApiUrlBuilder
import app.net.api.HttpClient
import app.download.DownloadManager
import app.api.CollectionClickListener
import app.api.CommentFragment
import app.api.DetailPageChangeListener
import app.api.DetailPageDetailsFragment
import app.api.DetailPageSelectListener
import app.api.DetailPagerAdapter2
import app.api.DetailTabAdapter
import app.api.getCollectionStatus
import app.api.getGson
import app.api.InitialPageRunnable
import app.api.RetryClickListener
import app.user.action.UserSession
import app.imageutil.AppContextHolder
import app.imageutil.AspectRatioImageTarget
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.GameDetailData
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.downloaddata
import com.jaldevex.install.widget.AutoHeightViewPager
import com.jaldevex.install.widget.CornerImageView
import com.jaldevex.install.widget.ProjectionConstraintLayout
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.suixininstall.tool.R
import app.util.DisplayUtils.dpToPx as dp2px
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import unnamed.DetailPageClickListener

class DetailPageActivity : ScopedActivity() {
    /**
     * Index 0 is the details page and index 1 the comment page; onActivityResult and
     * InstallButtonClickListener depend on that order. It is assigned only in setupViews, so
     * reading it before the detail load has finished throws.
     */
    lateinit var mFragmentList: List<LateInitFragment>
    var collectionJob: Job? = null
    /**
     * Set by InstallButtonClickListener, which ignores reserve clicks while this job is still
     * active.
     */
    var reserveJob: Job? = null
    /**
     * Both flags come from getDetailData, which sets each one to true only when its status result
     * equals 1. InstallButtonClickListener flips reserved, but only after a successful server
     * call.
     */
    var collected = false
    var reserved = false

    /**
     * Reads laid-out view positions and needs itemData and detailData, so getDetailData posts it
     * after a successful load instead of onCreate calling it directly.
     */
    private fun setupViews() {
        val ivIcon = findViewById<ImageView>(R.id.iv_collection)
        val iconTop = ivIcon.top
        val mi = findViewById<MagicIndicator>(R.id.mi_switch_details_comment)
        val indicatorBottom = mi.bottom
        // Height left between the indicator and the collection icon, less the scroll body's top.
        // For example, icon top 1800, indicator bottom 400 and body top 200 give 1200; a bottom
        // margin of 60 then leaves 1140 for fragmentHeight1.
        val viewPagerHeight = (iconTop - indicatorBottom) - findViewById<View>(R.id.sv_body).top
        val margin = (findViewById<NestedScrollView>(R.id.sv_body).layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val fragmentHeight1 = viewPagerHeight - margin
        mFragmentList = listOf(
            DetailPageDetailsFragment().apply {
                arguments = Bundle().apply {
                    putInt("ARGUMENT_NOT_INIT_HEIGHT", fragmentHeight1)
                }
            },
            CommentFragment().apply {
                arguments = Bundle().apply {
                    putInt("ARGUMENT_NOT_INIT_HEIGHT", fragmentHeight1)
                    // The comment page also gets the span from the scroll body's top to the root
                    // layout's bottom, which it receives under a separate key from the shared
                    // height.
                    val vpHeight = findViewById<View>(R.id.cl_detail_page_root).bottom - findViewById<View>(R.id.sv_body).top
                    putInt("ARGUMENT_HEIGHT", vpHeight)
                }
            },
        )
        // While loading, the image views show the placeholder, and the loaded icon goes through
        // AspectRatioImageTarget with a ratio of 1f.
        Glide.with(this).load(itemData.icon).into(AspectRatioImageTarget(R.mipmap.ic_game_placeholder, 1f, -1f, findViewById<CornerImageView>(R.id.iv_icon), findViewById<CornerImageView>(R.id.iv_icon)))
        findViewById<CornerImageView>(R.id.iv_icon).setCorners(dp2px(this, 20f).toInt())
        findViewById<TextView>(R.id.tv_name).text = itemData.name
        findViewById<TextView>(R.id.tv_type).text = itemData.type
        findViewById<TextView>(R.id.tv_size).text = detailData.gameInfo?.size
        val paddingVertical = dp2px(this, 2f).toInt()
        // At a density of 3, 2dp is 6px, so each tag gets 6px vertical padding and 24px horizontal
        // padding and end margin.
        val paddingHorizontal = paddingVertical * 4
        itemData.tags?.let {
            // Tags are split on commas and trimmed, so "a, b" adds two views. A blank tags string
            // still adds one empty view, because split returns a single element.
            for (tag in it.split(",")) {
                findViewById<LinearLayout>(R.id.ll_tags).addView(TextView(this).apply {
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
                    (layoutParams as ViewGroup.MarginLayoutParams).setMarginEnd(paddingHorizontal)
                    text = tag.trim()
                    textSize = 11f
                    setTextColor(resources.getColor(R.color.blue))
                    setBackgroundResource(R.drawable.bg_install_button2)
                })
            }
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(DetailPageClickListener(0, this))
        val detailPagerAdapter = DetailPagerAdapter2(this, supportFragmentManager, 1)
        with(findViewById<AutoHeightViewPager>(R.id.vp_detail)) {
            adapter = detailPagerAdapter
        }
        findViewById<AutoHeightViewPager>(R.id.vp_detail).addOnPageChangeListener(DetailPageChangeListener(this))
        CommonNavigator(this).apply {
            isAdjustMode = true
            // The tab titles are in the same order as mFragmentList: details first, then comments.
            adapter = DetailTabAdapter(arrayOf("详情", "评论"), this@DetailPageActivity)
        }.let { commonNavigator ->
            with(findViewById<MagicIndicator>(R.id.mi_switch_details_comment)) {
                navigator = commonNavigator
            }
        }
        ViewPagerHelper.bind(findViewById(R.id.mi_switch_details_comment), findViewById(R.id.vp_detail))
        findViewById<AutoHeightViewPager>(R.id.vp_detail).addOnPageChangeListener(DetailPageSelectListener(this))
        findViewById<AutoHeightViewPager>(R.id.vp_detail).post(InitialPageRunnable(this))
        findViewById<ImageView>(R.id.iv_search).setOnClickListener(DetailPageClickListener(1, this))
        findViewById<ImageView>(R.id.iv_download).setOnClickListener(DetailPageClickListener(2, this))
        findViewById<ProjectionConstraintLayout>(R.id.rv_comment).setOnClickListener(DetailPageClickListener(3, this))
        findViewById<ImageView>(R.id.iv_share).setOnClickListener(DetailPageClickListener(4, this))
        findViewById<ImageView>(R.id.iv_collection).setOnClickListener(CollectionClickListener(this))
        // The icon reflects the collected value that getDetailData set just before posting this
        // method.
        findViewById<ImageView>(R.id.iv_collection).setImageResource(if (collected) R.mipmap.ic_collection1 else R.mipmap.ic_collection)
        // Runs again here so that, once loaded, the reserved state is applied; onResume has
        // already called it with reserved still false.
        updateInstallButton()
        updateDownloadCount()
    }

    /**
     * Turns the loading overlay into a retry prompt by keeping the frame visible, hiding the
     * spinner and giving the retry text a listener for the same id.
     */
    private fun showRetry(id: String) {
        findViewById<FrameLayout>(R.id.fl_late_init_progress_a).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.pb_late_init_progress_a).visibility = View.GONE
        findViewById<TextView>(R.id.tv_late_init_retry_a).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_late_init_retry_a).setOnClickListener(RetryClickListener(this, id))
    }

    /**
     * Runs on the activity's coroutine scope. The detail request and the collection-status call
     * run at the same time on IO, and both are awaited before either result is used.
     */
    fun getDetailData(id: String): Job = launch {
        val detailResponse = async(Dispatchers.IO) {
            try {
                val call = HttpClient.getInstance().get2("https://api.example/installer/gamedetail?id=$id")
                // An empty or missing body yields null, which is then handled the same way as an
                // exception or a false status.
                call.body?.string()?.takeIf { it.isNotEmpty() }?.let {
                    getGson().fromJson<BoolApiResult<GameDetailData>>(it, object : TypeToken<BoolApiResult<GameDetailData>>() {}.type)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        val collectionResponse = async(Dispatchers.IO) {
            getCollectionStatus(UserSession.loginInfo.token, 1, itemData.id)
        }
        val detailResult = detailResponse.await()
        val collectionResult = collectionResponse.await()
        // Any failure shows the server message if there is one, switches to retry and leaves
        // detailData and the views untouched.
        if (detailResult == null || !detailResult.status || detailResult.data == null) {
            detailResult?.msg?.let {
                Toast.makeText(AppContextHolder.appContext, it, Toast.LENGTH_LONG).show()
            }
            showRetry(id)
            return@launch
        }
        val detailData2 = detailResult.data!!
        // The reserve status is fetched, as a third call, only for games with no download path,
        // since only that mode shows the reserve button.
        if (detailData2.gameInfo!!.path.isNullOrEmpty()) {
            val reserveResponse = async(Dispatchers.IO) {
                getCollectionStatus(UserSession.loginInfo.token, 2, itemData.id)
            }.await()
            reserved = reserveResponse.data == 1
        }
        // The companion fields are assigned before setupViews is posted, because setupViews and
        // the listeners read them.
        detailData = detailData2
        detailData.setValueToItemData(itemData)
        collected = collectionResult.data == 1
        findViewById<View>(R.id.iv_collection).post {
            setupViews()
        }
        // The overlay is hidden straight away, while the posted setupViews runs later on the main
        // thread.
        findViewById<View>(R.id.fl_late_init_progress_a).visibility = View.GONE
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.anim_slide_out_bottom)
    }

    fun updateDownloadCount() {
        val manager = DownloadManager.instance
        val callback = object : DownloadManager.TaskListCallback {
            override fun onTaskList(tasks: List<downloaddata>) {
                // The badge shows the size of whatever list the callback receives and is hidden
                // when that size is 0.
                val notCompletedTasksN = tasks.size
                findViewById<TextView>(R.id.tv_download_number).apply {
                    visibility = if (notCompletedTasksN > 0) View.VISIBLE else View.GONE
                    text = notCompletedTasksN.toString()
                }
            }
        }
        // Each call adds another observer to taskList, and every emission asks the manager to load
        // tasks into the callback.
        manager.taskList.observe { tasks ->
            manager.loadTasks(callback, tasks)
        }
    }

    fun updateInstallButton() {
        val view = findViewById<TextView>(R.id.tv_install)
        // The DownloadManager singleton holds one progressListener at a time, so the activity that
        // calls this last receives the progress updates; onResume calls it again for that reason.
        DownloadManager.instance.progressListener = InstallProgressListener(view, this@DetailPageActivity)
        DownloadManager.instance.extraListener = null
        view.setOnClickListener(InstallButtonClickListener(view, this@DetailPageActivity))
        // An empty path means the game cannot be downloaded here, so the button becomes a reserve
        // toggle.
        if (itemData.path.isNullOrEmpty()) {
            view.text = "预约"
            updateReserveButton(reserved)
        } else {
            view.isEnabled = true
            val task = DownloadManager.instance.findTask(itemData.path)
            if (task == null) {
                view.text = getString(R.string.install_button_state1, ApiUrlBuilder.formatSize(itemData.size))
            } else {
                val downtype = task.downtype
                when {
                    // fdownprogress is a fraction that is scaled for display; for example, 0.42 is
                    // passed to the format string as 42.0. If downtype is below 1, the text is
                    // left as it was.
                    downtype == 1 -> view.text = getString(R.string.install_button_state2, task.fdownprogress * 100)
                    downtype == 2 -> view.text = getString(R.string.install_button_state3, task.fdownprogress * 100)
                    downtype >= 3 -> view.text = getString(R.string.game_detail_install)
                }
            }
        }
    }

    /**
     * When reserved is false, this only re-enables the button and leaves its text to the caller.
     */
    fun updateReserveButton(reserved: Boolean) {
        if (reserved) {
            findViewById<TextView>(R.id.tv_install).text = "已预约"
            findViewById<TextView>(R.id.tv_install).isEnabled = false
        } else {
            findViewById<TextView>(R.id.tv_install).isEnabled = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 11000 refreshes the badge; 11001 reloads the comment page (index 1); 33333
            // re-initialises every page that has already finished init.
            11000 -> updateDownloadCount()
            // Reloads only the comment page, through the cast on index 1, and only when the result
            // is OK.
            11001 -> if (resultCode == Activity.RESULT_OK) (mFragmentList[1] as CommentFragment).setupContent()
            33333 -> if (resultCode == Activity.RESULT_OK) mFragmentList.forEach {
                if (it.initDone) it.onInitialized()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_page)
        // Without the "data" extra the activity closes and no load starts.
        itemData = intent.getParcelableExtra("data") ?: run {
            finish()
            return
        }
        // Clears the companion detailId on every new detail screen.
        detailId = null
        getDetailData(itemData.id)
    }

    override fun onResume() {
        super.onResume()
        // Re-registers this activity's listeners on the shared DownloadManager and refreshes the
        // button text whenever the screen comes back.
        updateInstallButton()
    }

    companion object {
        var detailId: String? = null

        /** The share text of the shown game, set by its details page. */
        @JvmField
        var lateInitPath: String? = null
        lateinit var itemData: GameItemData
        lateinit var detailData: GameDetailData

        /**
         * A null game is ignored. The default requestCode of -1 means a plain start, and a result
         * is requested only from an AppCompatActivity context. The slide-in animation pairs with
         * the slide-out in finish.
         */
        @JvmOverloads
        fun start(context: Context, data: GameItemData?, requestCode: Int = -1) {
            if (data == null) return
            val intent = Intent(context, DetailPageActivity::class.java)
            intent.putExtra("data", data as Parcelable)
            if (requestCode != -1 && context is AppCompatActivity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
            if (context is AppCompatActivity) {
                context.overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_stay)
            }
        }
    }
}
