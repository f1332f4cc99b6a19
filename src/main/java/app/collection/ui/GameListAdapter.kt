/*
 * Binds GameItemData into game list rows that show an icon with rounded corners, a name, a type, a
 * size and an action label. onCreateViewHolder computes padding and cornerRadius once from the
 * parent context. onBindViewHolder uses cornerRadius, which is already set because RecyclerView
 * creates a holder before binding it. The action label is first picked from status and then
 * replaced when the item has no path. Clicks go to ItemClickListener with 0 for the action view
 * and 1 for both the icon and the info area.
 */
package app.collection.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.net.api.ApiUrlBuilder
import base.adapter.ItemListUpdater
import app.util.dpToPx as dip2f
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.widget.CornerImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.suixininstall.tool.R
import unnamed.ItemClickListener

internal class GameListAdapter(context: Context) :
    ItemListUpdater<GameItemData>(context) {

    /**
     * One options object is shared by every bind, so the same placeholder shows while loading and
     * on error.
     */
    private val requestOptions = RequestOptions().placeholder(R.mipmap.ic_placeholder_216)
        .error(R.mipmap.ic_placeholder_216)
    private var padding = 0
    private var cornerRadius = 0

    class GameViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val iconView: CornerImageView = v.findViewById(R.id.iv_game_icon)
        val infoLayout: LinearLayout = v.findViewById(R.id.ll_game_info)
        val nameView: TextView = v.findViewById(R.id.tv_game_name)
        val typeView: TextView = v.findViewById(R.id.tv_game_type)
        val sizeView: TextView = v.findViewById(R.id.tv_game_size)
        val actionView: TextView = v.findViewById(R.id.tv_game_download)
    }

    @JvmField var onItemClick: ((item: GameItemData, position: Int) -> Unit)? = null

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as GameViewHolder
        val rankView: TextView = holder.itemView.findViewById(R.id.tv_rank)
        // The rank view in item_game_list is hidden on every bind in this list.
        rankView.visibility = View.GONE
        val request = Glide.with(holder.iconView).load(items[position].icon)
        request.apply(requestOptions)
        request.into(holder.iconView)

        holder.iconView.setCorners(cornerRadius)
        holder.nameView.text = items[position].name
        holder.typeView.text = items[position].type
        items[position].size.also {
            // A size of 0 or less hides the text with INVISIBLE, which keeps its space so the row
            // layout does not shift. A positive size is formatted by ApiUrlBuilder.formatSize.
            if (it <= 0L) {
                holder.sizeView.visibility = View.INVISIBLE
            } else {
                holder.sizeView.visibility = View.VISIBLE
                holder.sizeView.text = ApiUrlBuilder.formatSize(it)
            }
        }

        when (items[position].status) {
            0 -> holder.actionView.text = "下载"
            1 -> holder.actionView.text = "暂停"
            2 -> holder.actionView.text = "继续"
            3 -> holder.actionView.text = "安装"
            5 -> holder.actionView.text = "已安装"
        }
        // 没有下载路径时只能预约
        if (items[position].path.isNullOrBlank()) {
            // This check runs after the status switch, so a null or blank path replaces whatever
            // label the status chose.
            holder.actionView.text = "预约"
        }
        holder.actionView.setOnClickListener(ItemClickListener(0, position, this))
        holder.iconView.setOnClickListener(ItemClickListener(1, position, this))
        holder.infoLayout.setOnClickListener(ItemClickListener(1, position, this))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 0 marks the values as unset, so they are computed only on the first inflate.
        if (padding == 0) {
            padding = parent.context.dip2f(4f).toInt()
            parent.context.dip2f(8f)
            cornerRadius = parent.context.dip2f(10f).toInt()
        }
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_game_list, parent, false
        )
        return GameViewHolder(itemView)
    }

}
