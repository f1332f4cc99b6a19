/*
 * Click listener that passes the adapter's item at a fixed position to itemClickListener, if it is
 * set.
 */
package app.collection.ui

import android.view.View

class DeleteClickListener(private val adapter: CollectionAdapter,
                          private val position: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.itemClickListener?.invoke(adapter.items[position], position)
    }
}
