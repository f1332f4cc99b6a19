package app.update

import android.app.Activity
import android.content.Intent
import app.api.getGson
import app.download.DownloadManager
import app.net.api.HttpClient
import app.util.ExecutorHolder
import com.google.gson.reflect.TypeToken
import com.jaldevex.install.MyApplication
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.downloaddata
import com.jaldevex.install.ui.install.DownloadTasksActivity

/** The newest version of this app that the server offers. */
data class VersionInfo(val version: String, val versionCode: Int, val url: String, val size: String?, val content: String?)

/**
 * Asks the server for the newest version of this app as soon as it is created, and tells the
 * listener on the main thread whether it is newer than the installed one. A failed check reports
 * nothing. startUpdate downloads the new package through the download manager.
 */
class UpdateChecker(private val listener: UpdateCheckListener) {
    interface UpdateCheckListener {
        fun onVersionChecked(checker: UpdateChecker, info: VersionInfo, hasUpdate: Boolean)
    }

    private var info: VersionInfo? = null

    init {
        val context = MyApplication.appContext
        Thread {
            val result = try {
                HttpClient.getInstance().get2("https://api.installer.example/installer/appversion?package=${context.packageName}")
                    .body?.string()?.let {
                        getGson().fromJson<BoolApiResult<VersionInfo>>(it, object : TypeToken<BoolApiResult<VersionInfo>>() {}.type)
                    }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val newest = result?.data
            if (result != null && result.status && newest != null) {
                val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionCode
                ExecutorHolder.handler.post {
                    info = newest
                    listener.onVersionChecked(this, newest, newest.versionCode > installed)
                }
            }
        }.start()
    }

    fun startUpdate(activity: Activity) {
        val newest = info ?: return
        val data = downloaddata().apply {
            name = activity.applicationInfo.loadLabel(activity.packageManager).toString() + " " + newest.version
            downurl = newest.url
            filesize = newest.size
            version = newest.version
            versioncode = newest.versionCode
            packagename = activity.packageName
            filetype = "类型：apk"
        }
        DownloadManager.addTask(null, data)
        activity.startActivity(Intent(activity, DownloadTasksActivity::class.java))
    }
}
