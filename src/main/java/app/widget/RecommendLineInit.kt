/*
 * Runnable that hooks a RecommendLine's adapter to a RecyclerView and picks its layout. Item type
 * 2 is handed to setupGridLayoutLater; any other type gets a horizontal linear list.
 */
package app.widget

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaldevex.install.widget.RecommendLine

class RecommendLineInit(
    private val recyclerView: RecyclerView,
    private val line: RecommendLine,
    private val context: Context
): Runnable {

    override fun run() {
        recyclerView.adapter = line.adapter


        if (line.itemType == 2) {
            RecommendLine.setupGridLayoutLater(line, recyclerView)
        } else {
            recyclerView.layoutManager =  LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
    }

}
