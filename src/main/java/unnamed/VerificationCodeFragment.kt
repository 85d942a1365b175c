/*
 * Drives the one-time-code login screen: it asks the server to send a code to the stored phone
 * number, runs a 60-second resend countdown, and submits the typed code to log in. initView wires
 * the buttons, reads the channel settings into stalledSec, polling and pollingTillSec, then starts
 * the countdown. Each countdown tick may reveal the other send-type buttons or poll the server for
 * confirmation. When the countdown ends or a request fails, resetVerifyUi re-enables resending. A
 * successful login saves the user, broadcasts a LOGIN intent on RxBus, and finishes the host
 * activity, sometimes after first submitting a stored invite code.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import com.appsflyer.AppsFlyerLib
import com.blankj.utilcode.util.KeyboardUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.LoginConfigChannel
import com.bravovel.freshstore.bean.LoginUserInfo
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.user_fragment_verification_code.*
import org.json.JSONObject
import com.blankj.utilcode.util.DeviceUtils as DeviceChecker
import io.reactivex.Observable as ApiCall
import io.reactivex.Observer as HttpObserver
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers as IoScheduler
import unnamed.JsonUtils as JsonParser
import unnamed.LoginApi as LoginService

class VerificationCodeFragment : BaseFragment() {
    private var countdownDisposable: Disposable? = null
    private var channelConfig: LoginConfigChannel? = null
    private var message: String? = null
    /**
     * Set just before a resend so the next countdown start keeps the other-type buttons visible
     * instead of hiding them; onSubscribe clears it again.
     */
    private var resendRequested = false
    /**
     * Gates the send-type buttons: false while a countdown runs, true after resetVerifyUi or
     * showOtherTypeLayout.
     */
    private var canResend = false
    /**
     * Countdown tick up to which the server is polled for confirmation; 0 disables polling, and a
     * confirmed check sets it back to 0.
     */
    private var pollingTillSec = 0
    private var polling = false
    /**
     * These two flags are only ever set to true, so a send-type button that has been used is
     * skipped by enableLoginTypeButtons and stays disabled.
     */
    private var loginType1Clicked = false
    private var loginType2Clicked = false
    private var startTime: Long = 0
    private var toastDisposable: Disposable? = null
    /**
     * "1" is SMS, "2" is Telepon, and any other value is shown as WhatsApp (see sendTypeName);
     * create2 takes it from the channel and falls back to "3".
     */
    private var sendType = "3"
    /**
     * Tick at which the other send types are offered; it stays 20 unless the channel supplies a
     * non-zero value.
     */
    private var stalledSec = 20

    /**
     * Sends the invite code to the server and closes the host activity whether the call succeeds
     * or fails. On success the code is stored as utm_content_used, so submitLogin won't send the
     * same code again.
     */
    private fun submitInviteCode(code: String) {
        val params: MutableMap<String, String> = ArrayMap()
        params["inviteCode"] = code
        compositeDisposable.subscribeSafely(
            ApiClient.getInstance().create(LoginService::class.java).associateActivity(params),
            success = {
                EventTracker.getInstance().put("utm_content_used", code)
                _mActivity.finish()
            },
            error = {
                _mActivity.finish()
            }
        )
        // Closes the activity after 2000 ms even if the request has not returned; the isDestroyed
        // check stops a second finish when a callback already closed it.
        ConditionUtils.postDelayedWithHandle(2000L) { if (!_mActivity.isDestroyed) _mActivity.finish() }
    }

    /**
     * Stops the running countdown so a new one can take over, or so none keeps ticking once the
     * view is gone.
     */
    private fun cancelTimer() {
        val disposable = countdownDisposable
        if (disposable != null && !disposable.isDisposed()) countdownDisposable?.dispose()
    }

    /**
     * Called after a successful login and on result 500001, so a saved campaign or invitation code
     * is not reused later.
     */
    private fun clearCachedPrefs() {
        EventTracker.getInstance().remove("utm_content")
        EventTracker.getInstance().remove("key_invitation_code")
    }

    private val sendTypeName: String
        get() = if (sendType == "1") "SMS" else if (sendType == "2") "Telepon" else "WhatsApp"

    /**
     * Restarts the countdown before the request, so the resend button is locked at once. If the
     * server rejects the request or the network fails, the countdown is stopped and resetVerifyUi
     * unlocks resending right away.
     */
    private fun requestVerifyCode() {
        startCountdown()
        val params: MutableMap<String, String> = ArrayMap()
        params["phoneNumber"] = LoginChecker.getPhone()
        params["type"] = sendType
        val properties = JSONObject()
        properties.put("service_type", "登录")
        properties.put("isSimulator", DeviceChecker.isEmulator().toString())
        SensorsDataAPI.sharedInstance().track("getCode", properties)
        val api = ApiClient.getInstance().create(LoginService::class.java)
        compositeDisposable.subscribeSafely(
            api.verifyCode(params),
            success = {
                if (it.returnCode == 200000) {
                    showToast(it.message)
                } else if (it.returnCode == 406000) {
                    ErrorDialog(_mActivity, it.message).show()
                    cancelTimer()
                    resetVerifyUi()
                } else {
                    showToast(it.message, R.color.color_FF553B)
                    cancelTimer()
                    resetVerifyUi()
                }
            },
            error = {
                showToast(getString(R.string.message_network_error), R.color.color_FF553B)
                cancelTimer()
                resetVerifyUi()
            }
        )
    }

    /**
     * Copies channel settings into the countdown fields. A stalledSec that parses to 0 keeps the
     * default of 20, and pollingTillSec is read only when polling is on, so it stays 0 otherwise.
     */
    private fun loadChannelConfig() {
        channelConfig?.let {
            polling = it.polling
            val stalled = NumberUtils.parseIntSafe(it.stalledSec)
            if (stalled != 0) stalledSec = stalled
            if (it.polling) pollingTillSec = NumberUtils.parseIntSafe(it.pollingTillSec)
        }
    }

    /**
     * Labels the two alternative buttons with the two send types that are not current. For
     * example, sendType "2" (Telepon) gives WhatsApp and SMS. selectSendType later reads these
     * label texts back.
     */
    private fun updateLoginTypeLabels() {
        when (sendType) {
            "1" -> {
                loginType1?.text =
                    String.format(getString(R.string.login_send_phone_type), "WhatsApp")
                loginType2?.text =
                    String.format(getString(R.string.login_send_phone_type), "Telepon")
            }
            "2" -> {
                loginType1?.text =
                    String.format(getString(R.string.login_send_phone_type), "WhatsApp")
                loginType2?.text =
                    String.format(getString(R.string.login_send_phone_type), "SMS")
            }
            "3" -> {
                loginType1?.text =
                    String.format(getString(R.string.login_send_phone_type), "SMS")
                loginType2?.text =
                    String.format(getString(R.string.login_send_phone_type), "Telepon")
            }
        }
    }

    /**
     * str is the rid header value returned by VerificationCodeDialog; an empty string sends no
     * header.
     */
    private fun submitLogin(str: String = "") {
        val phone = LoginChecker.getPhone()
        val phoneEmpty = android.text.TextUtils.isEmpty(phone)
        if (phoneEmpty) {
            showToast(getString(R.string.login_phone_no_empty), R.color.color_FF553B)
            return
        }
        val smsCode = mSeparatedEditText?.text.toString().trim()
        if (android.text.TextUtils.isEmpty(smsCode)) {
            showToast(getString(R.string.login_code_no_empty), R.color.color_FF553B)
            return
        } else {
            // Codes shorter than 6 characters are rejected locally without a server call.
            if (smsCode.length < 6) {
                showToast(getString(R.string.login_code_error), R.color.color_FF553B)
                return
            }
        }
        val params: MutableMap<String, String> = ArrayMap()
        params["phoneNumber"] = phone
        params["verifyCode"] = smsCode
        params["inviteCode"] = LoginChecker.getInviteCode()
        val headers: MutableMap<String, String> = ArrayMap()
        if (str.length > 0) {
            headers["rid"] = str
        }
        // Unlike the other requests, this one reads the raw body and parses it into LoginUserInfo
        // itself, and then branches on returnCode.
        ApiClient.getInstance().create(LoginService::class.java)
            .logIn(params, headers)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainScheduler.mainThread())
            .subscribe({
                val loginBeanStr = it.string()
                val loginUserInfo = JsonParser.fromJson(loginBeanStr, LoginUserInfo::class.java)
                showToast(loginUserInfo.message)
                try {
                    if (mSeparatedEditText != null) {
                        KeyboardUtils.hideSoftInput(mSeparatedEditText)
                    }
                    val prop = JSONObject()
                    prop.put("otp_code", smsCode)
                    prop.put("phone_number", phone)
                    prop.put("otp_result", loginUserInfo.returnCode)
                    SensorsDataAPI.sharedInstance().track("loginInputCodeEndPageView", prop)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                when (loginUserInfo.returnCode) {
                    200000 -> {
                        // Logs the analytics identity in with the user id before the LOGIN intent
                        // is posted, so later events are attributed to that user.
                        SensorsDataAPI.sharedInstance().login(loginUserInfo.dataInfo.userId)
                        LoginChecker.saveLoginInfo(loginUserInfo.dataInfo)
                        val intent = Intent()
                        intent.putExtra("TAGNAME", "LOGIN")
                        intent.putExtra("typeName", "LoginFragment")
                        RxBus.instance.post(intent)
                        val savedUtmContent = EventTracker.getInstance().getString("utm_content")
                        val usedUtmContent = EventTracker.getInstance().getString("utm_content_used")
                        // A campaign code is submitted only once: if it was already marked as
                        // used, the activity closes after 200 ms. submitInviteCode receives the
                        // code as an argument, so clearCachedPrefs on the next line does not
                        // affect it.
                        if (savedUtmContent.isNotEmpty() && usedUtmContent != savedUtmContent) submitInviteCode(savedUtmContent)
                        else ConditionUtils.postDelayedWithHandle(200L) { _mActivity.finish() }
                        clearCachedPrefs()
                        try {
                            // The AppsFlyer af_login event is sent only for accounts the server
                            // marks as newly registered.
                            if (loginUserInfo.dataInfo.register) {
                                val map = HashMap<String, Any>()
                                map["af_content"] = phone
                                AppsFlyerLib.getInstance().logEvent(com.blankj.utilcode.util.Utils.getApp(), "af_login", map)
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Too many attempts: the reject message is saved for later screens. The rid
                    // dialog is shown unless dataInfo.code is 2, and the reject message is always
                    // toasted.
                    401099 -> {
                        EventTracker.getInstance().put("key_max_verify_reject_msg", loginUserInfo.dataInfo.rejectMsg)
                        if (loginUserInfo.dataInfo.code != 2) showSelectDialog(loginUserInfo.dataInfo.maxVerifyTimes)
                        showToast(loginUserInfo.dataInfo.rejectMsg, R.color.color_FF553B)
                    }
                    500001 -> clearCachedPrefs()
                    else -> {
                        showToast(loginUserInfo.message, R.color.color_FF553B)
                        // On a wrong code the input is cleared so the user can type a new one.
                        mSeparatedEditText?.clearText()
                    }
                }
            }, {
                showToast(getString(R.string.message_network_error), R.color.color_FF553B)
            })
            .also(compositeDisposable::add)
    }

    /**
     * Polling step called from each countdown tick. A confirmed acknowledgement (200000 with
     * dataInfo true) sets pollingTillSec to 0, which stops later ticks from polling or from
     * showing the other types through the polling branch.
     */
    private fun checkVerificationStatus() {
        compositeDisposable.subscribeSafely(
            ApiClient.getInstance().create(LoginService::class.java).checkLoginAck(LoginChecker.getPhone()),
            success = {
                if (it.returnCode == 200000 && it.dataInfo == true) {
                    pollingTillSec = 0
                }
            },
            error = {
            }
        )
    }

    /**
     * Turns a button label back into a type code by substring. A label containing "SMS" gives "1"
     * and one containing "Telepon" gives "2"; anything else gives "3". It then resends using that
     * type and updates the hint.
     */
    private fun selectSendType(msg: String) {
        sendType = if (msg.contains("SMS")) {
            "1"
        } else if (msg.contains("Telepon")) {
            "2"
        } else {
            "3"
        }
        resendRequested = true
        requestVerifyCode()
        updateSendPhoneHint()
    }

    /**
     * Used when the countdown completes or a send fails: resending is allowed again and the button
     * reads the get-code text for the current type.
     */
    private fun resetVerifyUi() {
        canResend = true
        verifyCodeTv?.isEnabled = true
        verifyCodeTv?.text = String.format(getString(R.string.login_get_code), sendTypeName)
        verifyCodeTv?.setTextColor(NetworkUtils.getColorSafe(requireContext(), R.color.color_F2AC0A))
        otherTypeLayout?.let { it.makeVisible() }
    }


    /**
     * Order matters here: loadChannelConfig must run before startCountdown, because the first
     * ticks already read stalledSec and pollingTillSec.
     */
    override fun initView(view: View?, bundle: Bundle?) {
        startTime = System.currentTimeMillis()
        setStatusBarView(stateBar)
        backIv?.setOnClickListener { _mActivity.onBackPressed() }
        showToast(message)
        updateLoginTypeLabels()
        // A click does nothing while a countdown runs (canResend false). A used button disables
        // both buttons, and only the unused one is re-enabled later.
        loginType1.setOnClickListener {
            loginType1Clicked = true
            if (canResend) {
                disableLoginTypeButtons()
                selectSendType(loginType1.text.toString())
                trackLoginEvent("loginInputCodeEnterSelectTypeClick")
            }
        }
        loginType2.setOnClickListener {
            loginType2Clicked = true
            if (canResend) {
                disableLoginTypeButtons()
                selectSendType(loginType2.text.toString())
                trackLoginEvent("loginInputCodeEnterSelectTypeClick")
            }
        }
        verifyTv.setOnClickListener { submitLogin() }
        // This button is clickable only after resetVerifyUi enables it. onSubscribe disables it
        // again when the new countdown starts.
        verifyCodeTv.setOnClickListener {
            resendRequested = true
            requestVerifyCode()
            trackLoginEvent("loginInputCodeEnterResendCodeClick")
        }
        loadChannelConfig()
        startCountdown()
        SensorsDataAPI.sharedInstance().track("loginInputCodeEnterPageView")
        KeyboardUtils.showSoftInput(mSeparatedEditText)
        updateSendPhoneHint()
    }

    private fun trackLoginEvent(eventId: String) {
        val properties = JSONObject()
        properties.put("otp_type", sendType)
        properties.put("otp_name", sendTypeName)
        properties.put("phone_number", LoginChecker.getPhone())
        SensorsDataAPI.sharedInstance().track(eventId, properties)
    }

    /**
     * Re-enables only the buttons that have never been clicked, restoring their normal text and
     * stroke colours.
     */
    private fun enableLoginTypeButtons() {
        val textColor = NetworkUtils.getColorSafe(_mActivity, R.color.text_333333)
        val selectedFrameColor = NetworkUtils.getColorSafe(_mActivity, R.color.e0)
        if (!loginType1Clicked) {
            loginType1.isEnabled = true
            loginType1.setTextColor(textColor)
            loginType1.getDelegate().setStrokeColor(selectedFrameColor)
        }
        if (!loginType2Clicked) {
            loginType2.isEnabled = true
            loginType2.getDelegate().setStrokeColor(selectedFrameColor)
            loginType2.setTextColor(textColor)
        }
    }

    private fun disableLoginTypeButtons() {
        val textColor = NetworkUtils.getColorSafe(_mActivity, R.color.color_dedede)
        loginType1.isEnabled = false
        loginType2.isEnabled = false
        loginType1.setTextColor(textColor)
        loginType1.getDelegate().setStrokeColor(textColor)
        loginType2.setTextColor(textColor)
        loginType2.getDelegate().setStrokeColor(textColor)
    }

    /**
     * Called on every tick from stalledSec onward, so it keeps reapplying canResend and the button
     * state until the countdown ends.
     */
    private fun showOtherTypeLayout() {
        canResend = true
        enableLoginTypeButtons()
        otherTypeLayout?.let { it.makeVisible() }
    }

    /**
     * Shows msg in quote marks and hides it after 5000 ms. Disposing the previous timer first
     * stops an older message's timer from hiding a newer message early.
     */
    private fun showToast(msg: String?, colorId: Int = R.color.color_333333) {
        if (msg.isNotEmpty()) {
            toastDisposable?.dispose()
            toastTv?.let { it.makeVisible() }
            toastTv?.text = "”" + msg + "“"
            toastTv?.setTextColor(NetworkUtils.getColorSafe(_mActivity, colorId))
            toastDisposable = ConditionUtils.postDelayedWithHandle(5000L) {
                toastTv?.let { it.makeGone() }
            }
        }
    }

    /**
     * Whatever the dialog returns is sent again as the rid header on a new login attempt with the
     * same code.
     */
    private fun showSelectDialog(maxVerifyTimes: Int) {
        VerificationCodeDialog(_mActivity, maxVerifyTimes).also {
            it.setSuccessListener { msg ->
                submitLogin(msg)
            }
            it.show()
        }
    }

    /**
     * intervalRange(1, 60, 1, 1 s) emits 1 through 60, one per second after a one-second delay,
     * and then completes. countdownDisposable is captured in onSubscribe so cancelTimer can stop
     * it.
     */
    private fun startCountdown() {
        cancelTimer()
        ApiCall.intervalRange(1L, 60L, 1L, 1L, TimeUnit.SECONDS)
            .observeOn(MainScheduler.mainThread())
            .subscribe(object : HttpObserver<Any> {
                override fun onSubscribe(d: Disposable) {
                    countdownDisposable = d
                    _mActivity.runOnUiThread {
                        // A fresh countdown hides the other-type row, unless it was started by a
                        // resend.
                        if (!resendRequested) otherTypeLayout?.let { it.makeGone() }
                        canResend = false
                        resendRequested = false
                        verifyCodeTv?.isEnabled = false
                        verifyCodeTv?.text =
                            String.format(getString(R.string.login_code_get), "60s").highlightSpans(
                                arrayOf("60s"),
                                null,
                                R.color.color_444444,
                                true,
                                0.0f
                            )
                        verifyCodeTv?.setTextColor(NetworkUtils.getColorSafe(requireContext(), R.color.color_444444))
                    }
                }

                override fun onNext(obj: Any) {
                    countdown((obj as Number).toLong())
                }

                override fun onError(e: Throwable) {
                    resetVerifyUi()
                }

                override fun onComplete() {
                    _mActivity.runOnUiThread(Runnable { resetVerifyUi() })
                }

                // it is the tick number, so remaining = 60 − it. At tick 60 remaining is 0 and
                // nothing is drawn; onComplete then resets the UI. With stalledSec 20, tick 20
                // (40s left) and every later tick show the other types; a stalledSec of 0 never
                // triggers here.
                private fun countdown(it: Long) {
                    val remaining = 60L - it
                    if (remaining > 0) {
                        _mActivity.runOnUiThread(Runnable {
                            verifyCodeTv?.let { tv ->
                                tv.text =
                                    String.format(getString(R.string.login_code_get), "${remaining}s").highlightSpans(
                                        arrayOf("${remaining}s"),
                                        null,
                                        R.color.color_444444,
                                        true,
                                        0.0f
                                    )
                            }
                            // once stalledSec seconds have passed, offer the other send types
                            if (stalledSec in 1..it) showOtherTypeLayout()
                            // With polling on and pollingTillSec 30, ticks 1 to 29 each check the
                            // server, and tick 30 onward shows the other types. With polling off,
                            // a positive pollingTillSec shows them on every tick.
                            if (pollingTillSec > 0) {
                                if (it >= pollingTillSec || !polling) showOtherTypeLayout()
                                else checkVerificationStatus()
                            }
                        })
                    }
                }
            })
    }

    /**
     * Fills the hint with the formatted phone number and the current send type name; it is called
     * again whenever the type changes.
     */
    private fun updateSendPhoneHint() {
        sendPhoneTv.text =
            String.format(
                getString(R.string.login_send_phone_hint),
                LoginChecker.formatPhone(LoginChecker.getPhone()),
                sendTypeName
            )
    }

    override fun getLayoutId(): Int = R.layout.user_fragment_verification_code

    /**
     * The timer is cancelled first, so no tick touches views that are being destroyed. The
     * page-leave event sends the intent's key_login_source, or sourcePage's class name when that
     * extra is empty, along with the stay duration in milliseconds.
     */
    override fun onDestroyView() {
        cancelTimer()
        super.onDestroyView()
        toastDisposable?.dispose()
        try {
            val str = _mActivity.intent.getStringExtra("key_login_source")
            val prop = JSONObject()
            prop.put("source", ConditionUtils.selectValue(str.isEmptyOrNull(), sourcePage?.javaClass?.simpleName, str))
            prop.put("start_time", startTime)
            prop.put("end_time", System.currentTimeMillis())
            prop.put("stay_duration", System.currentTimeMillis() - startTime)
            SensorsDataAPI.sharedInstance().track("loginInputCodeEndPageView", prop)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Factory that sets message, channelConfig and sendType before the fragment is shown. The
         * channel's type becomes the first send type, or "3" when there is no channel.
         */
        fun create2(channel: LoginConfigChannel?, message: String?): VerificationCodeFragment {
            return VerificationCodeFragment().apply {
                this.message = message
                this.channelConfig = channel
                sendType = channel?.type ?: "3"
            }
        }
    }
}
