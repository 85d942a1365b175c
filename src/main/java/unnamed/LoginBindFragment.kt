/*
 * Binds a phone number to an account described by a DataInfoWXBean passed in the fragment
 * arguments. initView reads that bean and wires the clicks. The verify code button requests an SMS
 * code for the typed phone, and the login button sends the phone, the code and the bean's fields
 * to bindPhone. On return code 200000 the user data and token are stored, a login event is posted
 * on RxBus and the host activity finishes; other codes show the server message. Both requests run
 * on the IO scheduler, deliver results on the main thread and are kept in compositeDisposable.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.DataInfoWXBean
import com.bravovel.freshstore.bean.LoginUserInfo
import com.bravovel.freshstore.ui.other.AgreementActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import kotlinx.android.synthetic.main.loginbindfragment.*
import org.json.JSONObject
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import unnamed.ApiClient as HttpClient
import unnamed.AppConfig as AppConfig2
import unnamed.LoginApi as LoginService
import unnamed.LoginChecker as LoginManager
import unnamed.SpanUtils as TextSpanUtils
import unnamed.SpUtil as SpUtils

@Deprecated(message = "弃用")
class LoginBindFragment : BaseFragment(), View.OnClickListener {
    /**
     * Set in initView from the "model" argument and read when the bindPhone parameters are built;
     * its fields may still be null, which puts null values in the map.
     */
    var wxInfo: DataInfoWXBean? = null
    override fun getLayoutId(): Int {
        return R.layout.loginbindfragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        mb_login.setOnClickListener(this)
        iv_back.setOnClickListener(this)
        tv_verifyCode.setOnClickListener(this)
        tv_tips.setOnClickListener(this)
        val bundle = arguments
        // Precondition: the fragment is created through newInstance, because this non-null cast
        // needs a bean stored under the "model" key.
        wxInfo = bundle?.getSerializable("model") as DataInfoWXBean
        if (tv_tips != null) {
            // Rebuilds the tips text from the TextView's current contents and colors it with
            // R.color.all8, passing 0 and 11 as the span bounds.
            tv_tips.text = TextSpanUtils.applyColorSpan(tv_tips?.text.toString(), 0, 11, ContextCompat.getColor(_mActivity, R.color.all8))
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> _mActivity.onBackPressed()
            R.id.mb_login -> {
                // Login needs a non-empty phone of exactly 11 characters and a non-empty code; the
                // length is checked on the untrimmed text, while the trimmed value is what gets
                // sent.
                if (!TextUtils.isEmpty(et_phone.text.toString()) && et_phone.text.toString().length == 11) {
                    if (!TextUtils.isEmpty(et_verifyCode.text.toString())) {
                        val params = ArrayMap<String, String?>()
                        params["phoneNumber"] = et_phone.text.toString().trim()
                        params["verifyCode"] = et_verifyCode?.text.toString().trim()
                        params["openId"] = wxInfo?.openId
                        params["unionId"] = wxInfo?.unionId
                        // When wxInfo is null, Kotlin's null.toString() puts the string "null"
                        // here, whereas the other bean fields go in as real nulls.
                        params["sex"] = wxInfo?.sex.toString()
                        params["nickName"] = wxInfo?.nickName
                        params["headimgurl"] = wxInfo?.protrait
                        val bindPhone = HttpClient.getInstance().create(LoginService::class.java).bindPhone(params)
                        // The request runs on Schedulers.io and switches to the main thread before
                        // it touches views and the activity; the subscription is kept in
                        // compositeDisposable inherited from BaseFragment.
                        compositeDisposable.add(bindPhone.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                            // The raw body is read once as a string and parsed into LoginUserInfo.
                            val loginInfo = JsonUtils.fromJson(it.string(), LoginUserInfo::class.java)
                            if (loginInfo.returnCode == 200000) {
                                // Mobile, nickname and portrait are saved through SpUtils, and
                                // DefaultAddress is reset to an empty string.
                                SpUtils.put(_mActivity, "mobile", loginInfo.dataInfo?.phoneNumber)
                                SpUtils.put(_mActivity, "nickName", loginInfo.dataInfo?.nickName)
                                SpUtils.put(_mActivity, "protrait", loginInfo.dataInfo?.protrait)
                                LoginManager.setToken(loginInfo.dataInfo?.token)
                                SpUtils.put(_mActivity, "DefaultAddress", "")
                                // The same userId goes to DeviceInfo, AppConfig2.deviceIdFallback
                                // and the SensorsDataAPI login.
                                DeviceInfo(_mActivity).setUserId(loginInfo.dataInfo?.userId)
                                AppConfig2.deviceIdFallback = loginInfo.dataInfo?.userId
                                SensorsDataAPI.sharedInstance().login(loginInfo.dataInfo?.userId)
                                // The event is posted only after the token and profile are stored,
                                // so RxBus subscribers that read them see the new values; the
                                // activity finishes last.
                                val obj = Intent()
                                obj.putExtra("TAGNAME", "LOGIN")
                                obj.putExtra("typeName", "LoginFragment")
                                RxBus.instance.post(obj)
                                _mActivity.finish()
                            } else {
                                Toast.makeText(context, loginInfo.message, Toast.LENGTH_LONG).show()
                            }
                        }, { }))
                    } else {
                        showToastIfNotBlank("手机号码不符合要求")
                    }
                } else {
                    showToastIfNotBlank("手机号码不符合要求")
                }
            }
            // The countdown on tv_verifyCode starts before the request is sent, and isValidPhone
            // is the only format check here, unlike the fixed length check used for login.
            R.id.tv_verifyCode ->                 //发送code
                if (!TextUtils.isEmpty(et_phone.text.toString())) {
                    if (et_phone.text.toString().isValidPhone) {
                        val verifyCodeTimer = VerifyCodeTimer(tv_verifyCode, 60000, 1000)
                        verifyCodeTimer.start()
                        val params = ArrayMap<String, String>()
                        params["phoneNumber"] = et_phone.text.toString().trim()
                        val properties = JSONObject()
                        properties.put("service_type", "绑定手机号")
                        // Records a getCode analytics event with a service_type property before
                        // the request is sent.
                        SensorsDataAPI.sharedInstance().track("getCode", properties)
                        // The outcome is reported only by toast: returnCode 200000 means the code
                        // was sent, other codes show the server message, and a stream error shows
                        // login_send_code_fail.
                        compositeDisposable.add(HttpClient.getInstance().create(LoginService::class.java).verifyCode(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ codeInfoBaseBean ->
                            if (codeInfoBaseBean.returnCode == 200000) {
                                showToastIfNotBlank(getString(R.string.login_send_code_success))
                            } else {
                                showToastIfNotBlank(codeInfoBaseBean.getMessage())
                            }
                        }, { showToastIfNotBlank(getString(R.string.login_send_code_fail)) }))
                    } else {
                        showToastIfNotBlank(getString(R.string.login_phone_error))
                    }
                } else {
                    showToastIfNotBlank(getString(R.string.login_phone_error))
                }
            R.id.tv_tips -> startActivity(Intent(_mActivity, AgreementActivity::class.java))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Stores datain under the "model" key that initView reads back, so this factory must stay
         * in step with that key.
         */
        fun newInstance(datain: DataInfoWXBean): LoginBindFragment {
            val args = Bundle()
            val fragment = LoginBindFragment()
            args.putSerializable("model", datain)
            fragment.arguments = args
            return fragment
        }
    }
}
