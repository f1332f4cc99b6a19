/*
 * Shows screenshots in a full-screen pager. start copies the URLs and the index into companion
 * state and then launches the activity. The activity builds one tappable image view per URL and
 * opens the pager at that index. It reads only that shared state, so launching it without start
 * shows whatever an earlier start left.
 */
package com.jaldevex.install.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import app.base.BaseActivity
import app.api.ScreenshotCloseListener
import app.api.ScreenshotPagerAdapter
import app.common.core.widget.ScreenshotImageView
import com.suixininstall.tool.R

class ShowScreenshotActivity : BaseActivity() {
    companion object {
        var imageUrls: MutableList<String> = arrayListOf()
            private set
        var startIndex = 0
            private set

        fun start(context: Context, imageUrlList: List<String>, startIndex: Int) {
            // Clearing before addAll replaces the previous list instead of appending to it.
            ShowScreenshotActivity.imageUrls.clear()
            ShowScreenshotActivity.imageUrls.addAll(imageUrlList)
            ShowScreenshotActivity.startIndex = startIndex
            context.startActivity(Intent(context, ShowScreenshotActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both window changes come before setContentView, since requesting a window feature after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(2131427376)

        val imageViews = ArrayList<ImageView>()
        val imageClickListener = ScreenshotCloseListener(this)
        for (imageUrl in imageUrls) {
            imageViews.add(ScreenshotImageView(this).apply {
                layoutParams = ViewPager.LayoutParams()
                setOnClickListener(imageClickListener)
            })
        }

        val pagerAdapter = ScreenshotPagerAdapter(imageViews)
        findViewById<ViewPager>(R.id.vp_screenshot).apply {
            adapter = pagerAdapter
            // ViewPager clamps an out-of-range index, so startIndex 5 with three images opens the
            // last one.
            setCurrentItem(startIndex, true)
        }
    }
}
