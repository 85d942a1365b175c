/*
 * Captures the button's text at construction and restores it on finish; each tick disables the
 * button again.
 */
package unnamed

import android.os.CountDownTimer
import android.widget.TextView

/** The "send code" button's countdown: disabled and showing the seconds left, then enabled again with its first text. */
class VerifyCodeTimer(private val button: TextView, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
    private val text = button.text

    override fun onTick(millisUntilFinished: Long) {
        button.isEnabled = false
        // Whole seconds, rounded down, e.g. 59800 ms left shows "59s".
        button.text = "${millisUntilFinished / 1000}s"
    }

    override fun onFinish() {
        button.isEnabled = true
        button.text = text
    }
}
