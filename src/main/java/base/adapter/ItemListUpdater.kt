package base.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the app's list adapters: one list of items, replaced or extended a page at a time.
 * data is the list itself (a field for Java callers); items is the same list.
 */
abstract class ItemListUpdater<T>(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField
    val data: MutableList<T> = ArrayList()

    val items: MutableList<T>
        get() = data

    private var pageListener: ((Int) -> Unit)? = null

    override fun getItemCount() = data.size

    /** Told the item count after every change of the list. */
    fun setPageListener(listener: (Int) -> Unit) {
        pageListener = listener
    }

    fun setData(list: List<T>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
        pageListener?.invoke(data.size)
    }

    fun addData(list: List<T>) {
        val start = data.size
        data.addAll(list)
        notifyItemRangeInserted(start, list.size)
        pageListener?.invoke(data.size)
    }
}
