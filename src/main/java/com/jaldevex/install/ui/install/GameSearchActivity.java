/*
 * Searches games by keyword and shows paged results, keeping each row's download state in step
 * with the shared DownloadManager. Pressing Enter calls loadPage, which runs a JsonFetchThread on
 * a lazily created shared pool. The reply reaches SearchHandler as message 3 for a new search or 2
 * for a further page. It is parsed into downloaddata records added to results, which holds every
 * row for the keyword, and to displayList, which holds rows not yet handed to the adapter.
 * refreshResults then either pushes changed download states into existing rows or, after 500 ms,
 * feeds displayList to the adapter. The task-count badge is refreshed from the manager's task list
 * at start and when other screens return.
 */
package com.jaldevex.install.ui.install;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.droidlover.xrecyclerview.XRecyclerView;

import com.jaldevex.install.R;
import com.jaldevex.install.data.downloaddata;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import app.base.BaseActivity;
import app.collection.ui.SearchResultAdapter;
import app.util.ExecutorHolder;
import app.net.api.ApiUrlBuilder;
import app.net.api.JsonFetchThread;
import app.download.DownloadManager;
import app.main.core.ui.install.SearchAdapterListener;
import app.main.core.ui.install.DownloadTasksListener;
import app.main.core.ui.install.SearchLoadMoreListener;
import app.main.core.ui.install.SearchTextWatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameSearchActivity extends BaseActivity {

    /**
     * Its data list holds the row items that refreshResults matches against results by downurl.
     */
    public SearchResultAdapter adapter;


    /**
     * Every result parsed for the current keyword across all pages. A new search clears it, and a
     * load-more appends to it.
     */
    public ArrayList<downloaddata> results = new ArrayList<>();

    /**
     * Shows the number of download tasks and is hidden when there are none.
     */
    public TextView taskCountBadge;

    public EditText searchInput;
    public TextView resultCount;
    public SwipeRefreshLayout refreshLayout;
    public ImageView backButton;
    public XRecyclerView recyclerView;
    public Handler handler;


    /**
     * Set by loadPage and raised by the first-page preload. It is stepped back by one when a
     * load-more fails or returns an empty list, so the next load-more asks for the same page
     * again.
     */
    public int page = 1;

    /**
     * Only passed on, with the page number, after rows are added.
     */
    public int pageSize = 999;
    /**
     * The last non-empty keyword given to loadPage or entered by the user.
     */
    public String keyword = "";
    /**
     * Rows parsed but not yet given to the adapter. buildAdapterItems drains it, so each parsed
     * item reaches the adapter once.
     */
    public List<downloaddata> displayList = new ArrayList<>();


    /**
     * Converts pending rows to adapter items in order, passing the bitmap, false and an empty
     * string for the remaining fields. It then clears displayList, so a second call before new
     * data arrives returns an empty list.
     */
    public final List<SearchResultAdapter.SearchResultItem> buildAdapterItems() {
        List<SearchResultAdapter.SearchResultItem> items = new ArrayList<>();
        for (int i = 0; i < displayList.size(); i++) {
            downloaddata item = displayList.get(i);
            items.add(new SearchResultAdapter.SearchResultItem(item.name, item.img, item.bmpimg, item.filesize,
                item.downurl, item.filetype, item.downtype, false, ""));
        }
        displayList.clear();
        return items;
    }

    /**
     * First refreshes the badge count. Then every result takes downtype from the manager's task
     * with the same downurl, and that value is copied into each adapter row with that URL. If any
     * row changed, only notifyDataSetChanged runs, and pending displayList rows wait for a later
     * call. Otherwise the pending rows go to the adapter after 500 ms.
     */
    public final void refreshResults() {
        DownloadManager down = DownloadManager.instance;
        DownloadManager.TaskListCallback callback = list -> {
            int taskCount = list.size();
            if (taskCount > 0) {
                taskCountBadge.setVisibility(View.VISIBLE);
                taskCountBadge.setText(String.valueOf(taskCount));
            } else {
                taskCountBadge.setVisibility(View.GONE);
            }
        };
        down.taskList.observe(source -> down.loadTasks(callback, source));

        // Sync download/install state changes from DownloadManager into displayed result items.
        boolean hasStateChange = false;
        // Matching is by downurl, so rows sharing a URL all receive the same state. The work grows
        // as results times adapter rows.
        for (int i = 0; i < results.size(); i++) {
            downloaddata item = results.get(i);
            downloaddata taskItem = DownloadManager.instance.findTask(item.downurl);
            if (taskItem != null) {
                item.downtype = taskItem.downtype;
            } else {
                // A result whose task was removed from the manager falls back to 0. Values of 0 or
                // below are left unchanged.
                if (item.downtype > 0) {
                    item.downtype = 0;
                }
            }
            for (int j = 0; j < adapter.data.size(); j++) {
                SearchResultAdapter.SearchResultItem adapterItem = adapter.data.get(j);
                if (adapterItem.downurl.equals(item.downurl)) {
                    if (adapterItem.downtype != item.downtype) {
                        adapterItem.downtype = item.downtype;
                        hasStateChange = true;
                    }
                }
            }
        }

        if (hasStateChange) {
            adapter.notifyDataSetChanged();
        } else {
            // Captured now, so the choice between append and replace uses the page this refresh
            // was requested for, even if a preload or new search changes page within the 500 ms
            // delay.
            int currentPage = page;
            recyclerView.postDelayed(() -> {
                List<SearchResultAdapter.SearchResultItem> items = buildAdapterItems();
                // A resync that brought no new page leaves the rows already shown in place.
                if (items.isEmpty() && !results.isEmpty()) {
                    return;
                }
                // Page 1 replaces the adapter contents and later pages append. For example, page 2
                // with 8 new items adds them after page 1's rows.
                if (currentPage > 1) {
                    adapter.addData(items);
                } else {
                    adapter.setData(items);
                }
                recyclerView.g(currentPage, pageSize);
                refreshLayout.setRefreshing(false);

                // Preload an extra page when the first page has too few games.
                if (page == 1 && results.size() < 10) {
                    // With a first page of 6 results, page becomes 2 and loadPage is sent with
                    // what 2. The reply is therefore handled as a load-more and appended. Once
                    // page is 2 this check no longer fires.
                    page += 1;
                    loadPage(page, keyword, 2);
                }
            }, 500);
        }
        // Counts all results, not just adapter rows. It updates immediately, ahead of the delayed
        // row update.
        resultCount.setText(String.valueOf(results.size()));
    }

    /**
     * Its two parameters match the entries getPendingInstalls().forEach supplies: an APK path and
     * its OBB paths.
     */
    public void installPendingApk(String filepath, String[] obbPaths) {
        DownloadManager.instance.installApk(this, filepath, obbPaths);
    }



    /**
     * handler must exist before init, which gives it to DownloadManager. finds must run before
     * init, which wires backButton.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_search);
        handler = new SearchHandler(this);

        finds();
        initEvent();
        initRes();
        init();


    }

    private void finds() {
        // Besides looking up views, this wires the left icon to close the screen and starts the
        // count at 0.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(v -> finish());
        resultCount = findViewById(R.id.resultCount);
        backButton = findViewById(R.id.cancel);
        resultCount.setText("0");
    }

    private void initEvent() {







        searchInput = findViewById(R.id.searchInput);
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    // 失去焦点后，隐藏键盘
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
            }
        });
        searchInput.addTextChangedListener(new SearchTextWatcher(this));

        // Acts only on Enter release, so key-down does not start a second search. A keyword that
        // is blank after trimming shows a toast instead. Returning false leaves the key unconsumed
        // for the text field's own handling.
        searchInput.setOnKeyListener((v, keyCode, event) -> {


            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘

                String keywordStr = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(keywordStr)) {
                    Toast.makeText(getApplicationContext(), "输入框为空，请输入", Toast.LENGTH_SHORT).show();
                } else {
                    // A new search restarts at page 1 with what 3, so the reply clears earlier
                    // results.
                    page = 1;
                    keyword = keywordStr;
                    loadPage(1, keyword, 3);
                }


            }
            return false;
        });
        LinearLayout downloadTasksBtn = findViewById(R.id.downloadTasksBtn);
        // Opens the task screen with request 111. On return, onActivityResult calls refreshResults
        // to pick up state changes made there.
        downloadTasksBtn.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(this, DownloadTasksActivity.class);
            startActivityForResult(intent, 111);
        });
    }

    private void initRes() {
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerView);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Pulling down does not fetch again. It only redraws the current rows and stops the
        // spinner at once.
        refreshLayout.setOnRefreshListener(() -> {
            recyclerView.e();
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
        });











        // An existing adapter is reused, and stable ids are set before setAdapter attaches it.
        if (adapter == null) {
            adapter = new SearchResultAdapter(this);
        }
        adapter.setHasStableIds(true);
        recyclerView.j(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        adapter.itemCallback = new SearchAdapterListener(this);

        // Scrolling to the end is handled by SearchLoadMoreListener, which receives this activity.
        recyclerView.m = new SearchLoadMoreListener(this);
        recyclerView.b(true);
        recyclerView.i();

        recyclerView.d(2131034196, 2131099785);


    }

    /**
     * Overwrites the shared DownloadManager's listener and handler, replacing the task screen's,
     * so download events arrive here. The badge is looked up before subscribing because the
     * callback writes to it.
     */
    private void init() {
        DownloadManager down = DownloadManager.instance;
        down.listener = new DownloadTasksListener(handler);
        down.handler = handler;
        taskCountBadge = findViewById(R.id.taskCountBadge);
        DownloadManager.TaskListCallback callback = list -> {
            int taskCount = list.size();
            if (taskCount > 0) {
                taskCountBadge.setVisibility(View.VISIBLE);
                taskCountBadge.setText(String.valueOf(taskCount));
            } else {
                taskCountBadge.setVisibility(View.GONE);
            }
        };
        down.taskList.observe(source -> down.loadTasks(callback, source));

        backButton.setOnClickListener(v -> finish());

    }

    /**
     * An empty keyword returns without touching page or keyword. Otherwise it stores both, builds
     * the search URL from them, and queues a fetch whose reply comes to handler tagged with what:
     * 3 for a new search, 2 for a further page.
     */
    public final void loadPage(int page, String keyword, int what) {
        if (keyword.equals("")) {
            return;
        }
        this.page = page;
        this.keyword = keyword;
        JsonFetchThread jsonFetchThread = new JsonFetchThread(handler);
        jsonFetchThread.what = what;
        jsonFetchThread.url = ApiUrlBuilder.buildSearchUrl(keyword, this.page);
        // 共享线程池懒加载
        if (ExecutorHolder.executor == null) {
            synchronized (ExecutorHolder.class) {
                if (ExecutorHolder.executor == null) {
                    ExecutorHolder.executor = Executors.newScheduledThreadPool(64, ExecutorHolder::newThread);
                }
            }
        }
        ExecutorHolder.executor.execute(jsonFetchThread);
    }

    /**
     * Static with a weak reference so that queued fetch replies do not keep a closed activity
     * alive. Replies that arrive after the activity is gone are ignored.
     */
    public static class SearchHandler extends Handler {
        public WeakReference<GameSearchActivity> activityRef;
        
        public SearchHandler(GameSearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        
        @Override
        public void handleMessage(Message message) {
            GameSearchActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            
            switch (message.what) {
                // Shows the json extra verbatim as a toast.
                case 0:
                    String picUrl = message.getData().getString("json");
                    Toast.makeText(activity, picUrl, Toast.LENGTH_SHORT).show();
                    break;
                // Sent through DownloadTasksListener when download state changes, so rows are
                // re-synced with the manager.
                case 1:
                    activity.refreshResults();
                    break;
                // Load-more reply. An empty or null body counts as a network failure: page is
                // stepped back so the next load-more requests the same page again, and the spinner
                // is stopped.
                case 2:
                    String json2 = message.getData().getString("json");
                    if (TextUtils.isEmpty(json2)) {
                        Toast.makeText(activity, "网络错误", Toast.LENGTH_LONG).show();
                        activity.page--;
                        activity.refreshLayout.setRefreshing(false);
                        activity.adapter.notifyDataSetChanged();
                    } else {
                        handleLoadMoreResult(activity, json2);
                    }
                    break;
                // New-search reply. On failure page is not stepped back, since loadPage already
                // set it to 1.
                case 3:
                    String json3 = message.getData().getString("json");
                    if (TextUtils.isEmpty(json3)) {
                        Toast.makeText(activity, "网络错误", Toast.LENGTH_LONG).show();
                        activity.refreshLayout.setRefreshing(false);
                        activity.adapter.notifyDataSetChanged();
                    } else {
                        handleSearchResult(activity, json3);
                    }
                    break;
            }
            super.handleMessage(message);
        }
    }
    
    /**
     * Clears both lists before parsing. A reply with status false, or one that is malformed,
     * therefore ends with zero results: refreshResults finds empty results and empty items and
     * replaces the adapter rows with nothing. A missing required key throws partway through,
     * keeping the items parsed before it, and refreshResults still runs.
     */
    public static void handleSearchResult(GameSearchActivity activity, String json3) {
        if (!json3.isEmpty()) {
            activity.results.clear();
            activity.displayList.clear();
            try {
                JSONObject jsonObject = new JSONObject(json3);
                boolean status = jsonObject.getBoolean("status");
                // Rows are read only when status is true and data holds a list. Otherwise the
                // cleared lists stay empty.
                if (status == true && jsonObject.has("data")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    if (jsonObject1 != null && jsonObject1.has("list")) {
                        JSONArray jsonArray = jsonObject1.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            downloaddata downloaddata = new downloaddata();

                            downloaddata.name = jsonObject2.getString("title");
                            downloaddata.img = jsonObject2.getString("cover");
                            downloaddata.filetype = "格式：apk";
                            downloaddata.downurl = jsonObject2.getString("free");
                            // optString yields an empty string when gamesize is absent, leaving
                            // just the prefix. The other keys use get methods, so a missing one
                            // ends the loop.
                            downloaddata.filesize = "大小：" + jsonObject2.optString("gamesize");
                            downloaddata.gameid = jsonObject2.getInt("id") + "";
                            downloaddata.tags = "";
                            downloaddata.type = jsonObject2.getString("type");
                            downloaddata.android_version = "";
                            activity.results.add(downloaddata);
                            activity.displayList.add(downloaddata);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            activity.refreshResults();
        }
    }
    
    /**
     * Works like handleSearchResult, but only displayList is cleared, so results keeps growing
     * across pages. An empty list steps page back and returns without calling refreshResults, so
     * nothing new is pushed to the adapter.
     */
    public static void handleLoadMoreResult(GameSearchActivity activity, String json2) {
        if (!json2.isEmpty()) {
            activity.displayList.clear();
            try {
                JSONObject jsonObject = new JSONObject(json2);
                boolean status = jsonObject.getBoolean("status");
                if (status == true && jsonObject.has("data")) {
                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                    if (jsonObject1 != null && jsonObject1.has("list")) {
                        JSONArray jsonArray = jsonObject1.getJSONArray("list");
                        if (jsonArray.length() == 0) {
                            activity.page--;
                            return;
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            downloaddata downloaddata = new downloaddata();

                            downloaddata.name = jsonObject2.getString("title");
                            downloaddata.img = jsonObject2.getString("cover");
                            downloaddata.filetype = "格式：apk";
                            downloaddata.downurl = jsonObject2.getString("free");
                            downloaddata.filesize = "大小：" + jsonObject2.optString("gamesize");
                            downloaddata.gameid = jsonObject2.getInt("id") + "";
                            downloaddata.tags = "";
                            downloaddata.type = jsonObject2.getString("type");
                            downloaddata.android_version = "";
                            activity.results.add(downloaddata);
                            activity.displayList.add(downloaddata);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            activity.refreshResults();
        }
    }





    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike the task screen, super runs before this screen's handling.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111:
                refreshResults();
                break;
            // Only on API 26 and above: if installing packages is now allowed, every pending
            // install is retried, otherwise a toast explains the missing permission.
            case 20000:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (getPackageManager().canRequestPackageInstalls()) {
                        DownloadManager.instance.getPendingInstalls().forEach(this::installPendingApk);
                    } else {
                        Toast.makeText(this, "安装失败，缺少安装未知来源应用权限", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Re-syncs row states and takes the shared manager's handler and listener back for
            // this screen.
            case 30000: {
                refreshResults();
                DownloadManager down = DownloadManager.instance;
                down.listener = new DownloadTasksListener(handler);
                down.handler = handler;
                break;
            }
            // Any other request code only re-reads the task count for the badge.
            default: {
                taskCountBadge = findViewById(R.id.taskCountBadge);
                DownloadManager down = DownloadManager.instance;
                DownloadManager.TaskListCallback callback = list -> {
                    int taskCount = list.size();
                    if (taskCount > 0) {
                        taskCountBadge.setVisibility(View.VISIBLE);
                        taskCountBadge.setText(String.valueOf(taskCount));
                    } else {
                        taskCountBadge.setVisibility(View.GONE);
                    }
                };
                down.taskList.observe(source -> down.loadTasks(callback, source));
                break;
            }
        }
    }









}
