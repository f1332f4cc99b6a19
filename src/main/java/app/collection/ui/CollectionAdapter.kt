/*
 * Shows collected games as rows with a cover, title, type, size and comma-split tags, and lets
 * each row's body slide left to uncover a delete area. Binding installs a touch listener that
 * moves the body with the finger and snaps it open or closed on release. A short touch becomes a
 * click that reaches itemClickListener through DeleteClickListener, while the uncovered delete
 * area calls deleteClickListener. Tag padding, tag margin and corner radius are computed from the
 * parent's context when the first holder is created.
 */
package app.collection.ui

import android.graphics.PointF
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.dpToPx as dip
import com.jaldevex.install.R
import com.jaldevex.install.data.GameCollectItemData
import com.jaldevex.install.widget.CornerImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlin.math.abs

class CollectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list that setItems replaces wholesale; the click callbacks read it by position.
     */
    val items: MutableList<GameCollectItemData> = mutableListOf()
    /**
     * Pixel sizes are set once in onCreateViewHolder, and zero means they are not yet computed.
     */
    var padding = 0
    var marginEnd = 0
    var cornerRadius = 0
    private val requestOptions = RequestOptions()
            .placeholder(R.mipmap.ic_placeholder_216)
            .error(R.mipmap.ic_placeholder_216)
    var itemClickListener: ((GameCollectItemData, Int) -> Unit)? = null
    var deleteClickListener: ((GameCollectItemData, Int) -> Unit)? = null
    /**
     * When true, the size text is blanked for every row.
     */
    var showSizeHidden = false

    /**
     * The adapter keeps its own list filled from the argument, so later changes to the argument do
     * not show until the next call, and every row is redrawn because no finer change is reported.
     */
    fun setItems(list: List<GameCollectItemData>) {
        this.items.clear()
        this.items.addAll(list)
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = (holder as ItemViewHolder)
        itemHolder.let {
            Glide.with(holder.icon).load(items[position].cover).apply(requestOptions).into(holder.icon)
        }
        itemHolder.icon.setCorners(cornerRadius)
        itemHolder.titleView.text = items[position].title
        itemHolder.typeView.text = items[position].type
        itemHolder.sizeView.text = if (showSizeHidden) "" else items[position].size

        // Rows are reused, so old tag views are removed before one TextView is added per
        // comma-separated tag; null tags add none.
        holder.tagsLayout.removeAllViews()
        items[position].tags?.split(',')?.forEach {
            val tv = TextView(holder.itemView.context).apply {
                layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                )
                setPadding(padding, 0, padding, 0)
                (layoutParams as ViewGroup.MarginLayoutParams).marginEnd = marginEnd
                text = it
                textSize = 10f
                setTextColor(context.resources.getColor(R.color.common_tab_text))
                setBackgroundResource(R.drawable.bg_rounded_tag)
            }
            holder.tagsLayout.addView(tv)
        }
        // A plain click, fired only through performClick in the touch listener below, reports the
        // row to itemClickListener.
        holder.itemView.setOnClickListener(DeleteClickListener(this, position))
        // The listener returns true for every event, so it owns the whole gesture, and the row
        // gets clicks only through performClick.
        holder.itemView.setOnTouchListener(object : View.OnTouchListener {
            var maxDistance = 0f
            var maxSlideDistance = 0f
            var originalTop = 0
            var originalBottom = 0

            var downPoint: PointF? = null
            var lastPoint: PointF? = null

            fun layoutItem(l: Int, t: Int, b: Int) {
                holder.bodyLayout.layout(l, t, l + holder.itemView.width, b)
            }

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Thresholds are recomputed on each press: dip(10f) tells a drag from a
                        // tap, and dip(30f) is how far left a release must end for the row to
                        // open.
                        maxDistance = v.context.dip(10f)
                        maxSlideDistance = v.context.dip(30f)
                        originalTop = holder.bodyLayout.top
                        originalBottom = holder.bodyLayout.bottom

                        downPoint = PointF(event.x, event.y)
                        lastPoint = PointF(downPoint!!.x, downPoint!!.y)
                    }
                    // A prior ACTION_DOWN must have set downPoint. Once the total horizontal
                    // travel passes maxDistance, the list stops intercepting and the
                    // SwipeRefreshLayout, which must be the list's parent, is disabled, and the
                    // body then shifts by the step since the last event.
                    MotionEvent.ACTION_MOVE -> {
                        val distanceX = abs(event.x - downPoint!!.x)
                        if (distanceX > maxDistance) {
                            holder.itemView.parent.requestDisallowInterceptTouchEvent(true)
                            (holder.itemView.parent.parent as SwipeRefreshLayout).isEnabled = false

                            // For example, a last x of 200 and a current x of 185 move the body 15
                            // px left. lastPoint is updated even before the threshold is reached,
                            // so the first shift is only the latest step.
                            val dx: Int = (event.x - lastPoint!!.x).toInt()
                            val left = holder.bodyLayout.left + dx
                            val top = holder.bodyLayout.top
                            val right = holder.bodyLayout.right + dx
                            val bottom = holder.bodyLayout.bottom
                            holder.bodyLayout.layout(left, top, right, bottom)
                        }
                        lastPoint!!.set(event.x, event.y)
                    }
                    // Release opens the row if it ended more than maxSlideDistance left of the
                    // press. For example, if dip(30f) gives 90 px and the release is 100 px left,
                    // the body is laid at left -180 minus the right padding; otherwise it returns
                    // to the left padding.
                    MotionEvent.ACTION_UP -> {
                        val distanceX = event.x - downPoint!!.x
                        val distanceY = event.y - downPoint!!.y
                        if (distanceX < -maxSlideDistance) {
                            layoutItem((-maxSlideDistance * 2 - holder.itemView.paddingRight).toInt(), originalTop, originalBottom)
                            // The delete area gets a listener only while the row is open, using
                            // the position captured at bind time.
                            holder.deleteLayout.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    deleteClickListener?.invoke(items[position], position)
                                }
                            })
                        } else {
                            layoutItem(0 + holder.itemView.paddingLeft, originalTop, originalBottom)
                            holder.deleteLayout.setOnClickListener(null)
                            // Clearing the listener leaves the hidden area clickable, where it would
                            // take the next swipe that starts over it.
                            holder.deleteLayout.isClickable = false
                        }
                        // A gesture whose larger axis travel stays under maxDistance counts as a
                        // tap.
                        if (abs(distanceX).coerceAtLeast(abs(distanceY)) < maxDistance) {
                            v.performClick()
                        }
                        // Hands touch interception and pull-to-refresh back to the parents for the
                        // next gesture.
                        holder.itemView.parent.requestDisallowInterceptTouchEvent(false)
                        (holder.itemView.parent.parent as SwipeRefreshLayout).isEnabled = true
                    }
                }
                return true
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The sizes depend on display density, so they are computed from the first parent's
        // context and kept for all later holders.
        if (padding == 0) {
            padding = parent.context.dip(4f).toInt()
            marginEnd = parent.context.dip(8f).toInt()
            cornerRadius = parent.context.dip(10f).toInt()
        }
        val layout = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_collection, parent, false)
        return ItemViewHolder(layout)
    }

    /**
     * Looks up each row view once per inflated layout, so the ids must exist in item_collection.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: CornerImageView = itemView.findViewById(R.id.iv_game_icon)
        val infoLayout: LinearLayout = itemView.findViewById(R.id.ll_game_info)
        val titleView: TextView = itemView.findViewById(R.id.tv_game_name)
        val typeView: TextView = itemView.findViewById(R.id.tv_game_type)
        val sizeView: TextView = itemView.findViewById(R.id.tv_game_size)
        val tagsLayout: LinearLayout = itemView.findViewById(R.id.ll_tags)
        val bodyLayout: RelativeLayout = itemView.findViewById(R.id.rl_body)
        val deleteLayout: LinearLayout = itemView.findViewById(R.id.ll_delete)
    }
}
