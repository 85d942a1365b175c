/*
 * Collects a phone number and an optional invite code, confirms the full number in a dialog, then
 * stores both in LoginChecker and asks LoginCodeSender to send a code. initView picks a default
 * area from the locale and wires the listeners. The area label and phone field are shared by
 * removeCountryCodeFromPhone, buildFullPhoneNumber and showConfirmDialog, so the prefix cleanup
 * must run before the number is built. Analytics events mark page entry, clicks and time spent.
 */
package unnamed

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.bravovel.freshstore.R
import com.bravovel.freshstore.data.DialogButBean
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import kotlinx.android.synthetic.main.user_fragment_login_def.*
import org.json.JSONObject
import java.util.ArrayList

class LoginFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.user_fragment_login_def

    /**
     * Page entry time in epoch milliseconds, set by initView and read by onDestroyView for
     * start_time and stay_duration; it stays 0 if initView never ran.
     */
    private var startTime = 0L

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        startTime = System.currentTimeMillis()
        // Below API 21 the tag is empty, so no branch below matches and the area defaults to +62.
        val language = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LanguageUtil.getLocale().toLanguageTag()
        } else ""
        // Matched by substring, so a tag such as zh-CN gives +86 and en-US falls through to +62.
        val defArea = if (language.contains("CN")) "+86"
        else if (language.contains("HK")) "+852"
        else if (language.contains("SG")) "+65"
        else "+62"
        val utmContent = EventTracker.getInstance().getString("utm_content")
        // A non-empty utm_content locks the invite field to that value; an empty one leaves it
        // editable and blank.
        invitationCodeEt.isEnabled = utmContent.isEmpty()
        invitationCodeEt.setText(utmContent)
        LoginChecker.setInviteCode("")
        areaTv?.text = defArea
        updateHintVisibility(defArea)
        phoneEt?.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                removeCountryCodeFromPhone()
            }
        }
        // Leaving without a login also drops the stored sharePickPointId from the tracker.
        tbv_title.setBackIconClickListener {
            _mActivity.finish()
            if (!LoginChecker.isLoggedIn()) {
                EventTracker.getInstance().remove("sharePickPointId")
            }
        }
        phoneEt?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only the alpha follows the text length: 1 for any text, 0.5 when empty.
                if (s?.length ?: 0 > 0) {
                    loginButton?.alpha = 1.0f

                } else {
                    loginButton?.alpha = 0.5f
                }
            }
        })
        loginButton?.setOnClickListener {
            // Strips a typed 62 prefix first, so the dialog's full number is built with the
            // updated area.
            removeCountryCodeFromPhone()
            showConfirmDialog()
            try {
                val phone = phoneEt?.text?.toString()?.trim()
                val inviteCode = invitationCodeEt?.text?.toString().orDefault("")
                val obj = JSONObject()
                obj.put("phone_number", phone)
                obj.put("invite_code", inviteCode)
                SensorsDataAPI.sharedInstance()
                    .track("loginInputPhoneNumNextClick", obj)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The picker gets the title bar height and the current area; the label is hidden while it
        // shows, and a pick updates both the label and the hint.
        areaTv?.setOnClickListener {
            val height = tbv_title.height
            val pad = PhoneAreaDialog.newInstance(
                height,
                areaTv?.text?.toString()
            )
            pad.setCallback(object : BaseDialogFragment2.EmptyCallback() {
                override fun onShow() {
                    areaTv?.makeGone()
                }

                override fun onDismiss() {
                    areaTv?.makeVisible()
                }
            })
            pad.setAreaListener {
                areaTv?.text = it
                updateHintVisibility(it)
            }
            pad.showDialog(childFragmentManager)
        }
        SensorsDataAPI.sharedInstance().track("loginInputPhoneNumEnterPageView")
    }

    // A number typed with a leading 62 is moved to the +62 area code
    fun removeCountryCodeFromPhone() {
        val phoneText = phoneEt?.text?.toString()?.trim()
        // Example: area +86 and text 62812345 become area +62 and text 812345; any text starting
        // with 62 is rewritten, whatever the area was.
        if (phoneText?.startsWith("62") == true) {
            areaTv?.text = "+62"
            phoneEt?.setText(
                phoneText.substring(2))
        }
    }

    /**
     * Drops the first character of the area, taken to be the plus sign, and appends the trimmed
     * phone text: area +852 and " 91234567 " give 85291234567. It uses non-null view access, so it
     * must be called while the view exists.
     */
    fun buildFullPhoneNumber(): String {
        var area = areaTv.text.toString()
        // An area shorter than two characters would leave an empty prefix, so it falls back to
        // +62.
        if (area.length < 2) {
            area = "+62"
        }
        val prefix = area.substring(1)
        val suffix = phoneEt.text.toString().trim()
        return "$prefix$suffix"
    }

    private fun updateHintVisibility(area: String) {
        // Substring test, so any area containing 62, such as +62, shows the hint.
        if (area.contains("62")) {
            hintTv.makeVisible()
        } else {
            hintTv.makeInvisible()
        }
    }

    fun showConfirmDialog() {
        val phone = phoneEt?.text?.toString()
            .orDefault("")
        val invite = invitationCodeEt?.text?.toString()
            .orDefault("")
        // An empty phone field shows no dialog at all.
        if (phone.isNotEmpty()) {
            val buttons = arrayOf(
                DialogButBean(
                    getString(
                        R.string.login_phone_input_alter
                    ), ContextCompat.getColor(requireContext(), R.color.color_444444)
                ),
                DialogButBean(
                    getString(
                        R.string.login_phone_input_right
                    ), ContextCompat.getColor(requireContext(), R.color.color_444444)
                )
            )
            val buttonList = ArrayList(buttons.toList())
            val fullPhone = buildFullPhoneNumber()
            CommonDialog.create()
                .setTitle(
                    getString(
                        R.string.login_phone_input_right_affirm
                    )
                )
                .setMessage(LoginChecker.formatPhone(fullPhone))
                .setData(buttonList)
                .setOnCommonDialogListener(object : CommonDialog.OnCommonDialogListener {
                    override fun onItemClick(dialog: CommonDialog, index: Int, bean: DialogButBean?) {
                        // Index 0 is the alter button and index 1 the confirm button, following
                        // the order of buttonList.
                        if (index > 0) {
                            try {
                                val obj = JSONObject()
                                obj.put("phone_number", phone)
                                obj.put("invite_code", invite)
                                SensorsDataAPI.sharedInstance().track(
                                    "loginInputPhoneNumMakesureClick", obj)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // Analytics get the raw field text, while LoginChecker gets the number
                            // with the area prefix; only this confirm path stores it and sends the
                            // code.
                            LoginChecker.setPhone(fullPhone)
                            LoginChecker.setInviteCode(invite)
                            LoginCodeSender.send(this@LoginFragment)
                        } else {
                            try {
                                val obj = JSONObject()
                                obj.put("phone_number", phone)
                                obj.put("invite_code", invite)
                                SensorsDataAPI.sharedInstance()
                                    .track("loginInputPhoneNumChangeClick", obj)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                })
                .showDialog(childFragmentManager)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        try {
            val str = _mActivity.intent.getStringExtra(
                "key_login_source")
            val obj = JSONObject()
            // source is sent only when sourcePage is set, chosen by select between its class name
            // and the key_login_source extra according to whether that extra is empty or null.
            sourcePage?.let {
                obj.put(
                    "source", str.isEmptyOrNull().select(it.javaClass.simpleName, str)
                )
            }
            obj.put("start_time", startTime)
            obj.put("end_time", System.currentTimeMillis())
            obj.put("stay_duration", System.currentTimeMillis() - startTime)
            SensorsDataAPI.sharedInstance()
                .track("loginInputPhoneNumEndPageView", obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
