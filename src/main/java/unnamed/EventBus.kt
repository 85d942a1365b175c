/*
 * getInstance always returns RxBus.instance, so every post and every subscriber meet on that one
 * bus.
 */
package unnamed

import io.reactivex.Observable

/** Posts app events to whoever observes their type. */
interface EventBus {
    fun post(obj: Any)

    fun <T> ofType(clazz: Class<T>): Observable<T>

    companion object {
        /** The app's bus (RxBus). */
        @JvmStatic
        fun getInstance(): EventBus = RxBus.instance
    }
}
