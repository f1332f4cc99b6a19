/*
 * Exercises the download manager end to end: deep links and file opens that reach the installer,
 * the task screen's rows and actions, and the four-part ranged download with its break-point
 * files. DownloadKit seeds state before the app starts (storage permission, free space, stored
 * tasks and installed packages) and reads the task screen back as row texts. RangeServer serves
 * bytes from a local port and records each Range; its holdBack makes parts stall after a set
 * number of bytes, so a pause can land mid-download. Each test grants storage first and closes any
 * server afterwards.
 */
package com.jaldevex.install

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.base.db.DBDatabase
import app.download.DownloadListener
import app.download.DownloadManager
import app.download.DownloadStartCoroutine
import app.download.DownloadTask2
import app.net.api.HttpClient
import com.jaldevex.install.data.downloaddata
import com.jaldevex.install.ui.MainActivity
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.user.PrivacyPolicyActivity
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.suixininstall.tool.R
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/** Steps the download and install tests share. */
internal object DownloadKit {
    const val STUB_APK = "https://api.installer.example/files/apk/"
    val app get() = RuntimeEnvironment.getApplication()
    /**
     * Downloads land in this folder under the app's external files directory, and breakPoints and
     * the file checks read from here.
     */
    val downloadDir get() = File(app.getExternalFilesDir(null), "download")

    /** The next app start as the tests need it: storage granted. */
    fun setUp() {
        // Grants storage, which the app asks for at start; the deep-link test denies it again to
        // see the request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** Free space on the storage the download checks; ShadowStatFs counts 4096-byte blocks. */
    fun freeSpace(blocks: Int = 100000) =
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks)

    /**
     * Builds a stored task record; gameid reuses the name, and filepath is set only when a file is
     * given, so other tasks have no downloaded file.
     */
    fun task(name: String, url: String, downtype: Int, file: File? = null) = downloaddata().apply {
        this.name = name
        downurl = url
        filesize = "45.6MB"
        filetype = "类型：apk"
        gameid = name
        this.downtype = downtype
        if (file != null) filepath = file.absolutePath
    }

    /** The tasks a previous run left in the store, loaded as the next start loads them. */
    fun stored(vararg tasks: downloaddata) {
        // Saves each record to the database first, then init reloads the manager's task list from
        // it, as a fresh start would.
        tasks.forEach { DBDatabase.getInstance().saveTask(it) }
        DownloadManager.init()
    }

