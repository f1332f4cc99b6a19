/*
 * Pages through a list of pre-built ImageViews. When a page is instantiated, Glide loads
 * ShowScreenshotActivity.imageUrls at the same index into that page's view.
 */
package app.api

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.jaldevex.install.ui.home.ShowScreenshotActivity
import com.bumptech.glide.Glide

class ScreenshotPagerAdapter(val images: ArrayList<ImageView>) : PagerAdapter() {
    override fun isViewFromObject(view: View, any: Any): Boolean {
        // Each page's key object is its view itself, so comparing the two is enough.
        return view == any
    }

    override fun getCount(): Int {
        return images.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = images[position]
        // imageUrls needs at least as many entries as images, or this index throws. Glide reloads
        // the image every time the page is recreated.
        Glide.with(view).load(ShowScreenshotActivity.imageUrls[position]).into(view)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(images[position])
    }
}
