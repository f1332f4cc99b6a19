/*
 * Shows a fixed list of already-built views as ViewPager pages. Views are added to and removed
 * from the container whenever the pager asks.
 */
package app.api

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class ViewListPagerAdapter(val fragment: DetailPageDetailsFragment, val viewList: ArrayList<View>) :
    PagerAdapter() {
    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }

    override fun getCount(): Int {
        return viewList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A view can only have one parent, so destroyItem must remove it before the same position
        // is instantiated again.
        container.addView(viewList[position])
        return viewList[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(viewList[position])
    }
}