    /** A package the device has installed, optionally with a launcher activity. */
    fun installed(pkg: String, versionCode: Int, launcher: Boolean = false) {
        val pm = shadowOf(app.packageManager)
        // Registers the package with its versionCode so the app sees it as installed.
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            this.versionCode = versionCode
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
        // A MAIN/LAUNCHER filter lets the package resolve a launch intent, which the task screen's
        // open action needs.
        if (launcher) {
            val activity = ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(activity)
            pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    /**
     * Fetches the stub file through the app's own client, so the bytes match what a download would
     * receive.
     */
    fun serverBytes(url: String): ByteArray = HttpClient.getInstance().get2(url).use { it.body!!.bytes() }

    /** A stub APK saved where the download manager puts its files. */
    fun downloaded(name: String): File =
        File(downloadDir, name).apply { parentFile!!.mkdirs(); writeBytes(serverBytes(STUB_APK + name)) }

    fun openTaskScreen(main: MainActivity): DownloadTasksActivity {
        // The download icon on the home fragment opens the task screen.
        main.homeFragment!!.requireView().findViewById<View>(R.id.iv_download).performClick()
        return AppDriver.follow(main, DownloadTasksActivity::class.java)
    }

    /** Each shown row of the task screen as its texts: name, size, type, state, action. */
    fun rows(screen: DownloadTasksActivity): List<List<String>> {
        // Lets 600 ms of app time pass so adapter updates are laid out before the rows are read.
        AppDriver.settle(600)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.childCount).map { AppDriver.texts(list.getChildAt(it)) }
    }

    fun row(screen: DownloadTasksActivity, name: String) = rows(screen).first { it[0] == name }

    fun clickAction(screen: DownloadTasksActivity, name: String) {
        AppDriver.settle(600)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows are matched by their first text, the game name; first throws if no row matches.
        val view = (0 until list.childCount).map { list.getChildAt(it) }.first { AppDriver.texts(it)[0] == name }
        view.findViewById<TextView>(R.id.tv_action).performClick()
    }

    fun waitRow(screen: DownloadTasksActivity, name: String, cond: (List<String>) -> Boolean) =
        assertTrue(AppDriver.waitFor { cond(row(screen, name)) })

    /**
     * Reads the four break-point files name.bp0 to name.bp3; a missing file reads as an empty
     * string.
     */
    fun breakPoints(name: String) = (0..3).map { File(downloadDir, "$name.bp$it").let { f -> if (f.exists()) f.readText() else "" } }
}

/**
 * A file server on a free local port that records each Range it is asked for. While holdBack is
 * positive, a ranged answer sends that many bytes and then stalls until dropHeld cuts it off.
 */
internal class RangeServer(val bytes: ByteArray) {
    /**
     * Handler threads add to this list while the test thread reads it, hence the copy-on-write
     * list.
     */
    val ranges = CopyOnWriteArrayList<String>()
    /**
     * Volatile so that a value set by the test thread is seen by the handler threads.
     */
    @Volatile var holdBack = 0
    private val stop = CountDownLatch(1)
    /**
     * Port 0 lets the system pick a free port, which url reads back; the cached pool gives each
     * request its own thread, so one stalled part does not block the others.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        executor = Executors.newCachedThreadPool()
        createContext("/") { ex ->
            val range = ex.requestHeaders.getFirst("Range")
            // Requests without a Range get the whole file with status 200 and are not recorded.
            if (range == null) {
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
                return@createContext
            }
            ranges.add(range)
            // Parses an inclusive bytes=start-end range: for bytes=250-499 the answer declares 250
            // bytes.
            val (start, end) = range.removePrefix("bytes=").split("-").map { it.toInt() }
            ex.sendResponseHeaders(206, (end - start + 1).toLong())
            // Read once, so changing holdBack later does not affect a request already being
            // served.
            val held = holdBack
            if (held > 0) {
                // Sends only the first held bytes and flushes them, then waits up to 30 seconds
                // for dropHeld before closing short of the declared length.
                ex.responseBody.write(bytes, start, held)
                ex.responseBody.flush()
                stop.await(30, TimeUnit.SECONDS)
                ex.close()
            } else {
                ex.responseBody.use { it.write(bytes, start, end - start + 1) }
            }
        }
        start()
    }

    fun url(name: String) = "http://127.0.0.1:${server.address.port}/$name"

    /**
     * The latch opens once and stays open, so requests held after this call no longer wait before
     * closing.
     */
    fun dropHeld() = stop.countDown()

    fun close() {
        dropHeld()
        // Releases held requests first, then stops with zero delay.
        server.stop(0)
    }
}

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private var server: RangeServer? = null

    @Before
    fun setUp() = DownloadKit.setUp()

    @After
    fun stopServer() {
        // Closes any server a test started, so its port and threads do not outlive that test.
        server?.close()
    }

