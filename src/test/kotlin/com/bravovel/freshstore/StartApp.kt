/*
 * Runs as one Robolectric test with native graphics, so the saved PNG holds rendered pixels. The
 * server is stopped in finally even if the launch or the capture throws.
 */
package com.bravovel.freshstore

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): starts the app from its launcher intent against the server
 * stand-in, lets the splash run its course, prints what the screen shows and saves it as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = AppHost.startServer()
        try {
            val main = AppHost.launchToMain()
            // The condition is never true, so this just waits out the full second before reading
            // the screen.
            AppHost.waitFor(1_000) { false }
            println(AppHost.screen(main))
            AppHost.shot(main, File("target/screen.png"))
            println("screen saved to target/screen.png")
        } finally {
            server.stop()
        }
    }
}
