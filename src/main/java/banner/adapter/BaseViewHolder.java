/*
 * Holder base that caches child views by id, so repeated lookups on a recycled page skip
 * findViewById.
 */
package banner.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public SparseArray<View> views;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
        views = new SparseArray<>();
    }

    public <V extends View> V getView2(int viewId) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller. A null result is also cached, so a missing id is searched again on every
        // call.
        V view = (V) this.views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            this.views.put(viewId, view);
        }
        return view;
    }
}
