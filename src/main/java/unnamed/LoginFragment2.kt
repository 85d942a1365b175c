package unnamed

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.text.Html
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.LoginUserInfo
import com.bravovel.freshstore.bean.LoginVerification
import com.bravovel.freshstore.bean.LoginWXBean
import com.bravovel.freshstore.bean.Response as BaseBean
import com.bravovel.freshstore.cview.FixedTextInputEditText
import com.bravovel.freshstore.ui.other.AgreementActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import io.reactivex.Observable
import io.reactivex.Observer as HttpObserver
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers as IoScheduler
import okhttp3.ResponseBody as ApiResponse
import unnamed.JsonUtils as JsonParser
import unnamed.LoginApi as LoginService
import unnamed.ToastHelper as ToastUtils2

@Deprecated(message = "弃用")
class LoginFragment2 : BaseFragment(), View.OnClickListener {

    /**
     * Starts at 3 to match tab 0. The tab listener maps positions 0, 1 and 2 to types 3, 1 and 2,
     * and requestVerifyCode sends this value as "type".
     */
    private var verifyType = 3

    companion object {

        fun newInstance(): LoginFragment2 {
            val args = Bundle()
            val fragment = LoginFragment2()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.loginfragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Any stored session is cleared as soon as the login screen is built.
        LoginChecker.logout()
        val language = LanguageUtil.getLanguage()
        // An "ID" language sets the area code to +62, and anything else sets it to +86.
        if (language.contains("ID")) {
            this.view?.findViewById<TextView>(R.id.tv_area)?.text = "+62"
        } else {
            this.view?.findViewById<TextView>(R.id.tv_area)?.text = "+86"
        }
        val tabLayout = this.view?.findViewById<TabLayout>(R.id.tabLayout)
        tabLayout?.addOnTabSelectedListener(object : SimpleTabSelectedListener() {
            override fun onTabChosen(tab: TabLayout.Tab?) {
                when (tab?.position ?: 0) {
                    0 -> verifyType = 3
                    1 -> verifyType = 1
                    2 -> verifyType = 2
                }
                updateVerifyHint()
            }
        })
        this.view?.findViewById<FixedTextInputEditText>(R.id.et_phone)?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) stripPhonePrefix()
        }
        this.view?.findViewById<TextView>(R.id.tv_verifyCode)?.text = getString(R.string.login_get_code)
        val clickViews = arrayOf<View?>(
            this.view?.findViewById<MaterialButton>(R.id.mb_login),
            this.view?.findViewById<ImageButton>(R.id.iv_back),
            this.view?.findViewById<ImageView>(R.id.wx_login),
            this.view?.findViewById<TextView>(R.id.tv_verifyCode),
            this.view?.findViewById<TextView>(R.id.tv_tips),
            this.view?.findViewById<TextView>(R.id.tv_tips2)
        )
        // Every view in clickViews must exist in the layout. A missing one makes the !! throw
        // here.
        for (clickView in clickViews) {
            clickView!!.setOnClickListener(this)
        }
        this.view?.findViewById<TextView>(R.id.voice_notice_tv)?.text = Html.fromHtml(getString(R.string.login_hint_four) + "<font color='#999999'>" + getString(R.string.login_hint_five) + "</font>")
        this.view?.findViewById<TextView>(R.id.voice_notice_tv)?.setOnClickListener(this)
        // Characters 0 to 11 of the existing tips text get the all8 colour, so that text must be
        // at least 11 characters long.
        this.view?.findViewById<TextView>(R.id.tv_tips)?.text = SpanUtils.applyColorSpan(this.view?.findViewById<TextView>(R.id.tv_tips)?.text.toString(), 0, 11, ContextCompat.getColor(_mActivity, R.color.all8))
        updateVerifyHint()
        // The WeChat code arrives as an Intent on RxBus tagged "WXEntryActivity". It is sent to
        // wechatLogin, and the reply is handled by WxLoginObserver.
        val subscribe = RxBus.instance.ofType(Intent::class.java).subscribe { intent ->
                if (intent == null) return@subscribe
                val tagName: String? = intent.getStringExtra("TAGNAME")
                if ("WXEntryActivity" == tagName) {
                    val code: String? = intent.getStringExtra("WEICHATCODE")
                    val params = ArrayMap<String, String?>()
                    params["code"] = code
                    ApiClient.getInstance().create(LoginService::class.java).wechatLogin(params).subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
                            .subscribe(WxLoginObserver(this@LoginFragment2, compositeDisposable))
                }
            }
        // The subscription is kept in compositeDisposable together with the login requests.
        compositeDisposable.add(subscribe)
        // The channel radios stay hidden unless initChannelRadios is called.
        this.view?.findViewById<RadioGroup>(R.id.radioGroup)!!.visibility = View.GONE
    }

    var disposable: Disposable? = null

    fun onChannelChanged(appConfig: DeviceInfo) {
        ToastUtils.showShort(getString(R.string.login_change_app))
        // All four buttons are disabled so no second channel can be picked during the one second
        // before the process is killed.
        view?.findViewById<RadioButton>(R.id.radioButton0)!!.isEnabled = false
        view?.findViewById<RadioButton>(R.id.radioButton1)!!.isEnabled = false
        view?.findViewById<RadioButton>(R.id.radioButton2)!!.isEnabled = false
        view?.findViewById<RadioButton>(R.id.radioButton3)!!.isEnabled = false
        // Restart is required for the new channel to take effect
        Handler().postDelayed({ Process.killProcess(Process.myPid()) }, 1000)
    }

    fun initChannelRadios() {
        // This reverses the GONE set at the end of initView.
        view?.findViewById<RadioGroup>(R.id.radioGroup)!!.visibility = View.VISIBLE
        val appConfig = DeviceInfo(_mActivity)
        // The current channel's button is checked and disabled, so choosing it again cannot
        // trigger a restart. Any other channel value leaves all four enabled.
        when (appConfig.getEnv()) {
            "0" -> {
                view?.findViewById<RadioButton>(R.id.radioButton0)!!.isChecked = true
                view?.findViewById<RadioButton>(R.id.radioButton0)!!.isEnabled = false
            }
            "1" -> {
                view?.findViewById<RadioButton>(R.id.radioButton1)!!.isChecked = true
                view?.findViewById<RadioButton>(R.id.radioButton1)!!.isEnabled = false
            }
            "2" -> {
                view?.findViewById<RadioButton>(R.id.radioButton2)!!.isChecked = true
                view?.findViewById<RadioButton>(R.id.radioButton2)!!.isEnabled = false
            }
            "3" -> {
                view?.findViewById<RadioButton>(R.id.radioButton3)!!.isChecked = true
                view?.findViewById<RadioButton>(R.id.radioButton3)!!.isEnabled = false
            }
        }
        view?.findViewById<RadioButton>(R.id.radioButton0)!!.setOnClickListener {
            view?.findViewById<RadioButton>(R.id.radioButton0)!!.isChecked = true
            appConfig.setEnv("0")
            onChannelChanged(appConfig)
        }
        view?.findViewById<RadioButton>(R.id.radioButton1)!!.setOnClickListener {
            view?.findViewById<RadioButton>(R.id.radioButton1)!!.isChecked = true
            appConfig.setEnv("1")
            onChannelChanged(appConfig)
        }
        view?.findViewById<RadioButton>(R.id.radioButton2)!!.setOnClickListener {
            view?.findViewById<RadioButton>(R.id.radioButton2)!!.isChecked = true
            appConfig.setEnv("2")
            onChannelChanged(appConfig)
        }
        view?.findViewById<RadioButton>(R.id.radioButton3)!!.setOnClickListener {
            view?.findViewById<RadioButton>(R.id.radioButton3)!!.isChecked = true
            appConfig.setEnv("3")
            onChannelChanged(appConfig)
        }
    }

    private fun updateVerifyHint() {
        when (verifyType) {
            1 -> view?.findViewById<FixedTextInputEditText>(R.id.et_verifyCode)?.hint = getString(R.string.login_sms)
            2 -> view?.findViewById<FixedTextInputEditText>(R.id.et_verifyCode)?.hint = getString(R.string.login_voice)
            3 -> view?.findViewById<FixedTextInputEditText>(R.id.et_verifyCode)?.hint = getString(R.string.login_whatsapp)
        }
    }

    // Removes a typed country code (62 / 620) or a leading 0 from the phone field
    private fun stripPhonePrefix() {
        val raw = view?.findViewById<FixedTextInputEditText>(R.id.et_phone)!!.text.toString().trim()
        // "620" must be tested before "62". Otherwise "6208123" would become "08123" with a
        // leading 0 left in it. In this order it becomes "8123" with the area set to "+62".
        if (raw.startsWith("620")) {
            view?.findViewById<TextView>(R.id.tv_area)!!.text = "+62"
            view?.findViewById<FixedTextInputEditText>(R.id.et_phone)!!.setText(raw.substring(3, raw.length))
        } else if (raw.startsWith("62")) {
            view?.findViewById<TextView>(R.id.tv_area)!!.text = "+62"
            view?.findViewById<FixedTextInputEditText>(R.id.et_phone)!!.setText(raw.substring(2, raw.length))
        } else if (raw.startsWith("0")) {
            view?.findViewById<FixedTextInputEditText>(R.id.et_phone)!!.setText(raw.substring(1, raw.length))
        }
    }

    private fun isValidPhone(phone: String): Boolean {
        val pattern = Pattern.compile("^(1[3-9])\\d{9}$")
        val matcher = pattern.matcher(phone)
        return matcher.matches()
    }

    private fun getFullPhoneNumber(): String {
        var code: String = view?.findViewById<TextView>(R.id.tv_area)!!.text.toString()
        if (code.length < 2) code = "86"
        // Drops the first character of the area text, so area "+62" and phone "8123" give
        // "628123".
        val phone = code.substring(1, code.length) + view?.findViewById<FixedTextInputEditText>(R.id.et_phone)!!.text.toString().trim()
        return phone
    }

    private fun requestVerifyCode() {
        // The countdown starts before the request so the button stops taking clicks at once. Both
        // failure branches below must undo it themselves.
        startCountdown()
        val params = ArrayMap<String, String>()
        params["phoneNumber"] = getFullPhoneNumber()
        params["type"] = verifyType.toString() + ""
        val obj = JSONObject()
        obj.put("service_type", "登录")
        SensorsDataAPI.sharedInstance().track("getCode", obj)
        subscribeSafely(compositeDisposable, ApiClient.getInstance().create(LoginService::class.java).verifyCode(params), { response: BaseBean<LoginVerification> ->
                if (response.returnCode == 200000) ToastUtils2.show(_mActivity, response.message)
                else {
                    // Code 406000 gets a dialog instead of a toast. The countdown is still
                    // cancelled like any other non-200000 reply.
                    if (response.returnCode == 406000) ErrorDialog(_mActivity, response.message).show() else ToastUtils2.show(_mActivity, response.message)
                    // Disposing the timer does not reach onComplete, so the button would stay
                    // locked showing its last count unless resetVerifyButton is called right
                    // after.
                    disposeCountdown()
                    resetVerifyButton()
                }
            }, { _: Throwable? ->
                ToastUtils2.show(_mActivity, getString(R.string.message_network_error))
                disposeCountdown()
                resetVerifyButton()
            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The WeChat button is registered for clicks but does nothing here. The WeChat reply
            // only arrives through RxBus.
            R.id.wx_login -> Unit
            R.id.tv_verifyCode -> {
                // The phone field is stripped before the number is built, so a typed "62..." is
                // not sent as "6262...".
                stripPhonePrefix()
                requestVerifyCode()
            }
            R.id.mb_login -> {
                // Both fields are checked before any request. An empty one shows a toast and sends
                // nothing.
                if (TextUtils.isEmpty(view?.findViewById<FixedTextInputEditText>(R.id.et_phone)?.text.toString().trim())) {
                    ToastUtils2.show(activity, getString(R.string.login_phone_no_empty))
                    return
                }
                if (TextUtils.isEmpty(view?.findViewById<FixedTextInputEditText>(R.id.et_verifyCode)?.text.toString().trim())) {
                    ToastUtils2.show(activity, getString(R.string.login_code_no_empty))
                    return
                }
                val params = ArrayMap<String, String>()
                params["phoneNumber"] = getFullPhoneNumber()
                params["verifyCode"] = view?.findViewById<FixedTextInputEditText>(R.id.et_verifyCode)?.text.toString().trim()
                val subscribe = ApiClient.getInstance().create(LoginService::class.java).logIn(params)
                    .subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
                    .subscribe({ response ->
                        val loginBean = JsonParser.DEFAULT.fromJson(response.string(), LoginUserInfo::class.java)
                        if (loginBean.returnCode == 200000) {
                            // These profile keys and the order of the steps below match the WeChat
                            // path in WxLoginObserver. A change here should be made in both
                            // places.
                            SpUtil.put(_mActivity, "mobile", loginBean.dataInfo?.phoneNumber)
                            SpUtil.put(_mActivity, "nickName", loginBean.dataInfo?.nickName)
                            SpUtil.put(_mActivity, "protrait", loginBean.dataInfo?.protrait)
                            LoginChecker.setToken(loginBean.dataInfo?.token)
                            // The stored default address is cleared for the newly logged-in user.
                            SpUtil.put(_mActivity, "DefaultAddress", "")
                            val deviceInfo = DeviceInfo(_mActivity)
                            deviceInfo.setUserId(loginBean.dataInfo?.userId)
                            // The user id becomes the device id fallback and the analytics login
                            // id.
                            AppConfig.deviceIdFallback = loginBean.dataInfo?.userId
                            SensorsDataAPI.sharedInstance().login(loginBean.dataInfo?.userId)
                            val intent = Intent()
                            // Listeners pick up a finished login by TAGNAME "LOGIN". Both login
                            // paths post the same extras.
                            intent.putExtra("TAGNAME", "LOGIN")
                            intent.putExtra("typeName", "LoginFragment")
                            RxBus.instance.post(intent)
                            // The screen closes only after the session is stored and the event is
                            // posted.
                            _mActivity.onBackPressed()
                        } else ToastUtils2.show(activity, loginBean.message)
                    }, {
                        ToastUtils2.show(_mActivity, getString(R.string.message_network_error))
                    })
                compositeDisposable.add(subscribe)
            }
            R.id.tv_tips -> {
                val intent = Intent(_mActivity, AgreementActivity::class.java)
                intent.putExtra("url", AppConfig.H5_BASE_URL + "/pagesM/mine/protocol")
                startActivity(intent)
            }
            R.id.tv_tips2 -> {
                val intent = Intent(_mActivity, AgreementActivity::class.java)
                intent.putExtra("title", "Perjanjian privacy")
                intent.putExtra("url", AppConfig.H5_BASE_URL + "/pagesM/mine/dataprivacy")
                startActivity(intent)
            }
            R.id.iv_back -> _mActivity.onBackPressed()
            else -> {
            }
        }
    }

    override fun onDestroyView() {
        // Stops the timer before the view goes away, so later ticks don't update views that are no
        // longer shown.
        disposeCountdown()
        super.onDestroyView()
    }

    private fun showWhatsAppFirstHint() {
        view?.findViewById<TextView>(R.id.voice_notice_tv)?.text = Html.fromHtml(getString(R.string.login_hint_one) + "<font color='#90C320'>WhatsApp</font>" + getString(R.string.login_hint_two) +
                                                                                    "<font color='#90C320'>SMS</font>" + getString(R.string.login_hint_three))
    }

    private fun showSmsFirstHint() {
        view?.findViewById<TextView>(R.id.voice_notice_tv)?.text = Html.fromHtml(getString(R.string.login_hint_one) + "<font color='#90C320'>SMS</font>" + getString(R.string.login_hint_two) +
                                                                                    "<font color='#90C320'>WhatsApp</font>" + getString(R.string.login_hint_three))
    }

    // 60 second countdown on the "get code" button
    private fun startCountdown() {
        // Cancels any running timer first, so two countdowns never write to the same button.
        disposeCountdown()
        // Emits 1 to 60, one per second, with the first value after 1 s. That gives remaining 59
        // down to 0, so the label runs 60s (set in onSubscribe), 59s, ... 1s.
        Observable.intervalRange(1, 60, 1, 1, TimeUnit.SECONDS)
            .observeOn(MainScheduler.mainThread()).subscribe(object : HttpObserver<Long> {

            override fun onSubscribe(d: Disposable) {
                // The handle is only known here, and disposeCountdown relies on it to stop this
                // timer.
                disposable = d
                view?.findViewById<TextView>(R.id.tv_verifyCode)?.isClickable = false
                view?.findViewById<TextView>(R.id.voice_notice_tv)?.isClickable = false
                view?.findViewById<TextView>(R.id.tv_verifyCode)?.setBackgroundResource(R.drawable.shape_verify_btn_press)
                view?.findViewById<TextView>(R.id.tv_verifyCode)?.text = "60s"
                view?.findViewById<TextView>(R.id.voice_notice_tv)?.text = ""
            }

            override fun onNext(t: Long) {
                val remaining = 60 - t
                // The last tick (remaining 0) is skipped, so "1s" stays until onComplete restores
                // the button text.
                if (remaining > 0) {
                    view?.findViewById<TextView>(R.id.tv_verifyCode)?.text = "$remaining" + "s"
                    view?.findViewById<TextView>(R.id.voice_notice_tv)?.text = ""
                }
            }

            override fun onError(e: Throwable) = resetVerifyButton()

            override fun onComplete() = resetVerifyButton()
        })
    }

    private fun disposeCountdown() {
        if (disposable != null && !disposable!!.isDisposed) disposable?.dispose()
    }

    private fun resetVerifyButton() {
        view?.findViewById<TextView>(R.id.tv_verifyCode)?.isClickable = true
        view?.findViewById<TextView>(R.id.voice_notice_tv)?.isClickable = true
        view?.findViewById<TextView>(R.id.tv_verifyCode)?.setBackgroundResource(R.drawable.shape_verify_btn_normal)
        view?.findViewById<TextView>(R.id.tv_verifyCode)?.text = getString(R.string.login_get_code)
        updateVerifyHint()
    }

    class WxLoginObserver(private val fragment: LoginFragment2, disposables: CompositeDisposable) : JsonObserver<ApiResponse>(disposables) {

        override fun onSuccess(data: String) {
            val loginBean = JsonParser.DEFAULT.fromJson(data, LoginWXBean::class.java)
            if (loginBean.returnCode == 200000) {
                val token = loginBean.dataInfo?.token
                // An empty token with code 200000 means the WeChat account still has to be bound,
                // so the bind screen gets the returned dataInfo.
                if (TextUtils.isEmpty(token)) {
                    // No token yet: the WeChat account still has to be bound
                    fragment.startFragment(LoginBindFragment.newInstance(loginBean.dataInfo))
                } else {
                    SpUtil.put(fragment.requireActivity(), "mobile", loginBean.dataInfo?.phoneNumber)
                    SpUtil.put(fragment.requireActivity(), "nickName", loginBean.dataInfo?.nickName)
                    SpUtil.put(fragment.requireActivity(), "protrait", loginBean.dataInfo?.protrait)
                    LoginChecker.setToken(loginBean.dataInfo?.token)
                    // Only the WeChat path stores unionId.
                    SpUtil.put(fragment.requireActivity(), "unionId", loginBean.dataInfo?.unionId)
                    val deviceInfo = DeviceInfo(fragment.requireActivity())
                    deviceInfo.setUserId(loginBean.dataInfo?.userId)
                    AppConfig.deviceIdFallback = loginBean.dataInfo?.userId
                    SensorsDataAPI.sharedInstance().login(loginBean.dataInfo?.userId)
                    val intent = Intent()
                    intent.putExtra("TAGNAME", "LOGIN")
                    intent.putExtra("typeName", "LoginFragment")
                    RxBus.instance.post(intent)
                    fragment.requireActivity().onBackPressed()
                }
            } else Toast.makeText(fragment.requireActivity(), loginBean.message, Toast.LENGTH_SHORT).show()
        }

        override fun onFailed(e: Throwable, errorMsg: String) {}
    }
}
