/*
 * Binds a list of RankItemData to rows inflated from item_game_list, showing a rank number, a
 * Glide-loaded icon with rounded corners, and the name, type and size. Clicks on the icon or the
 * info area report the row position through onItemClick. Clicks on the download view report the
 * item and its position through onDownloadClick. Both callbacks are nullable and do nothing until
 * the caller sets them.
 */
package app.collection.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.adapter.ItemListUpdater
import com.jaldevex.install.R
import com.jaldevex.install.data.RankItemData
import com.jaldevex.install.widget.CornerImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.util.DisplayUtils.dpToPx

class RankAdapter(context: Context) : ItemListUpdater<RankItemData>(context) {

    /**
     * Also serves as the "not yet computed" flag: it stays 0 until the first view holder is
     * created.
     */
    private var itemSpacing = 0
    private var cornerRadius = 0
    private val requestOptions = RequestOptions().placeholder(R.mipmap.ic_placeholder_216)
            .error(R.mipmap.ic_placeholder_216)

    @JvmField var onItemClick: ((Int) -> Unit)? = null

    @JvmField var onDownloadClick: ((RankItemData,Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Pixel sizes are computed once, on the first view holder
        if (itemSpacing == 0) {
            itemSpacing = dpToPx(parent.context, 4f).toInt()
            dpToPx(parent.context, 8f)
            cornerRadius = dpToPx(parent.context, 10f).toInt()
        }
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_game_list, parent, false))
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        holder as ViewHolder
        // The displayed rank is the position plus 4, so the first row (position 0) reads "4" and
        // the second reads "5".
        holder.rankView.text = (position + 4).toString()
        Glide.with(holder.iconView)
                .load(items[position].icon)
                .apply(requestOptions)
                .into(holder.iconView)
        // Uses the radius computed when the first holder was created, reapplied on every bind.
        holder.iconView.setCorners(cornerRadius)
        holder.nameView.text = items[position].title
        holder.typeView.text = items[position].type
        holder.sizeView.text = items[position].size
        // The listeners capture the position at bind time; rebinding a recycled holder replaces
        // them with listeners for the new position.
        holder.downloadView.setOnClickListener { onDownloadClick?.invoke(items[position],position) }
        val click = View.OnClickListener { onItemClick?.invoke(position) }
        holder.iconView.setOnClickListener(click)
        holder.infoLayout.setOnClickListener(click)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rankView: TextView = itemView.findViewById(R.id.tv_rank)
        val iconView: CornerImageView = itemView.findViewById(R.id.iv_game_icon)
        val infoLayout: LinearLayout = itemView.findViewById(R.id.ll_game_info)
        val nameView: TextView = itemView.findViewById(R.id.tv_game_name)
        val typeView: TextView = itemView.findViewById(R.id.tv_game_type)
        val sizeView: TextView = itemView.findViewById(R.id.tv_game_size)
        val downloadView: TextView = itemView.findViewById(R.id.tv_game_download)
    }
}
