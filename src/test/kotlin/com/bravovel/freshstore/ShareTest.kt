/*
 * Checks three share paths, each driven by calling the web bridge methods a page would call. Pages
 * opens a page, calls a bridge method and reads the next Intent the app started, and AppHost
 * starts and finishes activities against a fresh test server for each test. Share pictures are
 * real PNGs written to the cache directory, so their size can be checked after the app copies them
 * into the share images folder. Each share is checked through the Intent handed to the system and,
 * for the invite page, through the JavaScript answer sent back to the page.
 */
package com.bravovel.freshstore

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.ui.h5webview.DUIBAH5Activity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer
import unnamed.H5Fragment
import unnamed.ShareConfig
import unnamed.ShareDialog2
import wendu.dsbridge.DWebView
import java.io.File

/** Share and invite: the invite page's share hands the system a share Intent; a page's share picture is saved and shared to the picked app; the mall page's WhatsApp calls. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppHost.startServer()
        AppHost.logIn()
    }

    @After
    fun tearDown() {
        AppHost.finishAll()
        server.stop()
    }

    /** Breaks if the invite page's share no longer offers its targets, hands the system the link's text, or answers the page which one was picked. */
    @Test
    fun theInvitePagesShareHandsTheSystemTheLinkAndAnswersThePage() {
        val (_, web) = Pages.openMineRowPage()
        // "cbShare" names the page callback that receives the answer. The picture fields are left
        // empty, so only text is shared.
        Pages.callFromPage(web, "onShare_async", JSONObject().put("title", "Ajak Teman").put("desc", "Dapat kupon Rp10.000")
            .put("url", "https://shop.example/h5/22?inviter=").put("img", "").put("codeImg", ""), "cbShare")
        assertTrue(AppHost.waitFor(5_000) { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_weChat).performClick()

        val chooser = Pages.nextPage()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        // The text joins title, description and link with newlines, and the app adds a suffix
        // after "inviter=".
        assertEquals("Ajak Teman\nDapat kupon Rp10.000\nhttps://shop.example/h5/22?inviter=81234567890", share.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(AppHost.waitFor(5_000) { shadowOf(web).lastEvaluatedJavascript?.startsWith("cbShare(") == true })
        // answerOf extracts the JSON argument from the evaluated JavaScript. Type 0 identifies the
        // target tapped above.
        assertEquals(0, JSONObject(Pages.answerOf(shadowOf(web).lastEvaluatedJavascript)).getInt("type"))
    }

    /** Breaks if a page's share picture is no longer saved for the share, or the picked app no longer gets it with the text. */
    @Test
    fun aPagesSharePictureIsSavedAndSharedToThePickedApp() {
        val (page, web) = Pages.openMineRowPage()
        val h5 = page.findFragment(H5Fragment::class.java)!!
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "promo.png")
        // A 120 by 80 red PNG, so the saved copy can be told apart by its size.
        Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).apply { Canvas(this).drawColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, picture.outputStream())
        // toSaveShareData stores the share text and picture on the page, which makes the share
        // icon appear.
        Pages.callFromPage(web, "toSaveShareData", JSONObject().put("shareContent", "Promo buah segar").put("shareImageUrl", picture.path))
        val shareIcon = h5.requireView().findViewById<View>(R.id.iv_share)
        assertTrue(AppHost.waitFor(5_000) { shareIcon.isShown })
        shareIcon.performClick()

        // ShareDialog2 is found by its tag in the activity's fragment manager, not the H5
        // fragment's.
        val dialog = { h5.requireActivity().supportFragmentManager.findFragmentByTag("ShareDialog2") as ShareDialog2? }
        assertTrue(AppHost.waitFor(10_000) { dialog()?.view != null })
        val targets = dialog()!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        AppHost.waitFor(2_000) { targets.findViewHolderForAdapterPosition(0) != null }
        // The first target yields an Intent with WhatsApp's package.
        targets.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val share = Pages.nextPage()
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("com.whatsapp", share.`package`)
        assertEquals("Promo buah segar", share.getStringExtra(Intent.EXTRA_TEXT))
        // the picture went to the share images' folder, whence the picked app reads it
        val saved = File(ShareConfig.instance.getDirectoryPath(ShareConfig.DirectoryType.images), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment!!)
        assertTrue(saved.exists())
        val decoded = BitmapFactory.decodeFile(saved.path)
        assertEquals(120, decoded.width)
        assertEquals(80, decoded.height)
    }

    /** Breaks if the mall page's WhatsApp calls stop sharing the page's picture with its text, or stop opening the chat with the number. */
    @Test
    fun theMallPagesWhatsAppCallsShareThePictureAndOpenTheChat() {
        val main = AppHost.launchToMain()
        // The mall activity takes its page address from the "url" extra.
        val mall = AppHost.start<DUIBAH5Activity>(Intent(main, DUIBAH5Activity::class.java).putExtra("url", "https://mall.shop.example/autologin?uid=u1&credits=1250"))
        val web = mall.findViewById<DWebView>(R.id.mWebView)
        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "voucher.png")
        Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).apply { Canvas(this).drawColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.PNG, 100, picture.outputStream())

        Pages.callFromPage(web, "shareWhatsapp", JSONObject().put("shareContent", "Tukar poin").put("shareImageUrl", picture.path))
        val dialog = { mall.supportFragmentManager.findFragmentByTag("ShareDialog2") as ShareDialog2? }
        assertTrue(AppHost.waitFor(10_000) { dialog()?.view != null })
        val targets = dialog()!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        AppHost.waitFor(2_000) { targets.findViewHolderForAdapterPosition(0) != null }
        targets.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val share = Pages.nextPage()
        assertEquals("com.whatsapp", share.`package`)
        assertEquals("Tukar poin", share.getStringExtra(Intent.EXTRA_TEXT))
        val saved = File(ShareConfig.instance.getDirectoryPath(ShareConfig.DirectoryType.images), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment!!)
        // A width of 90 separates this picture from the 120-wide one in the test above.
        assertEquals(90, BitmapFactory.decodeFile(saved.path).width)

        Pages.callFromPage(web, "chatInWhatsApp", JSONObject().put("chatPhone", "+62 812-0000-0100").put("chatTxt", "Halo"))
        // The phone number is reduced to its digits and the text becomes a query parameter of the
        // chat link.
        assertEquals("https://wa.me/6281200000100?text=Halo", Pages.nextPage().dataString)
    }
}
