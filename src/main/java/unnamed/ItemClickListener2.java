/*
 * Serves one RankAdapter row. Code 0 passes the row position to the adapter's onItemClick
 * callback, and code 1 passes the row's data item and position to onDownloadClick. Either callback
 * may be unset, and then the click does nothing.
 */
package unnamed;

import android.view.View;

import app.collection.ui.RankAdapter;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ItemClickListener2 implements View.OnClickListener {
    // Selects whether the item or its download button was clicked
    public final int action;

    /**
     * Row position captured when the listener is made. It indexes adapter.data at click time, so
     * if the list changed since binding, it can yield a different item or an out-of-range index.
     */
    public final int position;

    public final Object target;

    public ItemClickListener2(int action, int position, Object target) {
        this.action = action;
        this.position = position;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            default: {
                throw null;
            }
            case 0: {
                Function1 onItemClick = ((RankAdapter)this.target).onItemClick;
                if (onItemClick == null) return;
                onItemClick.invoke(this.position);
                return;
            }
            case 1: 
        }
        RankAdapter adapter = (RankAdapter)this.target;
        Function2 onDownloadClick = adapter.onDownloadClick;
        if (onDownloadClick == null) return;
        Object item = adapter.data.get(this.position);
        onDownloadClick.invoke(item, this.position);
    }
}
