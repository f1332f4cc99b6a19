/*
 * Shows two ranking pages, "game" and "soft", in a ViewPager with a MagicIndicator tab strip above
 * it. It also keeps a badge with the number of download tasks. The page fragments are created
 * together with this fragment and are read by RankPagerAdapter through the public fragments list.
 * The badge is refreshed when the view is created, when the fragment becomes visible again, and
 * after an activity result with request code 11000.
 */
package app.home.rank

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
import app.download.DownloadManager
import app.util.bindIndicator
import com.jaldevex.install.data.downloaddata
import com.suixininstall.tool.R
import unnamed.SearchClickListener
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class RankTabFragment: Fragment() {

    /**
     * The order here must match the titles in onViewCreated, because a tab's index becomes the
     * pager's current item; only "group" is put into each page's arguments.
     */
    val fragments: ArrayList<RankDetailTabFragment> = ArrayList<RankDetailTabFragment>().apply{
        add(RankDetailTabFragment().apply {
            val bundle = Bundle()
            bundle.putString("group", "game")
            arguments = bundle
        })


        add(RankDetailTabFragment().apply {
            val bundle = Bundle()
            bundle.putString("group", "soft")
            arguments = bundle
        })
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(2131427409, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed, while
        // other loaded pages stay at STARTED.
        val adapter = RankPagerAdapter(this, childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        requireView().findViewById<ViewPager>(R.id.vp_main).adapter = adapter

        // 索引
        val commonNavigator = CommonNavigator(context).apply {
            // Index 0 labels the "game" page and index 1 the "soft" page.
            val mTitles = arrayOf("游戏排行榜", "软件排行榜")
            setAdapter(RankTabAdapter(mTitles, this@RankTabFragment))
        }

        // 初始化索引
        requireView().findViewById<MagicIndicator>(R.id.mi_navigator).setNavigator(commonNavigator)

        // 绑定数据
        requireView().findViewById<MagicIndicator>(R.id.mi_navigator).bindIndicator(requireView().findViewById<ViewPager>(R.id.vp_main))

        // ViewPager监听
        requireView().findViewById<ViewPager>(R.id.vp_main).addOnPageChangeListener(EmptyPageChangeListener())

        // Both icons use SearchClickListener and differ only in its first argument.
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener(SearchClickListener(0, this))

        requireView().findViewById<ImageView>(R.id.iv_download).setOnClickListener(SearchClickListener(1, this))

        refreshDownloadCount()

    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if(!hidden) refreshDownloadCount()
    }


    /**
     * The badge is updated from the task list that DownloadManager hands to the callback. An empty
     * list hides the badge, and any other size is shown as its count.
     */
    fun refreshDownloadCount() {
        DownloadManager.taskList.observe { context -> DownloadManager.loadTasks(object : DownloadManager.TaskListCallback {
            override fun onTaskList(list: List<downloaddata>) {
                val size = list.size
                requireView().findViewById<TextView>(R.id.tv_download_number).visibility = if(size > 0) View.VISIBLE else View.GONE
                requireView().findViewById<TextView>(R.id.tv_download_number).text =  size.toString()
            }

        }, context) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are ignored.
        if(requestCode == 11000) refreshDownloadCount()
    }
}
