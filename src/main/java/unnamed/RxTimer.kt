/*
 * Builds main-thread countdowns from RxJava's intervalRange.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/** Countdowns on the main thread. */
object RxTimer {
    /** Emits the seconds left once a second, from seconds down to 0 (nothing for a negative count). */
    fun countdown(seconds: Long): Observable<Long> {
        if (seconds < 0) return Observable.empty()
        // This emits seconds + 1 ticks with no initial delay, and map turns tick n into seconds -
        // n, so a count of 3 emits 3, 2, 1, 0.
        return Observable.intervalRange(0, seconds + 1, 0, 1, TimeUnit.SECONDS)
            .map { seconds - it }
            .observeOn(AndroidSchedulers.mainThread())
    }
}
