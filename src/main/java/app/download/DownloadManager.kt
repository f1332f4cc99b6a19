package app.download

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import app.base.db.DBDatabase
import app.base.install.InstallHelper
import app.util.ExecutorHolder
import com.jaldevex.install.MyApplication
import com.jaldevex.install.data.downloaddata
import helper.common.apk.ApkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.io.File

/**
 * The app's one download manager. Tasks are keyed by their download URL and kept in DBDatabase, so
 * the list survives a restart. downtype: 1 downloading, 2 paused, 3 downloaded, 4 installing,
 * 5 installed. Events reach the screens on the main thread through the listener slots below.
 */
object DownloadManager {
    @JvmField
    val instance: DownloadManager = this

    fun interface TaskListCallback {
        fun onTaskList(tasks: @JvmSuppressWildcards List<downloaddata>)
    }

    /** Hands the current task list to an observer on the main thread. */
    class TaskList {
        fun observe(observer: TaskListCallback) {
            val tasks = ArrayList(ensureLoaded())
            main.post { observer.onTaskList(tasks) }
        }
    }

    @JvmField
    val taskList = TaskList()

    /** Home pages, the detail install button, the task or search screen, and one spare slot. */
    var downloadListener: DownloadListener2? = null
    var progressListener: DownloadListener2? = null
    @JvmField
    var listener: DownloadListener2? = null
    var extraListener: DownloadListener2? = null

    /** Told whenever a task is added. */
    var taskCallback: TaskListCallback? = null

    /** The task screen's handler: what 0 carries an error text under "json". */
    @JvmField
    var handler: Handler? = null

    var cachedTasks: MutableList<downloaddata>? = null
        private set

    private val main = ExecutorHolder.handler
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val running = HashMap<String, DownloadTask2>()
    private val pending = LinkedHashMap<String, Array<String?>>()

    /**
     * Starts as a new process does, with nothing running or waiting to install, from the stored
     * tasks; one that was downloading when the app stopped comes back paused.
     */
    @JvmStatic
    fun init() {
        running.values.forEach { it.pause() }
        running.clear()
        pending.clear()
        cachedTasks = null
        ensureLoaded()
    }

    @Synchronized
    private fun ensureLoaded(): MutableList<downloaddata> {
        cachedTasks?.let { return it }
        val tasks = DBDatabase.getInstance().queryTasks().toMutableList()
        for (task in tasks) {
            if (task.downtype == 1) {
                task.downtype = 2
                DBDatabase.getInstance().saveTask(task)
            }
        }
        cachedTasks = tasks
        return tasks
    }

    fun loadTasks(callback: TaskListCallback, tasks: List<downloaddata>) {
        callback.onTaskList(tasks)
    }

    fun getTasks(callback: TaskListCallback) = taskList.observe(callback)

    fun findTask(url: String?): downloaddata? = ensureLoaded().firstOrNull { it.downurl == url }

    fun saveTask(task: downloaddata) {
        DBDatabase.getInstance().saveTask(task)
    }

    /**
     * Adds the task and starts it; a known URL resumes its task instead. Returns a message for the
     * user, or null when the download has started.
     */
    fun addTask(context: Any?, data: downloaddata): String? {
        val url = data.downurl
        if (url.isNullOrEmpty()) return "下载地址无效"
        val known = findTask(url)
        if (known != null) {
            return when (known.downtype) {
                1 -> "已在下载列表中"
                2 -> { resumeTask(url); null }
                else -> "已下载完成"
            }
        }
        data.downtype = 1
        data.fdownprogress = 0f
        data.lsize = 0f
        ensureLoaded().add(data)
        saveTask(data)
        taskCallback?.onTaskList(ArrayList(ensureLoaded()))
        start(data)
        return null
    }

    fun pauseTask(url: String) {
        val task = findTask(url) ?: return
        running.remove(url)?.pause()
        task.downtype = 2
        saveTask(task)
        dispatch { it.onPause(url) }
    }

    fun resumeTask(url: String) {
        val task = findTask(url) ?: return
        task.downtype = 1
        saveTask(task)
        start(task)
    }

    private fun start(task: downloaddata) {
        val url = task.downurl
        val context = MyApplication.appContext
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "download")
        val download = DownloadTask2(url, dir, Events(task), scope)
        running[url] = download
        dispatch { it.onStart(url) }
        download.start()
    }

    /** The last segment of a URL path, decoded: ".../files/a%20b.apk" gives "a b.apk". */
    fun getFileName(urlPath: String): String = Uri.decode(urlPath.substringBefore('?').substringAfterLast('/'))

    fun installTask(activity: Activity, task: downloaddata) {
        task.downtype = 4
        saveTask(task)
        InstallHelper.installFile(activity, File(task.filepath), task.obbPaths)
    }

    /** An APK waiting for the unknown-sources permission, with its OBB files. */
    fun addPendingInstall(path: String, obbPaths: Array<String?>?) {
        pending[path] = obbPaths ?: arrayOf()
    }

    fun getPendingInstalls(): Map<String, Array<String?>> = LinkedHashMap(pending)

    fun installApk(activity: Activity, path: String, obbPaths: Array<String?>?) {
        pending.remove(path)
        InstallHelper.installFile(activity, File(path), obbPaths)
    }

    /**
     * A package file opened from outside the app is installed. The path is absolute, or, from this
     * app's own file provider, relative to the external storage root.
     */
    fun openFile(activity: Activity, path: String) {
        val file = File(path).takeIf { it.isFile } ?: File(Environment.getExternalStorageDirectory(), path)
        installApk(activity, file.absolutePath, null)
    }

    private fun dispatch(event: (DownloadListener2) -> Unit) {
        listOfNotNull(downloadListener, progressListener, listener, extraListener).forEach(event)
    }

    /** Turns one task's engine events into task state and screen events, on the main thread. */
    private class Events(val task: downloaddata) : DownloadListener {
        override fun onStart(name: String) {
        }

        override fun onPause(name: String) {
        }

        override fun onProgress(name: String, current: Long, length: Long) {
            main.post {
                // A part read while the task was being paused reports late: the task stays paused.
                if (task.downtype != 1) return@post
                task.lsize = current.toFloat()
                task.fdownprogress = if (length > 0) current.toFloat() / length else 0f
                dispatch { it.onProgress(name, current, task.fdownprogress) }
            }
        }

        override fun onError(name: String, e: Exception) {
            main.post {
                running.remove(name)
                task.downtype = 2
                saveTask(task)
                handler?.sendMessage(Message.obtain(handler, 0).apply {
                    data = Bundle().apply { putString("json", "${task.name}：${e.message ?: "下载失败"}") }
                })
                dispatch { it.onError(name, e.message) }
            }
        }

        override fun onFinish(name: String, file: String) {
            // Reading the package is file work: it is done here, off the main thread.
            val info = ApkUtils.getArchiveInfo(MyApplication.appContext, file)
            main.post {
                running.remove(name)
                task.filepath = file
                task.downtype = 3
                task.fdownprogress = 1f
                info?.let {
                    task.packagename = it.packageName
                    task.versioncode = it.versionCode
                    task.version = it.versionName
                }
                saveTask(task)
                // An OBB file belongs to the package task of the same game.
                if (file.endsWith(".obb")) {
                    ensureLoaded().firstOrNull { it !== task && it.gameid == task.gameid && it.filepath?.endsWith(".apk") == true }?.let {
                        saveTask(it.addObbPath(file))
                    }
                }
                dispatch { it.onComplete(name, file) }
            }
        }
    }
}
