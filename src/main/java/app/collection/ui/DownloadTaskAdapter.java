package app.collection.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaldevex.install.R;
import com.jaldevex.install.widget.CornerImageView;

import app.main.core.ui.install.TaskAdapterListener;
import base.adapter.ItemListUpdater;

/**
 * Rows of the download-task screen: name, icon, size, type, state, progress and one action
 * button, which itemCallback handles.
 */
public class DownloadTaskAdapter extends ItemListUpdater<DownloadTaskAdapter.DownloadTaskItem> {
    public TaskAdapterListener itemCallback;

    public DownloadTaskAdapter(Context context) {
        super(context);
    }

    public static class DownloadTaskItem {
        public String name;
        public String img;
        public String filesize;
        public String downurl;
        public String filetype;
        public int downtype;
        public boolean showProgress;
        public float fdownprogress;
        public float lsize;

        public DownloadTaskItem(String name, String img, String filesize, String downurl, String filetype,
                                int downtype, boolean showProgress, float fdownprogress, float lsize) {
            this.name = name;
            this.img = img;
            this.filesize = filesize;
            this.downurl = downurl;
            this.filetype = filetype;
            this.downtype = downtype;
            this.showProgress = showProgress;
            this.fdownprogress = fdownprogress;
            this.lsize = lsize;
        }
    }

    /** One row of the shared task layout; bind shows a task state (downtype) and its progress. */
    public static class TaskRowHolder extends RecyclerView.ViewHolder {
        private static final String[] STATES = {"未下载", "下载中", "已暂停", "下载完成", "安装中", "已安装"};
        private static final String[] ACTIONS = {"下载", "暂停", "继续", "安装", "安装", "打开"};
        final CornerImageView icon;
        final TextView name;
        final TextView size;
        final TextView type;
        final TextView state;
        final ProgressBar progress;
        public final TextView action;

        public TaskRowHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_task, parent, false));
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            size = itemView.findViewById(R.id.tv_size);
            type = itemView.findViewById(R.id.tv_type);
            state = itemView.findViewById(R.id.tv_state);
            progress = itemView.findViewById(R.id.pb_progress);
            action = itemView.findViewById(R.id.tv_action);
        }

        public void bind(DownloadTaskItem item) {
            int downtype = item.downtype;
            Glide.with(icon).load(item.img).placeholder(R.mipmap.ic_placeholder_216).into(icon);
            name.setText(item.name);
            size.setText(item.filesize);
            type.setText(item.filetype);
            int index = Math.max(0, Math.min(downtype, STATES.length - 1));
            int percent = Math.round(item.fdownprogress * 100);
            boolean running = item.showProgress && (downtype == 1 || downtype == 2);
            state.setText(running ? STATES[index] + " " + percent + "%" : STATES[index]);
            action.setText(ACTIONS[index]);
            progress.setVisibility(running ? View.VISIBLE : View.GONE);
            progress.setProgress(percent);
        }
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).downurl.hashCode();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TaskRowHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DownloadTaskItem item = data.get(position);
        TaskRowHolder row = (TaskRowHolder) holder;
        row.bind(item);
        row.action.setOnClickListener(v -> {
            if (itemCallback != null) {
                itemCallback.onAction(holder.getAdapterPosition());
            }
        });
    }
}
