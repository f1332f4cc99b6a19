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

    public static class SearchResultItem {
        public String name;
        public String img;
        public Bitmap bmpimg;
        public String filesize;
        public String downurl;
        public String filetype;
        public int downtype;
        public boolean showProgress;
        /** Shown in place of the state text when not empty. */
        public String stateText;

        public SearchResultItem(String name, String img, Bitmap bmpimg, String filesize, String downurl,
                                String filetype, int downtype, boolean showProgress, String stateText) {
            this.name = name;
            this.img = img;
            this.bmpimg = bmpimg;
            this.filesize = filesize;
            this.downurl = downurl;
            this.filetype = filetype;
            this.downtype = downtype;
            this.showProgress = showProgress;
            this.stateText = stateText;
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
        row.bind(item.name, item.img, item.filesize, item.filetype, item.downtype, item.showProgress, 0);
        if (item.stateText != null && !item.stateText.isEmpty()) {
            row.state.setText(item.stateText);
        }
        row.action.setOnClickListener(v -> {
            if (itemCallback != null) {
                itemCallback.onAction(holder.getAdapterPosition());
            }
        });
    }
}
