/*
 * send first loads the login config and then always calls sendBy: with the first channel, or with
 * null when the config call fails, so a config error never stops the code from being sent. sendBy
 * posts the stored phone and the channel type to verifyCode and branches on the returned code.
 * Both requests are subscribed through the page's compositeDisposable.
 */
package unnamed

import android.util.ArrayMap
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.LoginConfigChannel
import unnamed.LoginApi as LoginService

/**
 * The step after the login page's number is confirmed: asks the server how codes are sent (the
 * login config's channels), sends the verification code to the number LoginChecker keeps by the
 * first channel (WhatsApp, type "3", the code page's default, when there is none), then opens the
 * code page with that channel and the server's message; a refusal is shown on the login page.
 */
object LoginCodeSender {
    fun send(page: BaseFragment) {
        page.compositeDisposable.subscribeSafely(ApiClient.getInstance().create(LoginService::class.java).loadLoginConfig(),
            success = { sendBy(page, it.dataInfo?.channels?.firstOrNull()) },
            error = { sendBy(page, null) })
    }

    private fun sendBy(page: BaseFragment, channel: LoginConfigChannel?) {
        val params = ArrayMap<String, String?>()
        params["phoneNumber"] = LoginChecker.getPhone()
        // A missing channel, or one whose type is null, gives "3".
        params["type"] = channel?.type ?: "3"
        page.compositeDisposable.subscribeSafely(ApiClient.getInstance().create(LoginService::class.java).verifyCode(params), success = {
            when (it.returnCode) {
                // 200000 means the code was sent: the code page opens with the channel, which may
                // be null, and the server's message.
                200000 -> page.startFragment(VerificationCodeFragment.create2(channel, it.message))
                // 406000 shows the message in an ErrorDialog over the login page. Any other code
                // only shows it as a toast.
                406000 -> ErrorDialog(page.requireActivity(), it.message).show()
                else -> ToastHelper.show(page.context, it.message)
            }
        }, error = {
            ToastHelper.show(page.context, page.getString(R.string.message_network_error))
        })
    }
}
