/*
 * Adds closure-taking versions of Handler's timed posts. Each wraps the closure in a Runnable,
 * posts it and returns that Runnable to the caller.
 */
package unnamed

import android.os.Handler
import java.lang.Runnable

import androidx.core.os.HandlerCompat as HandlerTokenPoster

/**
 * Like [Handler.postAtTime] but taking a closure.
 */
fun Handler.postAtTime(uptimeMillis: Long, token: Any? = null, action: () -> Unit): Runnable = TimedAction(action).also { postAtTime(it, token, uptimeMillis) }

/**
 * Like [Handler.postDelayed] but taking a closure.
 */
fun Handler.postDelayed(delayMillis: Long, token: Any? = null, action: () -> Unit): Runnable {
    val runnable = DelayedAction(action)
    // A null token takes the plain Handler.postDelayed, while a token goes through HandlerCompat's
    // token-accepting postDelayed.
    if (token == null) {
        postDelayed(runnable, delayMillis)
    } else {
        HandlerTokenPoster.postDelayed(this, runnable, token, delayMillis)
    }
    return runnable
}

private class TimedAction(private val action: () -> Unit) : Runnable {
    override fun run() = action()
}

private class DelayedAction(private val action: () -> Unit) : Runnable {
    override fun run() = action()
}