    @Test
    fun deepLinkStartsDownloadThroughSplashAndMainScreen() {
        // Storage is denied so the main screen must ask for it; the grant below then lets the
        // queued download start.
        shadowOf(DownloadKit.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        DownloadKit.freeSpace()
        val apk = DownloadKit.STUB_APK + "com.example.xinghai-142.apk"
        val link = Uri.Builder().scheme("jaldevexinstall").authority("open")
            .appendQueryParameter("title", "星海远征").appendQueryParameter("androiddown", apk)
            .appendQueryParameter("android_size", "45.6MB").appendQueryParameter("format", "apk")
            .appendQueryParameter("id", "1001").build()
        val entry = Robolectric.buildActivity(UriSchemeProcessActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup().get()
        // The LinkedME stand-in hands the link to MiddleActivity, which restarts the splash with its fields.
        val started = generateSequence { shadowOf(entry).nextStartedActivity }.toList()
        // Only the start addressed to MiddleActivity is followed, and any other start from the
        // entry screen is ignored.
        val middleIntent = started.first { it.component?.className == MiddleActivity::class.java.name }
        val middle = Robolectric.buildActivity(MiddleActivity::class.java, middleIntent).setup().get()
        // MiddleActivity finishes after passing the link on; follow then walks through the splash
        // to the main screen.
        assertTrue(middle.isFinishing)
        val load = AppDriver.follow(middle, LoadActivity::class.java)
        val main = AppDriver.follow(load, MainActivity::class.java)

        val request = shadowOf(main).lastRequestedPermission
        // 10000 is the request code the main screen uses for storage, and delivering a grant under
        // it resumes the link's download.
        assertEquals(10000, request.requestCode)
        shadowOf(DownloadKit.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        main.onRequestPermissionsResult(10000, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))

        val screen = AppDriver.follow(main, DownloadTasksActivity::class.java)
        // The task screen opens with a toast saying the download started, and the row must reach
        // its finished state with the install action.
        assertEquals("已开始下载", ShadowToast.getTextOfLatestToast())
        DownloadKit.waitRow(screen, "星海远征") { it == listOf("星海远征", "45.6MB", "apk", "下载完成", "安装") }
        // The package name is read from the downloaded APK.
        assertEquals("com.example.xinghai", DownloadManager.findTask(apk)!!.packagename)
    }

    @Test
    fun openingLocalPackageFileHandsItToTheInstaller() {
        // Install permission is denied at first, so opening the file makes the app ask for it.
        shadowOf(DownloadKit.app.packageManager).setCanRequestPackageInstalls(false)
        val file = File(Environment.getExternalStorageDirectory(), "Download/shared.apk")
        file.parentFile!!.mkdirs()
        file.writeBytes(DownloadKit.serverBytes(DownloadKit.STUB_APK + "com.example.jianying-301.apk"))
        val uri = Uri.parse("content://com.jaldevex.install.fileprovider/external_files/Download/shared.apk")
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
        val main = Robolectric.buildActivity(MainActivity::class.java, view).setup().get()

        val ask = shadowOf(main).nextStartedActivityForResult
        // 20000 is the code of the permission request; a RESULT_OK after granting leads to the
        // installer start under 10999.
        assertEquals(20000, ask.requestCode)
        shadowOf(DownloadKit.app.packageManager).setCanRequestPackageInstalls(true)
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null)
        val install = shadowOf(main).nextStartedActivityForResult
        assertEquals(10999, install.requestCode)
        assertEquals(Intent.ACTION_VIEW, install.intent.action)
        assertEquals("application/vnd.android.package-archive", install.intent.type)
        // The installer gets a FileProvider content URI for the file rather than a file path.
        assertEquals(FileProvider.getUriForFile(main, "com.jaldevex.install.fileprovider", file), install.intent.data)
    }

    @Test
    fun taskScreenListsStoredTasksAndEachRowActs() {
        DownloadKit.freeSpace()
        shadowOf(DownloadKit.app.packageManager).setCanRequestPackageInstalls(true)
        // The third task's package is installed with a launcher entry, so its row offers open.
        DownloadKit.installed("com.example.huanjing", 210, launcher = true)
        DownloadKit.stored(
            DownloadKit.task("星海远征", DownloadKit.STUB_APK + "com.example.xinghai-142.apk", 1),
            DownloadKit.task("剑影江湖", DownloadKit.STUB_APK + "com.example.jianying-301.apk", 3,
                DownloadKit.downloaded("com.example.jianying-301.apk")).apply { packagename = "com.example.jianying"; versioncode = 301 },
            DownloadKit.task("幻境物语", DownloadKit.STUB_APK + "com.example.huanjing-210.apk", 5).apply { packagename = "com.example.huanjing" },
        )
        val main = AppDriver.launch()
        val screen = DownloadKit.openTaskScreen(main)
        // The task that was downloading when the app stopped comes back paused.
        assertEquals(listOf(
            listOf("星海远征", "45.6MB", "类型：apk", "已暂停 0%", "继续"),
            listOf("剑影江湖", "45.6MB", "类型：apk", "下载完成", "安装"),
            listOf("幻境物语", "45.6MB", "类型：apk", "已安装", "打开"),
        ), DownloadKit.rows(screen))

        // Continuing the paused task downloads it through to the finished state.
        DownloadKit.clickAction(screen, "星海远征")
        DownloadKit.waitRow(screen, "星海远征") { it[3] == "下载完成" }

        DownloadKit.clickAction(screen, "剑影江湖")
        // The install action starts the installer for a result, and the row switches to its
        // installing state.
        assertEquals(10999, shadowOf(screen).nextStartedActivityForResult.requestCode)
        DownloadKit.waitRow(screen, "剑影江湖") { it[3] == "安装中" }

        DownloadKit.clickAction(screen, "幻境物语")
        // Open launches the installed package by its launcher activity.
        assertEquals("com.example.huanjing", shadowOf(screen).nextStartedActivity.component?.packageName)

        // The feedback and privacy entries each start one activity, and back then finishes the
        // screen.
        screen.findViewById<View>(R.id.feedback).performClick()
        assertEquals("https://m.gamehub.example/appabout.html", shadowOf(screen).nextStartedActivity.dataString)
        screen.findViewById<View>(R.id.privacy).performClick()
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        screen.findViewById<View>(R.id.back).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun pausedPartsResumeFromTheirBreakPointsIntoTheWholeFile() {
        DownloadKit.freeSpace()
        // 1003 seeded random bytes; 1003 is not a multiple of 4, so the last part has to take the
        // remainder.
        val bytes = Random(35).nextBytes(1003)
        val server = RangeServer(bytes).also { server = it }
        // Each part sends 100 bytes and then stalls, which keeps the download running until it is
        // paused.
        server.holdBack = 100
        DownloadKit.stored(DownloadKit.task("断点游戏", server.url("game.apk"), 2))
        val screen = DownloadKit.openTaskScreen(AppDriver.launch())

        DownloadKit.clickAction(screen, "断点游戏")
        // Four parts, the last taking the remainder; each has stored its first 100 bytes.
        val held = listOf("100,150", "350,150", "600,150", "850,153")
        // Each break point reads offset,bytes left: part 0 covers 0-249, so after 100 bytes it
        // holds 100,150; the last part covers 750-1002, 253 bytes, so it holds 850,153.
        assertTrue(AppDriver.waitFor { DownloadKit.breakPoints("game.apk") == held })
        assertEquals(setOf("bytes=0-249", "bytes=250-499", "bytes=500-749", "bytes=750-1002"), server.ranges.toSet())
        DownloadKit.waitRow(screen, "断点游戏") { it[3].startsWith("下载中 ") && it[4] == "暂停" }

        // Pausing while the parts stall turns the action back to continue.
        DownloadKit.clickAction(screen, "断点游戏")
        DownloadKit.waitRow(screen, "断点游戏") { it[4] == "继续" }
        // The paused parts' connections then break: that is no download error.
        server.dropHeld()
        AppDriver.settle(1000)
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        // The break points still hold their paused values after the held connections drop.
        assertEquals(held, DownloadKit.breakPoints("game.apk"))

        // Clearing the ranges and holdBack lets the resume be checked on its own: each part asks
        // from its break point to its end, as 100-249 for part 0.
        server.ranges.clear()
        server.holdBack = 0
        DownloadKit.clickAction(screen, "断点游戏")
        DownloadKit.waitRow(screen, "断点游戏") { it[3] == "下载完成" }
        assertEquals(setOf("bytes=100-249", "bytes=350-499", "bytes=600-749", "bytes=850-1002"), server.ranges.toSet())
        // The joined file equals the source bytes, and it alone remains in the folder, with the
        // break-point files gone.
        assertTrue(bytes.contentEquals(File(DownloadKit.downloadDir, "game.apk").readBytes()))
        assertEquals(listOf("game.apk"), DownloadKit.downloadDir.list()!!.toList())
    }

    @Test
    fun partsStartedBeforeTheStartJobIsStoredStillStopWithIt() {
        DownloadKit.freeSpace()
        // holdBack keeps the parts stalled after 10 bytes, so their jobs are still running when
        // the run is cancelled.
        val server = RangeServer(Random(13).nextBytes(400)).also { server = it }
        server.holdBack = 10
        // A bare task with a no-op listener and its own IO scope, outside the download manager.
        val task = DownloadTask2(server.url("race.apk"), DownloadKit.downloadDir, object : DownloadListener {
            override fun onStart(name: String) {}
            override fun onPause(name: String) {}
            override fun onProgress(name: String, current: Long, length: Long) {}
            override fun onError(name: String, e: Exception) {}
            override fun onFinish(name: String, file: String) {}
        }, CoroutineScope(Dispatchers.IO))
        // The start coroutine runs before start() has stored its job, as when its launch wins that race.
        val run = CoroutineScope(Dispatchers.IO).launch { DownloadStartCoroutine(task).also { it.scope = this }() }
        // Waits until every part job exists; cancelling the run alone must then cancel each of
        // them.
        assertTrue(AppDriver.waitFor { task.jobs.all { it != null } })
        run.cancel()
        assertTrue(task.jobs.all { it!!.isCancelled })
    }

    @Test
    fun staleBreakPointsWithoutTheTempFileStartOver() {
        DownloadKit.freeSpace()
        val bytes = Random(7).nextBytes(400)
        val server = RangeServer(bytes).also { server = it }
        DownloadKit.downloadDir.mkdirs()
        (0..3).forEach { File(DownloadKit.downloadDir, "old.apk.bp$it").writeText("${it * 100 + 60},40") }
        DownloadKit.stored(DownloadKit.task("旧任务", server.url("old.apk"), 2))
        AppDriver.launch()

        DownloadManager.resumeTask(server.url("old.apk"))
        assertTrue(AppDriver.waitFor { DownloadManager.findTask(server.url("old.apk"))!!.downtype == 3 })
        // The download starts over: all four 100-byte parts are requested from their beginnings.
        assertEquals(setOf("bytes=0-99", "bytes=100-199", "bytes=200-299", "bytes=300-399"), server.ranges.toSet())
        assertTrue(bytes.contentEquals(File(DownloadKit.downloadDir, "old.apk").readBytes()))
    }

    @Test
    fun fileShorterThanFourBytesComesWholeInTheLastPart() {
        DownloadKit.freeSpace()
        // 3 bytes split four ways gives 3 / 4 = 0 bytes per part, so the first three parts are
        // empty and only the last asks for bytes=0-2.
        val server = RangeServer(byteArrayOf(1, 2, 3)).also { server = it }
        AppDriver.launch()
        // addTask with downtype 0 queues the download and starts it, and the test expects null
        // back.
        assertEquals(null, DownloadManager.addTask(null, DownloadKit.task("小文件", server.url("tiny.bin"), 0)))
        assertTrue(AppDriver.waitFor { DownloadManager.findTask(server.url("tiny.bin"))!!.downtype == 3 })
        assertEquals(listOf("bytes=0-2"), server.ranges)
        assertTrue(byteArrayOf(1, 2, 3).contentEquals(File(DownloadKit.downloadDir, "tiny.bin").readBytes()))
    }

    @Test
    fun downloadIsRefusedWithoutSpaceOrWithoutAKnownLength() {
        // Zero free blocks, so the 5000-byte file fails the space check before any range is
        // requested.
        DownloadKit.freeSpace(0)
        val server = RangeServer(ByteArray(5000)).also { server = it }
        DownloadKit.stored(
            DownloadKit.task("大游戏", server.url("big.apk"), 2),
            DownloadKit.task("失联游戏", "https://nohost.example/files/apk/lost.apk", 2),
        )
        val screen = DownloadKit.openTaskScreen(AppDriver.launch())

        DownloadKit.clickAction(screen, "大游戏")
        assertTrue(AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "大游戏：设备内存不足" })
        DownloadKit.waitRow(screen, "大游戏") { it[4] == "继续" }
        assertTrue(server.ranges.isEmpty())

        // Space is restored, so the second task fails only on the length request to an unreachable
        // host.
        DownloadKit.freeSpace()
        DownloadKit.clickAction(screen, "失联游戏")
        assertTrue(AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "失联游戏：获取文件长度失败" })
        DownloadKit.waitRow(screen, "失联游戏") { it[4] == "继续" }
        // A failed length request leaves no file behind.
        assertFalse(File(DownloadKit.downloadDir, "lost.apk").exists())
    }
}
