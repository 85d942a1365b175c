/*
 * Sends the text typed on the feedback page to FeedbackApi.addFeedback, together with the user's
 * id and phone. Empty input never reaches the server. A reply whose returnCode is 200000 shows a
 * success toast and pops the page, any other reply shows the server's message, and a failed
 * request shows a generic hint.
 */
package unnamed

import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.bravovel.freshstore.R
import com.bravovel.freshstore.cview.TitleBarView
import org.json.JSONObject

/** The feedback page: the user's text goes to the server; a kept one closes the page. */
class MsgSuggestFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_msg_suggest

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Reads the views through requireView rather than the nullable parameter.
        val root = requireView()
        root.findViewById<TitleBarView>(R.id.suggestTitleBar).setTextValue(getString(R.string.setting_feedback))
        val input = root.findViewById<EditText>(R.id.suggestEdit)
        root.findViewById<Button>(R.id.suggestSubmitBtn).setOnClickListener {
            // The text is trimmed first, so input made only of spaces counts as empty.
            val content = input.text.toString().trim()
            if (content.isEmpty()) {
                ToastHelper.show(_mActivity, getString(R.string.suggest_empty_hint))
                return@setOnClickListener
            }
            val params = ArrayMap<String, String?>()
            params["userId"] = AppConfig.userId
            params["content"] = content
            params["phone"] = LoginChecker.getPhone()
            ApiClient.getInstance().create(FeedbackApi::class.java).addFeedback(params)
                .subscribeStringResult({ result ->
                    val json = JSONObject(result ?: "{}")
                    if (json.optString("returnCode") == "200000") {
                        ToastHelper.show(_mActivity, getString(R.string.suggest_submit_success))
                        pop()
                    } else {
                        ToastHelper.show(_mActivity, json.optString("message"))
                    }
                }, { ToastHelper.show(_mActivity, getString(R.string.message_hint_one)) }, compositeDisposable)
        }
    }
}
