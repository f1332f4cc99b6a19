/*
 * Maps a tap on a download-task row to a manager call chosen by the row's downtype. It records the
 * tapped row in the activity's selectedPosition, then has the activity redraw its list.
 */
package app.main.core.ui.install;

import android.content.Intent;

import com.jaldevex.install.data.downloaddata;
import com.jaldevex.install.ui.install.DownloadTasksActivity;

import app.download.DownloadManager;

/**
 * The row button of the download-task screen: pauses a running task, resumes a stopped one,
 * installs a downloaded one and opens an installed one.
 */
public class TaskAdapterListener {
    private final DownloadTasksActivity activity;

    public TaskAdapterListener(DownloadTasksActivity activity) {
        this.activity = activity;
    }

    public void onAction(int position) {
        if (position < 0 || position >= activity.downloadTasks.size()) {
            return;
        }
        downloaddata item = activity.downloadTasks.get(position);
        // Recorded for every in-range tap, before any action runs.
        activity.selectedPosition = position;
        switch (item.downtype) {
            case 1:
                DownloadManager.instance.pauseTask(item.downurl);
                break;
            // States 0 and 2 share the resume path.
            case 0:
            case 2:
                DownloadManager.instance.resumeTask(item.downurl);
                break;
            case 5:
                // When the package has no launch intent, nothing opens, but the list is still
                // refreshed below.
                Intent launch = activity.getPackageManager().getLaunchIntentForPackage(item.packagename);
                if (launch != null) {
                    activity.startActivity(launch);
                }
                break;
            default:
                activity.installTask(item);
                break;
        }
        activity.refreshList();
    }
}
