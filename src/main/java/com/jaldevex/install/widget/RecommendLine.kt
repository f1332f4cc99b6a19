/*
 * Shows a titled row of recommended GameItemData entries, each as an icon and a name, in the
 * RecyclerView from layout_recommend. init reads the XML attributes for title, padding, item type,
 * spacing and corner radius, then posts RecommendLineInit to the RecyclerView's message queue.
 * itemType chooses the item layout and icon size: 1 is small, 2 is a four-column grid with no
 * decorations, and anything else is big. The adapter shows nothing until setData is called.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.widget.DividerItemDecoration
import app.widget.RecommendClickListener
import app.widget.RecommendImageTarget
import app.widget.RecommendLineInit
import com.jaldevex.install.data.GameItemData
import com.suixininstall.tool.R
import app.util.DisplayUtils
import com.bumptech.glide.Glide

class RecommendLine @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
  : RelativeLayout(context, attrs, defStyleAttr) {
  val adapter = Adapter()
  private val screenWidth = context.resources.displayMetrics.widthPixels
  private val gap = DisplayUtils.dpToPx(context, 15f)
  var itemType = 0
    private set
  /**
   * With four items and five gaps across the screen, a 1080 px screen and a 45 px gap give (1080 -
   * 225) / 4 = 213.75 px.
   */
  private var itemWidth = (screenWidth - gap * 5) / 4f
  /**
   * Set only by setData; getItemCount checks it, but companion getData needs setData to have run
   * first.
   */
  private lateinit var data: List<GameItemData>
  /**
   * The radius is read at bind time, so changing it affects only items bound afterwards.
   */
  var itemCornerRadius = DisplayUtils.dpToPx(context, 16f).toInt()
  var onItemClickListener: ((data: GameItemData, type: Int, position: Int) -> Unit)? = null

  init {
    // The defaults, a 16 sp title size and 15 sp padding converted to pixels, hold when the
    // attributes are absent.
    val textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, context.resources.displayMetrics).toInt()
    val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f, context.resources.displayMetrics).toInt()
    val itemSpace = DisplayUtils.dpToPx(context, 15f).toInt()
    LayoutInflater.from(context).inflate(R.layout.layout_recommend, this, true)

    context.obtainStyledAttributes(attrs, R.styleable.RecommendLine, defStyleAttr, 0).apply {
      var title = ""
      var titleSize = textSize
      var mPadding = padding
      var mPaddingBottom = 0
      var mItemSpace = itemSpace
      for (i in 0 until indexCount) {
        when (val attr = getIndex(i)) {
          R.styleable.RecommendLine_title ->
            title = getString(attr) ?: ""
          R.styleable.RecommendLine_titleSize ->
            titleSize = getDimensionPixelSize(attr, textSize)
          R.styleable.RecommendLine_titlePadding ->
            mPadding = getDimensionPixelSize(attr, padding)
          R.styleable.RecommendLine_titlePaddingBottom ->
            mPaddingBottom = getDimensionPixelSize(attr, 0)
          R.styleable.RecommendLine_itemType ->
            itemType = getInt(attr, 0)
          R.styleable.RecommendLine_itemSpace ->
            mItemSpace = getDimensionPixelSize(attr, itemSpace)
          R.styleable.RecommendLine_itemCornerRadius ->
            itemCornerRadius = getDimensionPixelSize(attr, itemCornerRadius)
        }
      }
      recycle()
      setTitle(title)
      setTitleSize(titleSize.toFloat())
      findViewById<TextView>(R.id.tv_title).run {
        setPadding(mPadding, 0, mPadding, mPaddingBottom)
      }
      findViewById<TextView>(R.id.tv_more).run {
        setPadding(mPadding, 0, mPadding, mPaddingBottom)
      }
      // Runs after itemType is read, so a type 2 line from XML gets no decoration. The title
      // padding is set before it because the decoration reads tv_title's left padding.
      setItemSpace(mItemSpace)
    }

    val rv = findViewById<RecyclerView>(R.id.rv_recommend)
    rv.post(RecommendLineInit(rv, this, context))
  }

  private fun setupGridLayoutManager(rv:RecyclerView){
    rv.layoutManager = GridLayoutManager(rv.context, 4, LinearLayoutManager.VERTICAL, false)
    // Side margins chosen so that four columns of itemWidth fit the screen width
    val h = ((gap*8) + (itemWidth*4) - screenWidth) / 6
    val params = rv.layoutParams as ViewGroup.MarginLayoutParams
    params.rightMargin = h.toInt()
    params.leftMargin = h.toInt()
    rv.layoutParams = params
  }

  fun setData(data: List<GameItemData>) {
    this.data = data
    adapter.notifyDataSetChanged()
  }

  fun setItemType(type: Int) {
    // Any value other than 0, 1 or 2 is ignored and keeps the current type. Holders already
    // created keep their old layout; only newly created ones use the new type.
    if (type != 0 && type != 1 && type != 2) {
      return
    }
    itemType = type
    if (type == 2) {
      val rv = findViewById<RecyclerView>(R.id.rv_recommend)
      for (i in 0 until rv.itemDecorationCount) {
        rv.removeItemDecorationAt(i)
      }
      setupGridLayoutManager(rv)
    }
  }

  fun setItemSpace(space: Int) {
    val rv = findViewById<RecyclerView>(R.id.rv_recommend)
    for (i in 0 until rv.itemDecorationCount) {
      findViewById<RecyclerView>(R.id.rv_recommend).removeItemDecorationAt(i)
    }
    if (itemType == 2) {
      return
    }
    val t1 = findViewById<TextView>(R.id.tv_title)
    // The third argument is true only when the title has left padding.
    DividerItemDecoration(space,1,t1.paddingLeft != 0).let {
      findViewById<RecyclerView>(R.id.rv_recommend).addItemDecoration(it)
    }
  }

  fun setTitle(title: String) {
    findViewById<TextView>(R.id.tv_title).text = title
  }

  fun setTitleSize(size: Float) {
    // The size is in pixels, which matches init passing a pixel dimension.
    findViewById<TextView>(R.id.tv_title).setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
  }

  inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Lets code that holds only the adapter, such as the image target and click listener, reach
     * the owning line.
     */
    val line: RecommendLine
      get() = this@RecommendLine

    override fun getItemCount() = if (this@RecommendLine::data.isInitialized) data.size else 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      val h = holder as ItemHolder
      h.imageView.setCorners(itemCornerRadius)
      Glide.with(h.itemView.context).load(data[position].icon).into(RecommendImageTarget(this, h, h.imageView))
      h.nameView.text = data[position].name
      // Each bind sets a fresh listener carrying the position the holder is bound to now.
      h.itemView.setOnClickListener(RecommendClickListener(this, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      val itemView = LayoutInflater.from(parent.context).inflate(if (itemType == 1) R.layout.item_small_recommend else if (itemType == 2) R.layout.item_grid_type else R.layout.item_big_recommend, parent, false)
      return ItemHolder(itemView)
    }
  }

  companion object {
    fun getData(line: RecommendLine) = line.data

    fun setupGridLayoutLater(line: RecommendLine, rv: RecyclerView) = line.setupGridLayoutManager(rv)
  }

  inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: CornerImageView = itemView.findViewById(R.id.iv_recommend_item_image)
    val nameView: TextView = itemView.findViewById(R.id.tv_recommend_item_name)

    init {
      val width = when (itemType) {
          1 -> itemWidth
          2 -> itemWidth
          // Big items are shrunk to 93%: 213.75 × 0.93 = 198.79, which truncates to 198 px, while
          // the other types use 213 px.
          0 -> itemWidth * 0.93
          else -> itemWidth
      }.toInt()
      // The image is made square, and the name is given the same width so it lines up under the
      // icon.
      imageView.layoutParams = imageView.layoutParams.apply {
          this.width = width
          this.height = width
      }
      nameView.layoutParams = nameView.layoutParams.apply {
          this.width = width
      }
    }
  }
}
