/*
 * Hands Firebase messages straight to the messaging service and reads the results from the
 * notification manager's shadow and from the RxBus. Follows a notification's intent through each
 * activity it leads to, up to the product page. Runs the ANR watch service while the main looper
 * is left unrun. Downloads a file, uploaded to the test server first, through
 * DownloadIntentService, collecting its results with a MyResultReceiver. setUp and tearDown both
 * clear AppConfig.fcmConfig, because the first test reads the push id the app stores there.
 */
package com.bravovel.freshstore

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.data.CutPushEvent
import com.bravovel.freshstore.lib.base.DownloadIntentService
import com.bravovel.freshstore.lib.base.MyResultReceiver
import com.bravovel.freshstore.service.ANRService
import com.bravovel.freshstore.service.MsgService
import com.google.firebase.messaging.RemoteMessage
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.CommodityDetailFragment
import unnamed.RxBus
import unnamed.UploadApi
import java.io.File

/** Push messages and the background services: a message's notification and the page its tap opens; the ANR watch; a download. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private lateinit var server: ShopServer
    private var listener: MyResultReceiver.ResultListener? = null

    @Before
    fun setUp() {
        server = AppHost.startServer()
        AppHost.logIn()
        AppHost.holdPosition(true)
        // Cleared first, so the msgId checked later can only come from the tap in this test.
        AppConfig.fcmConfig = null
    }

    @After
    fun tearDown() {
        AppHost.finishAll()
        server.stop()
        AppHost.holdPosition(false)
        AppConfig.fcmConfig = null
    }

    @Test
    fun aPushMessageShowsItsNotificationAndItsTapOpensTheProductItNames() {
        // the system hands the message to the app's messaging service
        val service = Robolectric.buildService(MsgService::class.java).create().get()
        // A jumpType of 14 with a productId leads to that product's page; the pushId is what the
        // app records once the notification is tapped.
        service.onMessageReceived(message("Apel Fuji baru tiba", "Renyah dan segar", "jumpType" to "14", "productId" to "203", "pushId" to "p9"))
        // a second message before any tap stands beside it and keeps its own page
        service.onMessageReceived(message("Bayam segar", "Panen pagi ini", "jumpType" to "14", "productId" to "101", "pushId" to "p10"))

        assertEquals(2, notifications().size)
        // The notification is found by its title, not its place in the list, so the order the
        // manager lists them in does not matter.
        val notification = notifications().single { it.extras.getString(Notification.EXTRA_TITLE) == "Apel Fuji baru tiba" }
        assertEquals("Apel Fuji baru tiba", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Renyah dan segar", notification.extras.getString(Notification.EXTRA_TEXT))

        // the tap sends the notification's intent: the app starts, then opens the product's details
        AppHost.start<Activity>(shadowOf(notification.contentIntent).savedIntent)
        AppHost.start<Activity>(AppHost.nextStarted(10_000) ?: error("the splash opened no activity"))
        val next = AppHost.nextStarted(5_000) ?: error("the main screen opened no page")
        val page = AppHost.start<FragmentWrapperActivity>(next)
        // Both the fragment and the shown name are waited for, since the name appears only once
        // product 203's details have loaded.
        assertTrue(AppHost.waitFor(5_000) { page.findFragment(CommodityDetailFragment::class.java) != null && page.findViewById<TextView>(R.id.goodsNameTv)?.text?.toString() == "Apel Fuji" })
        // p9 and not p10 shows that the tapped notification kept its own message and not the later
        // one's.
        assertEquals("p9", AppConfig.fcmConfig?.msgId)
    }

    /** Breaks if a message for uninstall tracking, a cut-price message (showType 2) or one without a title or a text gives a notification, or the cut-price one stops reaching the bus. */
    @Test
    fun onlyAMessageWithATitleAndATextGivesANotification() {
        val events = mutableListOf<Any>()
        // Subscribed before the messages so that the cut-price event is caught, and disposed
        // afterwards so it does not outlast the test.
        val watch = RxBus.instance.ofType(CutPushEvent::class.java).subscribe { events += it }
        val service = Robolectric.buildService(MsgService::class.java).create().get()

        // Each message misses one condition in turn: the uninstall-tracking flag, showType 2, an
        // empty text, and an empty title.
        service.onMessageReceived(message("Diskon", "Hari ini", "af-uinstall-tracking" to "1"))
        service.onMessageReceived(message("Diskon", "Hari ini", "showType" to "2"))
        service.onMessageReceived(message("Diskon", "", "jumpType" to "14", "productId" to "203"))
        service.onMessageReceived(message("", "Hari ini", "jumpType" to "14", "productId" to "203"))
        watch.dispose()

        assertEquals(0, notifications().size)
        // Only the showType 2 message reaches the bus, as a single CutPushEvent.
        assertEquals(1, events.size)
    }

    /** Breaks if a main thread that runs nothing for five seconds stops getting the hint, once. */
    @Test
    fun theAnrWatchHintsWhenTheMainThreadRunsNothingForFiveSeconds() {
        val service = Robolectric.buildService(ANRService::class.java).create().get()
        // the main looper is not run: the watch's tick waits, and after five seconds the watch stops
        val end = System.currentTimeMillis() + 20_000
        // The loop sleeps on the test thread, so the main looper is never idled and the tick the
        // watch posted stays unrun.
        while (service.running && System.currentTimeMillis() < end) Thread.sleep(50)
        assertFalse(service.running)
        // Idling the looper now runs what the watch posted, including its toast.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sailors_shop_common_anr_hint), ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
    }

    /** Breaks if a download stops reaching its file whole with its progress in steps up to 100, or a missing file stops being an error that writes nothing. */
    @Test
    fun aDownloadWritesTheWholeFileAndReportsItsProgress() {
        // 300,000 bytes cycling through 0 to 250, so a dropped, repeated or shifted chunk changes
        // the content.
        val bytes = ByteArray(300_000) { (it % 251).toByte() }
        val part = MultipartBody.Part.createFormData("file", "update.apk", RequestBody.create(MediaType.parse("application/octet-stream"), bytes))
        // The file is first uploaded to the test server; the reply's baseUrl and resource give the
        // URL to download from.
        val kept = ApiClient.getInstance().create(UploadApi::class.java).uploadFile(part).blockingFirst().dataInfo
        val target = File(RuntimeEnvironment.getApplication().cacheDir, "update.apk")

        val results = mutableListOf<Pair<Int, Bundle?>>()
        // the receiver holds its listener weakly: the test keeps it
        listener = MyResultReceiver.ResultListener { code, data -> results += code to data }
        val receiver = MyResultReceiver(Handler(Looper.getMainLooper()), listener)
        val service = Robolectric.buildService(DownloadIntentService::class.java).create().get()
        // onHandleIntent runs on the test thread, so the download is over when it returns; only
        // the receiver's results wait for the main looper.
        service.onHandleIntent(download(kept.baseUrl + "/" + kept.resource, target, receiver))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(bytes.contentEquals(target.readBytes()))
        // No file with a .tmp suffix is left beside the target.
        assertFalse(File(target.path + ".tmp").exists())
        val progress = results.filter { it.first == DownloadIntentService.STATUS_PROGRESS }.map { it.second!!.getInt("progress") }
        // The list equals its sorted distinct copy only if the steps strictly rise: 10, 20, 100
        // passes, while 10, 10 or 20, 10 fails.
        assertEquals(progress.distinct().sorted(), progress)
        assertEquals(100, progress.last())
        // The last result must be success, carrying the target's path.
        assertEquals(DownloadIntentService.STATUS_SUCCESS to target.path, results.last().let { it.first to it.second!!.getString("filePath") })

        results.clear()
        val missing = File(target.parentFile, "missing.apk")
        // none.apk is not on the server, so the download must report a single error and create no
        // file.
        service.onHandleIntent(download(kept.baseUrl + "/none.apk", missing, receiver))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(DownloadIntentService.STATUS_ERROR), results.map { it.first })
        assertFalse(missing.exists())
    }

    /**
     * Builds the service's intent, carrying the URL, the target file's path and the receiver as
     * extras.
     */
    private fun download(url: String, file: File, receiver: MyResultReceiver) =
        Intent(RuntimeEnvironment.getApplication(), DownloadIntentService::class.java)
            .putExtra(DownloadIntentService.EXTRA_URL, url)
            .putExtra(DownloadIntentService.EXTRA_FILE_PATH, file.path)
            .putExtra(DownloadIntentService.EXTRA_RECEIVER, receiver)

    /** A message as Firebase delivers it: its notification's title and text, and its data. */
    private fun message(title: String, text: String, vararg data: Pair<String, String>) = RemoteMessage(Bundle().apply {
        // gcm.n.e set to 1 marks the bundle as carrying a notification, so the message's
        // notification gives the title and body set here.
        putString("gcm.n.e", "1")
        putString("gcm.n.title", title)
        putString("gcm.n.body", text)
        // The data pairs go in as plain keys, which RemoteMessage exposes as its data map.
        data.forEach { (key, value) -> putString(key, value) }
    })

    /**
     * Every notification posted through the app's notification manager, as its shadow records
     * them.
     */
    private fun notifications(): List<Notification> =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
}
