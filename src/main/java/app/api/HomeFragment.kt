/*
 * Hosts the three home tabs in a ViewPager under a tab strip, and routes download events and
 * visibility changes to them. The three LateInitFragment pages live in fragments, and the pager
 * adapter, tab adapter, page-change listener and DownloadCallbackDispatcher all read that list by
 * index. A page starts loading only when startInitialize is called on it: page 0 after the posted
 * runnable runs, and any page when it is selected. The download badge is refreshed when the view
 * is created, when the fragment is shown again and on request code 11000.
 */
package app.api

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.LateInitFragment
import app.download.DownloadManager
import app.update.UpdateChecker
import app.util.bindIndicator
import com.jaldevex.install.data.downloaddata
import com.suixininstall.tool.R
import net.lucode.hackware.magicindicator.MagicIndicator
import unnamed.SearchClickListener2
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class HomeFragment : Fragment() {
    /** Told the result of the update check that starts once the privacy policy is accepted. */
    @JvmField
    var updateListener: UpdateChecker.UpdateCheckListener? = null

    /**
     * Page order must match the three tab titles in onViewCreated by index. The instances are
     * created once per HomeFragment and handed to the pager adapter by position.
     */
    val fragments = arrayListOf<LateInitFragment>(
        RecommendFragment(),
        GameListFragment(),
        SoftListFragment()
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the shown page resumed; the other pages
        // stay started.
        val adapter = MainFragmentPagerAdapter(
            this, childFragmentManager,
            FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        )
        val vpMain = requireView().findViewById<ViewPager>(R.id.vp_main)
        vpMain.adapter = adapter
        val navigator = CommonNavigator(context)
        val tabs = arrayOf("推荐", "游戏", "应用")
        navigator.adapter = MainTabAdapter(tabs, this)
        val mi = requireView().findViewById<MagicIndicator>(R.id.mi_navigator)
        mi.navigator = navigator
        mi.bindIndicator(vpMain)
        // Selecting a page starts its initialization; page 0 is started separately by the runnable
        // posted below.
        vpMain.addOnPageChangeListener(MainPageChangeListener(this))
        // Posted so that page 0 starts initializing only when the pager's message queue runs,
        // after onViewCreated returns.
        vpMain.post(InitialPageRunnable2(this))
        // Both icons use the same listener class, told apart only by its first argument.
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener(SearchClickListener2(0, this))
        requireView().findViewById<ImageView>(R.id.iv_download).setOnClickListener(SearchClickListener2(1, this))

        val downloadListener = DownloadCallbackDispatcher(this)

        // Setting this shared DownloadManager field replaces whatever listener was installed
        // before.
        DownloadManager.downloadListener = downloadListener

        DownloadManager.taskCallback = null

        refreshDownloadCount()
    }

    /**
     * Reloads the task list and shows its size on the badge. For example, 3 tasks show "3", and 0
     * tasks hide the badge with GONE. It also reinstalls the dispatcher, so each refresh points
     * DownloadManager back at this fragment's pages.
     */
    fun refreshDownloadCount() {
        DownloadManager.taskList.observe {
            DownloadManager.loadTasks(object : DownloadManager.TaskListCallback {
                override fun onTaskList(tasks: List<downloaddata>) {
                    val tvCount = requireView().findViewById<TextView>(R.id.tv_download_number)
                    val count = tasks.size
                    tvCount.setVisibility(if (count > 0) View.VISIBLE else View.GONE)
                    tvCount.text = "$count"
                }
            }, it)
        }
        DownloadManager.downloadListener = DownloadCallbackDispatcher(this)
        DownloadManager.taskCallback = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 11000 is handled. resultCode and data are not checked, so a cancelled
        // return also refreshes the badge and marks the pages visible.
        if (requestCode == 11000) {
            refreshDownloadCount()
            dispatchUserVisible(true)
        }
    }

    /** The privacy policy was accepted: the first page starts loading. */
    fun onPrivacyAgreed() {
        fragments[0].startInitialize()
    }

    /**
     * Every page gets the flag in list order, whether or not it is the page currently shown.
     */
    fun dispatchUserVisible(isVisible: Boolean) {
        for (value in fragments) {
            value.onUserVisibleChange(isVisible)
        }
    }

    override fun onPause() {
        super.onPause()
        dispatchUserVisible(false)
    }

    /**
     * When the fragment is shown, the badge is refreshed before the pages are told they are
     * visible; when hidden, the pages get false.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshDownloadCount()
        }
        dispatchUserVisible(!hidden)
    }
}
