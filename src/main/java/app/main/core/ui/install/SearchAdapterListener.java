/*
 * Turns a tap at a list position into one download-manager call. The row's download URL is the key
 * that ties together the adapter row, the activity's raw results and the manager's task. After
 * each handled tap the activity redraws its results.
 */
package app.main.core.ui.install;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.jaldevex.install.data.downloaddata;
import com.jaldevex.install.ui.install.GameSearchActivity;

import app.collection.ui.SearchResultAdapter;
import app.download.DownloadManager;

/**
 * The row button of the search results: downloads a result that has no task yet, then pauses,
 * resumes, installs or opens it by its task's state.
 */
public class SearchAdapterListener {
    private final GameSearchActivity activity;

    public SearchAdapterListener(GameSearchActivity activity) {
        this.activity = activity;
    }

    public void onAction(int position) {
        // A position outside the adapter's data is ignored, and the results are not refreshed.
        if (position < 0 || position >= activity.adapter.data.size()) {
            return;
        }
        SearchResultAdapter.SearchResultItem row = activity.adapter.data.get(position);
        downloaddata task = DownloadManager.instance.findTask(row.downurl);
        if (task == null) {
            // Only the first result with the same URL is queued. An empty message from addTask
            // counts as success and shows the started toast.
            for (downloaddata result : activity.results) {
                if (result.downurl.equals(row.downurl)) {
                    String msg = DownloadManager.instance.addTask(null, result);
                    Toast.makeText(activity, TextUtils.isEmpty(msg) ? "已开始下载" : msg, Toast.LENGTH_LONG).show();
                    break;
                }
            }
        } else if (task.downtype == 1) {
            DownloadManager.instance.pauseTask(task.downurl);
        } else if (task.downtype == 2) {
            DownloadManager.instance.resumeTask(task.downurl);
        } else if (task.downtype == 5) {
            Intent launch = activity.getPackageManager().getLaunchIntentForPackage(task.packagename);
            if (launch != null) {
                activity.startActivity(launch);
            }
        } else {
            // Every state other than 1, 2 and 5 lands here.
            DownloadManager.instance.installTask(activity, task);
        }
        activity.refreshResults();
    }
}
