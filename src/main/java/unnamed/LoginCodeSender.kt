package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.R
import unnamed.LoginApi as LoginService

/**
 * The step after the login page's number is confirmed: sends the verification code to the
 * number LoginChecker keeps (by WhatsApp, type "3", the code page's default), then opens the code
 * page with the server's message; a refusal is shown on the login page.
 */
object LoginCodeSender {
    fun send(page: BaseFragment) {
        val params = ArrayMap<String, String?>()
        params["phoneNumber"] = LoginChecker.getPhone()
        params["type"] = "3"
        page.compositeDisposable.subscribeSafely(ApiClient.getInstance().create(LoginService::class.java).verifyCode(params), success = {
            when (it.returnCode) {
                200000 -> page.startFragment(VerificationCodeFragment.create2(null, it.message))
                406000 -> ErrorDialog(page.requireActivity(), it.message).show()
                else -> ToastHelper.show(page.context, it.message)
            }
        }, error = {
            ToastHelper.show(page.context, page.getString(R.string.message_network_error))
        })
    }
}
