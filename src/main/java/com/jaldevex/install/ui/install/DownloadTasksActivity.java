/*
 * Lists the shared download manager's tasks in a recycler view and starts installs for finished
 * downloads. onCreate binds views, wires the header buttons and configures the adapter. It then
 * registers a DownloadHandler as the manager's handler and listener, and subscribes to the task
 * list. Each list delivered replaces downloadTasks and calls refreshList, which rebuilds every row
 * on the view's thread. A 500 ms self-reposting poll also calls refreshList so progress keeps
 * redrawing. Install and uninstall outcomes come back through onActivityResult, which sets the
 * selected task's downtype, persists it with saveTask and refreshes.
 */
package com.jaldevex.install.ui.install;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.jaldevex.install.R;
import com.jaldevex.install.data.downloaddata;
import com.jaldevex.install.ui.user.PrivacyPolicyActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;
import app.collection.ui.DownloadTaskAdapter;
import app.download.DownloadManager;
import app.main.core.ui.install.DownloadTasksListener;
import app.main.core.ui.install.TaskAdapterListener;
import app.base.install.InstallHelper;
import helper.common.apk.ApkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTasksActivity extends BaseActivity {






    public XRecyclerView recyclerView;
    /**
     * Created in initRes only if still null. Row clicks go through the TaskAdapterListener set
     * there.
     */
    public DownloadTaskAdapter adapter;







    /**
     * Replaced wholesale by each task-list callback rather than edited in place. Rows are rebuilt
     * from it on every refresh.
     */
    public List<downloaddata> downloadTasks = new ArrayList<>();

    /**
     * Index into downloadTasks of the row being acted on; -1 means none. onActivityResult
     * bounds-checks it against the current list before use, because the list may have been swapped
     * by a callback in the meantime.
     */
    public int selectedPosition = -1;










    /**
     * Set true on entry to installTask and back to false at its end.
     */
    public boolean busy = false;




    /**
     * A DownloadHandler that holds this activity weakly. It is also handed to DownloadManager,
     * both directly and inside a DownloadTasksListener, so background download events reach this
     * screen as messages.
     */
    public Handler handler;








    /**
     * Order matters: handler must exist before init gives it to DownloadManager, and finds must
     * run before initRes uses recyclerView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_tasks);
        handler = new DownloadHandler(this);

        finds();
        initEvent();
        initRes();
        init();


    }

    private void finds() {
        recyclerView = findViewById(R.id.recyclerView);


    }

    private void initEvent() {
        View back = findViewById(R.id.back);
        back.setOnClickListener(v -> finish());

        TextView title = findViewById(R.id.title);
        title.setText("下载管理");


        View feedback = findViewById(R.id.feedback);
        // Opens the about page in whatever app handles ACTION_VIEW for that URL.
        feedback.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse("https://m.gamehub.example/appabout.html");
            intent.setData(content_url);
            startActivity(intent);
        });




        View privacy = findViewById(R.id.privacy);
        privacy.setOnClickListener(v -> {
            Intent intent = new Intent(this, PrivacyPolicyActivity.class);
            startActivity(intent);
        });


    }

    private void initRes() {












        // An existing adapter is reused. Stable ids are switched on before setAdapter because
        // RecyclerView rejects changing them once observers are registered.
        if (adapter == null) {
            adapter = new DownloadTaskAdapter(this);
        }
        adapter.setHasStableIds(true);

        recyclerView.j(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        // Row actions are delegated to TaskAdapterListener, which receives this activity.
        adapter.itemCallback = new TaskAdapterListener(this);

        recyclerView.d(2131034196, 2131099785);







    }

    /**
     * Overwrites the shared DownloadManager's listener and handler, replacing whatever the search
     * screen set, so download events now come here. It then subscribes to the task list.
     */
    private void init() {
        DownloadManager down = DownloadManager.instance;
        down.listener = new DownloadTasksListener(handler);
        down.handler = handler;
        DownloadManager.TaskListCallback callback = tasks -> {
            downloadTasks = tasks;
            refreshList();
        };
        // observe supplies a source, which loadTasks combines with the callback. The callback
        // stores the list and redraws the rows.
        down.taskList.observe(source -> down.loadTasks(callback, source));
        // 启动独立的轮询刷新机制
        final Handler poolHandler = new Handler();
        // Reposts itself every 500 ms, with the first run 500 ms after init. Rows therefore redraw
        // progress even when no task-list event arrives.
        Runnable pollRunnable = new Runnable() {
            @Override
            public void run() {
                pollRefresh(DownloadTasksActivity.this);
                poolHandler.postDelayed(this, 500);
            }
        };
        poolHandler.postDelayed(pollRunnable, 500);

    }

    /**
     * Static with a weak reference so that queued messages do not keep a closed activity alive.
     * Messages that arrive after the activity is gone are dropped.
     */
    public static class DownloadHandler extends Handler {
        public WeakReference<DownloadTasksActivity> activityRef;
        
        public DownloadHandler(DownloadTasksActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        
        @Override
        public void handleMessage(Message message) {
            DownloadTasksActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            
            switch (message.what) {
                // Shows the json extra verbatim as a toast.
                case 0:
                    String mes = message.getData().getString("json");
                    Toast.makeText(activity, mes, Toast.LENGTH_SHORT).show();
                    break;
                // A null extra is skipped. Otherwise showResultMessage decides which toast
                // appears.
                case 6: {
                    String json = message.getData().getString("json");
                    if (json != null) {
                        showResultMessage(activity, json);
                    }
                    break;
                }
                // Reloads the task list exactly as init does, replacing downloadTasks and
                // redrawing.
                case 1:
                    DownloadManager down = DownloadManager.instance;
                    DownloadManager.TaskListCallback callback = tasks -> {
                        activity.downloadTasks = tasks;
                        activity.refreshList();
                    };
                    down.taskList.observe(source -> down.loadTasks(callback, source));
                    break;
            }
            super.handleMessage(message);
        }
    }
    
    /**
     * Expects an object with string fields mes and state. For {"state":"1","mes":"ok"} it toasts
     * ok, and for any other state value it toasts the fixed failure text. Empty input, malformed
     * JSON or a missing key shows nothing, because getString throws JSONException and that
     * exception is swallowed.
     */
    public static void showResultMessage(DownloadTasksActivity activity, String json) {
        if (!json.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String mes = jsonObject.getString("mes");
                String state = jsonObject.getString("state");
                if (state.equals("1")) {
                    Toast.makeText(activity, mes, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "提交失败", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Maps each task to a row in list order. It copies name, image URL, size, download URL, file
     * type, downtype, progress and downloaded size, and passes true for the remaining flag.
     */
    public final List<DownloadTaskAdapter.DownloadTaskItem> buildAdapterItems() {
        List<DownloadTaskAdapter.DownloadTaskItem> items = new ArrayList<>();
        for (int i = 0; i < downloadTasks.size(); i++) {
            downloaddata item = downloadTasks.get(i);
            items.add(new DownloadTaskAdapter.DownloadTaskItem(item.name, item.img, item.filesize, item.downurl, item.filetype, item.downtype, true, item.fdownprogress, item.lsize));
        }
        return items;
    }

    /**
     * Posted to the recycler view so it can be called from handler callbacks, the poll and
     * installTask alike. Rows are built from whatever downloadTasks holds when the post runs, not
     * when refreshList was called.
     */
    public final void refreshList() {
        recyclerView.post(() -> {
            List<DownloadTaskAdapter.DownloadTaskItem> items = buildAdapterItems();
            adapter.setData(items);
            recyclerView.g(1, 9999);
        });
    }





    /**
     * Reads the package name from the downloaded archive at filepath, then asks whether that
     * package is installed. Returns false if the archive cannot be read or the package is absent.
     * Only presence is checked, not the version.
     */
    public final boolean isInstalled(downloaddata item) {
        android.content.pm.PackageInfo packageInfo = ApkUtils.getArchiveInfo(this, item.filepath);
        return packageInfo != null && ApkUtils.getInstalledInfo(this, packageInfo.packageName) != null;
    }
    

    /**
     * Compares against the installed copy of packagename. If installed versionCode 12 meets task
     * versioncode 12, it only toasts (via runOnUiThread). If installed 11, or the package is not
     * installed, it sets downtype 4, saves the task and refreshes before passing the file and its
     * OBB paths to InstallHelper.
     */
    public void installTask(downloaddata item) {
        busy = true;
        android.content.pm.PackageInfo packageInfo = ApkUtils.getInstalledInfo(this, item.packagename);
        if (packageInfo != null && packageInfo.versionCode >= item.versioncode) {
            runOnUiThread(() -> Toast.makeText(this, "已是最新版本，无需安装", Toast.LENGTH_LONG).show());
        } else {
            item.downtype = 4;
            DownloadManager.instance.saveTask(item);
            refreshList();
            InstallHelper.installFile(this, new File(item.filepath), item.obbPaths);
        }
        busy = false;
    }

    /**
     * Its two parameters match the entries getPendingInstalls().forEach supplies: an APK path and
     * its OBB paths.
     */
    public void installPendingApk(String filepath, String[] obbPaths) {
        DownloadManager.instance.installApk(this, filepath, obbPaths);
    }



    /**
     * Static entry point for the poll runnable; it does nothing beyond refreshList.
     */
    public static void pollRefresh(DownloadTasksActivity activity) {
        activity.refreshList();
    }


























    /**
     * For request 10999, result 999 reads KEY_RESULT and KEY_DELETE_PATH from data, while result 0
     * reads nothing from it. In both branches the selected task becomes downtype 5 when the flag
     * is set or isInstalled finds the archive's package, and 3 otherwise. The task is then saved
     * and the rows refreshed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10999:
                if (resultCode == 999) {
                    boolean uninstallSuccess = data.getBooleanExtra("KEY_RESULT", false);
                    if (selectedPosition >= 0 && selectedPosition < downloadTasks.size()) {
                        downloadTasks.get(selectedPosition).downtype = (uninstallSuccess ||
                            isInstalled(downloadTasks.get(selectedPosition))) ? 5 : 3;
                        DownloadManager.instance.saveTask(downloadTasks.get(selectedPosition));
                        refreshList();
                    }
                    String deletePath = data.getStringExtra("KEY_DELETE_PATH");
                    if (deletePath != null) {
                        // A path ending in _decrypt also has a sibling with .apks appended. For
                        // /x/game_decrypt, both /x/game_decrypt.apks and /x/game_decrypt are
                        // deleted.
                        if (deletePath.endsWith("_decrypt")) {
                            ApkUtils.deleteFile(new File(deletePath + ".apks"));
                        }
                        ApkUtils.deleteFile(new File(deletePath));
                    }
                } else if (resultCode == 0) {
                    if (selectedPosition >= 0 && selectedPosition < downloadTasks.size()) {
                        downloaddata item = downloadTasks.get(selectedPosition);
                        downloadTasks.get(selectedPosition).downtype = isInstalled(item) ? 5 : 3;
                        DownloadManager.instance.saveTask(downloadTasks.get(selectedPosition));
                        refreshList();
                    }
                }
                break;
            case 20000: // 授权返回
                // Only on API 26 and above: if installing packages is now allowed, every pending
                // install is retried, otherwise a toast explains the missing permission. Below API
                // 26 this case does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        DownloadManager.instance.getPendingInstalls().forEach(this::installPendingApk);
                    } else {
                        Toast.makeText(this, "安装失败，缺少安装未知来源应用权限", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 30000:
                // Takes the shared manager back from another screen by re-registering this handler
                // and re-subscribing. This callback only stores the list, so the rows catch up on
                // the next 500 ms poll.
                DownloadManager down = DownloadManager.instance;
                DownloadManager.TaskListCallback callback = tasks -> {
                    downloadTasks = tasks;
                };
                down.taskList.observe(source -> down.loadTasks(callback, source));
                down.listener = new DownloadTasksListener(handler);
                down.handler = handler;
                break;
        }
        // super runs after this screen's handling.
        super.onActivityResult(requestCode, resultCode, data);
    }






















}
