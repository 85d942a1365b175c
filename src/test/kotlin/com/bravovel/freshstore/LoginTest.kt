/*
 * Tests login by phone and verification code against a ShopServer: reaching login from the cart,
 * which channel the code goes by, and refusing a wrong code. askForCode takes the login page
 * through the number, the confirm dialog and the code page. sentCode reads the code the server
 * stored for that number, so a test can type it in without a real message. Logging in sets
 * AppConfig.userId ("u1" for the seed user), so tearDown clears it and each test starts without
 * one.
 */
package com.bravovel.freshstore

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.bravovel.freshstore.login.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import shopserver.ShopServer
import unnamed.AppConfig
import unnamed.CommonDialog
import unnamed.LoginChecker
import unnamed.LoginFragment
import unnamed.SeparatedEditText
import unnamed.VerificationCodeFragment

/** Login by phone and verification code, and its rules. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppHost.startServer()
    }

    @After
    fun tearDown() {
        AppHost.finishAll()
        server.stop()
        AppConfig.userId = ""
    }

    /** The code the stand-in sent to the number, as its message would carry it. */
    private fun sentCode(phone: String): String = synchronized(server) {
        // Reads login.codes[phone].code from the server's state while holding its lock, since the
        // server wrote it on another thread; it throws if no code was sent to the number.
        server.state().getAsJsonObject("login").getAsJsonObject("codes").getAsJsonObject(phone).get("code").asString
    }

    /** Types the number on the login page, confirms it in the dialog and waits for the code page. */
    private fun askForCode(login: LoginActivity, phone: String): VerificationCodeFragment {
        login.findViewById<EditText>(R.id.phoneEt).setText(phone)
        // The login button opens a CommonDialog; the item at position 1 in its list is the one
        // clicked to confirm.
        login.findViewById<View>(R.id.loginButton).performClick()
        val page = login.findFragment(LoginFragment::class.java)
        // The wait's result is not asserted; if the dialog never shows, the cast or the !! below
        // fails instead.
        AppHost.waitFor(5_000) { (page.childFragmentManager.findFragmentByTag("CommonDialog") as CommonDialog?)?.view?.findViewById<RecyclerView>(R.id.baseDialogList)?.findViewHolderForAdapterPosition(1) != null }
        val buttons = (page.childFragmentManager.findFragmentByTag("CommonDialog") as CommonDialog).requireView().findViewById<RecyclerView>(R.id.baseDialogList)
        buttons.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Returns the code page only once it is resumed, so its views are ready.
        AppHost.waitFor(5_000) { login.findFragment(VerificationCodeFragment::class.java)?.isResumed == true }
        return login.findFragment(VerificationCodeFragment::class.java)
    }

    /** Breaks if a cart visit without a login opens no login page, or the number, the sent code or its check fail to leave the token the app sends and the cart reloaded. */
    @Test
    fun aUserWhoIsNotLoggedInLogsInWithTheCodeSentToTheNumberAndGoesBack() {
        val main = AppHost.launchToMain() as MainActivity
        // openCartTab opens the cart; with nobody logged in, its header data is empty.
        val cart = CartTest.openCartTab(main)
        assertTrue(cart.cartAdapterHeader?.data.isNullOrEmpty())
        // Skips MainActivity starts; the first other start is expected to be the login page.
        val next = generateSequence { AppHost.nextStarted(5_000) }.first { it.component?.className != MainActivity::class.java.name }
        val login = AppHost.start<LoginActivity>(next)

        val code = askForCode(login, "81234567890").requireView()
        // The number is typed without a country code and shown with it: "81234567890" becomes
        // "+6281234567890".
        assertEquals("The code was sent to +6281234567890 by WhatsApp", code.findViewById<TextView>(R.id.sendPhoneTv).text.toString())
        code.findViewById<SeparatedEditText>(R.id.mSeparatedEditText).setText(sentCode("81234567890"))
        code.findViewById<View>(R.id.verifyTv).performClick()

        AppHost.waitFor(5_000) { login.isFinishing }
        assertTrue(login.isFinishing)
        val seedUser = synchronized(server) { server.state().getAsJsonArray("users")[0].asJsonObject }
        // The login gives the seed user a new token on the server, replacing "test-token", and the
        // app then holds that same token.
        assertNotEquals("test-token", seedUser.get("token").asString)
        assertEquals(seedUser.get("token").asString, LoginChecker.getToken())
        assertEquals("u1", AppConfig.userId)
        // Back on the cart, which the login reloads with the user's lines.
        AppHost.waitFor(5_000) { !cart.cartAdapterHeader?.data.isNullOrEmpty() }
        // After the login, the cart reloads with the seed user's lines in the order m1, PR1, PR2,
        // m6.
        assertEquals(listOf("m1", "PR1", "PR2", "m6"), cart.cartAdapterHeader!!.data.map { it.value.mixId })
    }

    /** Breaks if the login no longer asks the stand-in's login config how codes go, or the code stops going by its first channel with the others offered. */
    @Test
    fun theCodeGoesByTheFirstChannelOfTheLoginConfig() {
        // the stand-in's config offers SMS first
        server.edit { state ->
            val channels = state.getAsJsonObject("login").getAsJsonArray("channels")
            // Moves the SMS channel, type "1", to the front of the server's list and keeps the
            // other channels in their order.
            val sms = channels.single { it.asJsonObject["type"].asString == "1" }
            channels.remove(sms)
            state.getAsJsonObject("login").add("channels", JsonArray().apply { add(sms); addAll(channels) })
        }
        val login = AppHost.start<LoginActivity>(Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java))
        val page = askForCode(login, "81277778888").requireView()
        // The page must have read the login config from the server before sending the code.
        assertTrue(server.requests().contains("GET auth/login/config"))
        assertEquals("The code was sent to +6281277778888 by SMS", page.findViewById<TextView>(R.id.sendPhoneTv).text.toString())
        // The code record's type shows the server was asked for SMS.
        assertEquals(1, synchronized(server) { server.state().getAsJsonObject("login").getAsJsonObject("codes").getAsJsonObject("81277778888")["type"].asInt })
        // The other channels are offered as alternatives on the code page.
        assertTrue(page.findViewById<TextView>(R.id.loginType1).text.contains("WhatsApp"))
        assertTrue(page.findViewById<TextView>(R.id.loginType2).text.contains("Telepon"))
    }

    /** Breaks if a wrong code logs in, or it isn't shown as refused with the input cleared for another try. */
    @Test
    fun aWrongCodeIsRefusedAndTheRightOneStillLogsIn() {
        val login = AppHost.start<LoginActivity>(Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java))
        val page = askForCode(login, "81299990000").requireView()
        val input = page.findViewById<SeparatedEditText>(R.id.mSeparatedEditText)
        val right = sentCode("81299990000")
        // Keeps the first five characters and replaces the last digit with the next one mod 10
        // (for example 9 becomes 0), so the code differs only in its last digit.
        input.setText(right.substring(0, 5) + ((right.last() - '0' + 1) % 10))
        page.findViewById<View>(R.id.verifyTv).performClick()
        val toast = page.findViewById<TextView>(R.id.toastTv)
        AppHost.waitFor(5_000) { toast.text.contains("salah") }
        assertEquals("”Kode verifikasi salah“", toast.text.toString())
        // A refused code clears the input, and no login is saved.
        assertEquals("", input.text.toString())
        assertFalse(LoginChecker.isLoggedIn())

        input.setText(right)
        page.findViewById<View>(R.id.verifyTv).performClick()
        AppHost.waitFor(5_000) { LoginChecker.isLoggedIn() }
        // A number without an account gets a new one.
        val user = synchronized(server) { server.state().getAsJsonArray("users").map { it.asJsonObject }.single { it.get("phone").asString == "81299990000" } }
        assertEquals(user.get("token").asString, LoginChecker.getToken())
    }
}
