/*
 * Each show builds a new AlertDialog whose message is a new four-digit challenge from 1000 to
 * 9999.
 */
package unnamed

import android.app.Activity
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.bravovel.freshstore.R
import java.util.UUID

/**
 * Shown when a number reached its limit of code checks (maxVerifyTimes): the user retypes the
 * shown challenge to prove a person is trying; on a match the listener gets the check's id (the
 * "rid" the next login sends), on a mismatch a new challenge is shown.
 */
class VerificationCodeDialog(private val activity: Activity, private val maxVerifyTimes: Int) {
    private var listener: ((String) -> Unit)? = null

    fun setSuccessListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    fun show() {
        // A wrong answer calls show again, so every retry gets a new number; the answer is trimmed
        // first, e.g. " 4821 " matches 4821.
        val challenge = (1000..9999).random().toString()
        val input = EditText(activity)
        // On a match the id is a random UUID with its dashes removed, 32 hex characters. Cancel
        // closes without calling the listener, and a match before setSuccessListener calls
        // nothing.
        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.login_verify_limit, maxVerifyTimes))
            .setMessage(challenge)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                if (input.text.toString().trim() == challenge) listener?.invoke(UUID.randomUUID().toString().replace("-", ""))
                else show()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
