/*
 * Drives installing a downloaded APK task under Robolectric: each test stores a finished task
 * through DownloadKit, opens the task screen, clicks the row action, and checks which activity is
 * started for a result and how the row texts change. Results are fed back with receiveResult so
 * that the screen's own result handling runs. The tests expect request code 20000 for the
 * unknown-sources settings page and 10999 for the installer. The OBB test instead downloads from a
 * RangeServer and checks how the finished file rewrites the APK task's obbPaths.
 */
package com.jaldevex.install

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import app.download.DownloadManager
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class InstallTest {
    /**
     * Names both the task URL (appended to DownloadKit.STUB_APK) and the downloaded file, so the
     * two stay in step.
     */
    private val apkName = "com.example.jianying-301.apk"
    private val apkUrl = DownloadKit.STUB_APK + apkName
    private var server: RangeServer? = null

    @Before
    fun setUp() = DownloadKit.setUp()

    @After
    fun stopServer() {
        server?.close()
    }

    /**
     * The file holds its own name as text, so a copy can be checked by reading it back.
     */
    private fun obb(name: String) = File(DownloadKit.downloadDir, name).apply { parentFile!!.mkdirs(); writeText(name) }

    /**
     * obbPaths is set only when paths are passed; otherwise the task keeps its default.
     */
    private fun storedApkTask(vararg obbPaths: String) = DownloadKit.stored(
        DownloadKit.task("剑影江湖", apkUrl, 3, DownloadKit.downloaded(apkName)).apply {
            packagename = "com.example.jianying"
            versioncode = 301
            if (obbPaths.isNotEmpty()) this.obbPaths = arrayOf(*obbPaths)
        })

    @Test
    fun installAsksForUnknownSourcesThenCopiesObbAndTakesTheResult() {
        val main = obb("main.301.com.example.jianying.obb").absolutePath
        val patch = obb("patch.302.com.example.jianying.obb").absolutePath
        storedApkTask(main, patch)
        val screen = DownloadKit.openTaskScreen(AppDriver.launch())
        val pm = shadowOf(DownloadKit.app.packageManager)
        // With install permission denied, the first click must go to the settings page, not the
        // installer.
        pm.setCanRequestPackageInstalls(false)

        DownloadKit.clickAction(screen, "剑影江湖")
        val ask = shadowOf(screen).nextStartedActivityForResult
        assertEquals(20000, ask.requestCode)
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.action)
        assertEquals(Uri.parse("package:com.jaldevex.install"), ask.intent.data)
        DownloadKit.waitRow(screen, "剑影江湖") { it[3] == "安装中" }

        pm.setCanRequestPackageInstalls(true)
        // Granting permission and returning RESULT_OK lets the screen go on to the installer, and
        // by then the OBB files must already be copied into the package's Android/obb directory.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null)
        val install = shadowOf(screen).nextStartedActivityForResult
        assertEquals(10999, install.requestCode)
        assertEquals("application/vnd.android.package-archive", install.intent.type)
        assertTrue(install.intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val obbDir = File(Environment.getExternalStorageDirectory(), "Android/obb/com.example.jianying")
        assertEquals(setOf("main.301.com.example.jianying.obb", "patch.302.com.example.jianying.obb"), obbDir.list()!!.toSet())
        assertEquals("main.301.com.example.jianying.obb", File(obbDir, "main.301.com.example.jianying.obb").readText())
        assertTrue(DownloadManager.getPendingInstalls().isEmpty())

        // The installer reports success and the file to remove.
        val apk = File(DownloadKit.downloadDir, apkName)
        // 999 is neither RESULT_OK nor RESULT_CANCELED, so the state shown afterwards must come
        // from the KEY_RESULT and KEY_DELETE_PATH extras.
        shadowOf(screen).receiveResult(install.intent, 999,
            Intent().putExtra("KEY_RESULT", true).putExtra("KEY_DELETE_PATH", apk.absolutePath))
        DownloadKit.waitRow(screen, "剑影江湖") { it[3] == "已安装" && it[4] == "打开" }
        assertFalse(apk.exists())
        // Calling init before the lookup checks that the task reads back with downtype 5 after the
        // install.
        DownloadManager.init()
        assertEquals(5, DownloadManager.findTask(apkUrl)!!.downtype)
    }

    @Test
    fun installIsSkippedWhenTheSameOrNewerVersionIsInstalled() {
        shadowOf(DownloadKit.app.packageManager).setCanRequestPackageInstalls(true)
        storedApkTask()
        // Installed version 301 equals the task's versioncode, so the click only toasts and starts
        // nothing.
        DownloadKit.installed("com.example.jianying", 301)
        val screen = DownloadKit.openTaskScreen(AppDriver.launch())

        DownloadKit.clickAction(screen, "剑影江湖")
        assertEquals("已是最新版本，无需安装", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen).nextStartedActivity)
        DownloadKit.waitRow(screen, "剑影江湖") { it[3] == "下载完成" }

        DownloadKit.installed("com.example.jianying", 300)
        DownloadKit.clickAction(screen, "剑影江湖")
        val install = shadowOf(screen).nextStartedActivityForResult
        assertEquals(10999, install.requestCode)
        // The installer closes without a result: the state follows what is installed.
        DownloadKit.installed("com.example.jianying", 301)
        shadowOf(screen).receiveResult(install.intent, Activity.RESULT_CANCELED, null)
        DownloadKit.waitRow(screen, "剑影江湖") { it[3] == "已安装" }
    }

    @Test
    fun downloadedObbReplacesTheOlderObbOfTheSameKind() {
        DownloadKit.freeSpace()
        // The server is also kept in the field so that stopServer closes it after the test.
        val server = RangeServer("new main obb".toByteArray()).also { server = it }
        val oldMain = obb("main.300.com.example.jianying.obb").absolutePath
        val patch = obb("patch.300.com.example.jianying.obb").absolutePath
        storedApkTask(oldMain, patch)
        AppDriver.launch()

        val obbUrl = server.url("main.301.com.example.jianying.obb")
        DownloadManager.addTask(null, DownloadKit.task("剑影江湖", obbUrl, 0))
        assertTrue(AppDriver.waitFor { DownloadManager.findTask(obbUrl)!!.downtype == 3 })
        val newMain = File(DownloadKit.downloadDir, "main.301.com.example.jianying.obb").absolutePath
        // The new main OBB takes the old main's place at index 0 and the patch is kept, so only an
        // OBB of the same kind is replaced.
        assertArrayEquals(arrayOf(newMain, patch), DownloadManager.findTask(apkUrl)!!.obbPaths)
        // An OBB that is not newer than the one kept is added beside it.
        val task = DownloadManager.findTask(apkUrl)!!.addObbPath(oldMain)
        assertArrayEquals(arrayOf(newMain, patch, oldMain), task.obbPaths)
    }
}
