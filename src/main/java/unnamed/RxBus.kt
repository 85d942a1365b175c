package unnamed

import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject
import io.reactivex.Observable


/**
 * product event RxBus in this Project.
 * @Description : a simple bus of RxJava
 */
class RxBus private constructor() : EventBus {
    /**
     * product bus provider
     */
    val observable: Observable<Any>
        get() = mBus

    /**
     * a RxBus BusProvider in this Rx bus
     */
    private val mBus: Subject<Any> = PublishSubject.create<Any>()

    /**
     * determine if this bus has observers
     * @return true : exist observers
     * false : no observers
     */
    fun hasSubscribers(): Boolean {
        return mBus.hasObservers()
    }

    /**
     * post an event to the bus
     * @param obj event object
     */
    override fun post(obj: Any) {
        // Only observers subscribed at posting time receive the event; with no observers it is
        // dropped, as a PublishSubject keeps nothing.
        mBus.onNext(obj)
    }

    /**
     * observe on event object
     * @param clazz  event Class
     * @param <T> generic
     * @return an event observable
     */
    override fun <T> ofType(clazz: Class<T>): Observable<T> {
        // Filters by instance check, so supertype observers also get subclass events.
        return mBus.ofType(clazz)
    }

    /** The same as ofType. */
    fun <T> toObservable(clazz: Class<T>): Observable<T> = ofType(clazz)

    private object Holder {
        val instance: RxBus = RxBus()
    }

    companion object {

        val instance: RxBus
            get() = Holder.instance

        /** The same bus, under the name the push service posts to. */
        val EventBusInstance: RxBus
            get() = Holder.instance
        /** The same bus, under the names some pages use. */
        @JvmStatic
        @JvmName("sharedInstance")
        fun getInstance(): RxBus = instance

        val bus: RxBus
            get() = instance

        fun get(): RxBus = instance
    }
}
