/*
 * Builds once-a-second countdown streams whose values arrive on the main thread.
 */
package unnamed

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

object ObservableFactory {
    /**
     * Counts down on the main thread, one value a second: seconds, seconds - 1, ... 0, then
     * completes. Null or negative seconds give a single 0.
     */
    fun countdown(seconds: Long?): Observable<Long> {
        val start = Math.max(seconds ?: 0L, 0L)
        // For seconds = 3, intervalRange emits 0, 1, 2, 3, the first at once and then one per
        // second, and the map turns them into 3, 2, 1, 0.
        return Observable.intervalRange(0, start + 1, 0, 1, TimeUnit.SECONDS)
            .map { start - it }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /** The same as countdown. */
    fun interval(seconds: Long?): Observable<Long> = countdown(seconds)
}
