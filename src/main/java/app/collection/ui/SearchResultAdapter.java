package app.collection.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.main.core.ui.install.SearchAdapterListener;
import base.adapter.ItemListUpdater;

/**
 * Rows of the search results, in the task row layout: each shows the live download state of its
 * package, and its button goes to itemCallback.
 */
public class SearchResultAdapter extends ItemListUpdater<SearchResultAdapter.SearchResultItem> {
    public SearchAdapterListener itemCallback;

    public SearchResultAdapter(Context context) {
        super(context);
    }

    /**
     * A task row's fields, plus the picture of a search result. The row shows the live state;
     * the state text the search screen passes is always empty.
     */
    public static class SearchResultItem extends DownloadTaskAdapter.DownloadTaskItem {
        public Bitmap bmpimg;

        public SearchResultItem(String name, String img, Bitmap bmpimg, String filesize, String downurl,
                                String filetype, int downtype, boolean showProgress, String stateText) {
            super(name, img, filesize, downurl, filetype, downtype, showProgress, 0, 0);
            this.bmpimg = bmpimg;
        }
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).downurl.hashCode();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DownloadTaskAdapter.TaskRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchResultItem item = data.get(position);
        DownloadTaskAdapter.TaskRowHolder row = (DownloadTaskAdapter.TaskRowHolder) holder;
        row.bind(item);
        row.action.setOnClickListener(v -> {
            if (itemCallback != null) {
                itemCallback.onAction(holder.getAdapterPosition());
            }
        });
    }
}
