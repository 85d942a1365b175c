/*
 * Screen for submitting feedback about a search term, prefilled from the "value" argument. A
 * throttled apply button validates the term, reads the free text and the stored mobile number, and
 * passes them to a SearchHistoryManager. Results are handled through the SearchResultView
 * callbacks: success closes the screen and hides the keyboard, and failure shows a fixed toast.
 */
package unnamed

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.bravovel.freshstore.R
import com.blankj.utilcode.util.KeyboardUtils
import com.jakewharton.rxbinding2.view.RxView
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class SearchFeedbackFragment : BaseFragment(), SearchResultView {
    override fun getLayoutId(): Int {
        return R.layout.fragment_serchfeedback
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onFailure(message: String?) {
        // The server message is ignored; a fixed hint string is shown instead.
        showToastIfNotBlank(getString(R.string.search_hint_two))
    }

    override fun onSuccess(response: String?, extra: String?) {
        val jsonObject = JSONObject(response)
        val returnCode = jsonObject.optString("returnCode")
        // Only a returnCode string equal to "200000" counts as success; any other code leaves the
        // screen open without feedback.
        if (returnCode == "200000") {
            showToastIfNotBlank(getString(R.string.search_hint_three))
            KeyboardUtils.hideSoftInput(_mActivity)
            _mActivity.onBackPressed()
        }
    }

    override fun initView(view: View?, bundle: Bundle?) {
        val presenter = SearchHistoryManager(this)
        val tet = this.view?.findViewById<TextView>(R.id.et_word)
        // newInstance stores the value with putSerializable, and since it is a String, getString
        // reads it back here.
        tet?.text = arguments?.getString("value")

        // Caps the feedback text at 100 characters.
        this.view?.findViewById<EditText>(R.id.et_content)?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
        val disposable = RxView.clicks(
                this.view!!.findViewById<MaterialButton>(R.id.mb_apply)
        ).throttleFirst(1, TimeUnit.SECONDS).subscribe({
            val t = this.view?.findViewById<TextView>(R.id.et_word)
            // getTextOrToast yields null when the term is missing, and the submission is aborted
            // there.
            val word = getTextOrToast(t, getString(R.string.search_hint_one)) ?: return@subscribe
            val content = this.view?.findViewById<EditText>(R.id.et_content)?.text?.toString() ?: ""
            // The user id sent is the value stored under "mobile", defaulting to an empty string.
            val userId = SpUtil.getString(_mActivity, "mobile", "")
            presenter.submitFeedback(userId, word, content, compositeDisposable)
        }, {
        })
        // The click subscription is added to the fragment's compositeDisposable so it can be
        // disposed with the fragment.
        compositeDisposable.add(disposable)
    }

    companion object {
        fun newInstance(value: String?) =
                SearchFeedbackFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable("value", value)
                    }
                }
    }
}
