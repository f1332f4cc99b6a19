package com.jaldevex.install

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import app.user.action.UserSession
import com.jaldevex.install.ui.MainActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/** Test helper: drives the app from its launcher and waits for its real background work. */
object AppDriver {
    /** Runs the main looper, 50 ms of app time per step, until cond holds or the real time is up. */
    fun waitFor(timeoutMs: Long = 15000, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (cond()) return true
            Thread.sleep(20)
        }
        return cond()
    }

    fun settle(ms: Long = 1500) {
        waitFor(ms) { false }
    }

    /**
     * The launcher activity hands over to the main screen once the splash ad reports no ad. Tests
     * share one JVM, so what a previous test left in static state is dropped first, as a new
     * process would: the session, and the file provider's folders (each test has its own).
     */
    fun launch(extras: Intent? = null): MainActivity {
        UserSession.loginInfo = UserSession.EMPTY_LOGIN
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        extras?.extras?.let { intent.putExtras(it) }
        val load = Robolectric.buildActivity(LoadActivity::class.java, intent).setup().get()
        return follow(load, MainActivity::class.java)
    }

    /** Builds the activity the given one started last, checking its class. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T = followController(from, cls).get()

    /** As follow, keeping the activity's controller. */
    fun <T : Activity> followController(from: Activity, cls: Class<T>): ActivityController<T> {
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next.component?.className)
        return Robolectric.buildActivity(cls, next).setup()
    }

    /** The text of every shown TextView under the view, in layout order. */
    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        if (view is TextView) return listOf(view.text.toString()).filter { it.isNotBlank() }
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return emptyList()
    }

    fun screenText(activity: Activity) = texts(activity.window.decorView)

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
