package com.bravovel.freshstore

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import shopserver.ShopServer
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.HomeCache
import java.io.File

/**
 * Runs the app as a device would, under Robolectric: the shop server's stand-in on loopback, the
 * launcher intent, then each activity the app starts, in turn.
 */
object AppHost {

    /**
     * Starts the server stand-in and points the app's setting AppConfig.baseUrl at it; what the app
     * keeps across launches is cleared first (clearKept), so each test starts as a fresh install.
     */
    fun startServer(): ShopServer {
        clearKept()
        val server = ShopServer.start()
        AppConfig.baseUrl = server.baseUrl()
        ApiClient.instance = null
        return server
    }

    /**
     * Empties the home layout's and category tree's cache (HomeCache), which the app keeps on disk
     * and in its one instance across launches: a cache with no room left drops every entry.
     */
    fun clearKept() {
        val cache = HomeCache.getInstance().diskCache
        val room = cache.maxSize
        cache.maxSize = 0
        cache.flush()
        cache.maxSize = room
    }

    /** Logs the stand-in's seed user in: its token in the app's "share_date" preferences. */
    fun logIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("share_date", 0).edit().putString("token", "test-token").commit()
    }

    /** A position the app already holds (the location client keeps it): next to shop 1001's pick point p1001a; false clears it. */
    fun holdPosition(held: Boolean) {
        AppConfig.longitudeText = if (held) "106.8354" else ""
        AppConfig.latitudeText = if (held) "-6.1936" else ""
        AppConfig.longitude = if (held) 106.8354 else 0.0
        AppConfig.latitude = if (held) -6.1936 else 0.0
    }

    fun launcherIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    }

    private val started = mutableListOf<ActivityController<out Activity>>()

    fun <T : Activity> start(intent: Intent): T {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        val controller = Robolectric.buildActivity(type, intent).setup()
        started += controller
        return controller.get()
    }

    /** Destroys the activities a test started, so their timers end with the test. */
    fun finishAll() {
        started.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        started.clear()
    }

    /** Back on activity after a page it started has closed: it pauses and resumes, as on a device. */
    fun returnTo(activity: Activity) {
        started.first { it.get() === activity }.pause().resume()
    }

    /** The system recreates activity, as after a configuration change: its new instance, with its pages restored. */
    fun recreate(activity: Activity): Activity = started.first { it.get() === activity }.recreate().get()

    /** Idles the main looper, in real time, until done() holds or timeoutMillis pass. */
    fun waitFor(timeoutMillis: Long, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }

    /** The next activity the app asks to start within timeoutMillis, or null. */
    fun nextStarted(timeoutMillis: Long): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var next: Intent? = null
        waitFor(timeoutMillis) { next = app.nextStartedActivity; next != null }
        return next
    }

    /** The activities started within timeoutMillis, once count have started, in start order. */
    fun started(count: Int, timeoutMillis: Long): List<Intent> {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val intents = mutableListOf<Intent>()
        waitFor(timeoutMillis) {
            generateSequence { app.nextStartedActivity }.forEach { intents.add(0, it) }
            intents.size >= count
        }
        return intents
    }

    /** From the launcher intent to the first activity the splash opens. */
    fun launchToMain(): Activity {
        start<Activity>(launcherIntent())
        return start(nextStarted(10_000) ?: error("the splash opened no activity"))
    }

    /** What the screen shows: the resumed activity, its shown fragments and its visible texts. */
    fun screen(activity: Activity): String {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        val fragments = mutableListOf<String>()
        fun visit(list: List<Fragment>) = list.filter { it.isVisible }.forEach {
            fragments += it.javaClass.simpleName
            visitChildren(it, fragments)
        }
        if (activity is FragmentActivity) visit(activity.supportFragmentManager.fragments)
        return "activity: ${activity.javaClass.simpleName}\nfragments: $fragments\ntexts: $texts"
    }

    private fun visitChildren(fragment: Fragment, into: MutableList<String>) {
        fragment.childFragmentManager.fragments.filter { it.isVisible }.forEach {
            into += it.javaClass.simpleName
            visitChildren(it, into)
        }
    }

    /** Draws the activity's window into a PNG file. */
    fun shot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val width = 720
        val height = 1280
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, width, height)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
