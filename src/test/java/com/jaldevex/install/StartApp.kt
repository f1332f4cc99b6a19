package com.jaldevex.install

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): runs the app from its launcher against the stub server, prints
 * the text on the main screen and saves a screenshot to target/start.png. Not part of the tests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val main = AppDriver.launch()
        AppDriver.settle(8000)
        println("---- screen ----")
        AppDriver.screenText(main).forEach { println(it) }
        AppDriver.screenshot(main, File("target/start.png"))
        println("---- screenshot: target/start.png ----")
    }
}
