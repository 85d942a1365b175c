/*
 * Small concurrency helpers: a reflective switch for a scheduled executor's remove-on-cancel
 * policy, an identity-based set, a copy-on-write list factory and a lock wrapper.
 */
package unnamed

import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.locks.ReentrantLock

/**
 * Looked up once by reflection; null when the method can't be found or the lookup throws.
 */
@JvmField
internal val removeOnCancelPolicyMethod =
    try {
        ScheduledThreadPoolExecutor::class.java.getMethod("setRemoveOnCancelPolicy", Boolean::class.java)
    } catch (e: Throwable) { null }

internal fun <E> identitySet(expectedSize: Int): MutableSet<E> =
    Collections.newSetFromMap(IdentityHashMap<E, Boolean>(expectedSize))

/**
 * Returns true only when the executor is a ScheduledThreadPoolExecutor, the method was found and
 * the call doesn't throw; otherwise false.
 */
internal fun setRemoveOnCancelPolicy(executor: Executor): Boolean =
    try {
        (executor as? ScheduledThreadPoolExecutor)?.let { scheduledExecutor ->
            removeOnCancelPolicyMethod?.let { method -> method.invoke(scheduledExecutor, true); return true }
        }
        false
    } catch (e: Throwable) { false }

internal fun <E> newCopyOnWriteList(): MutableList<E> = CopyOnWriteArrayList<E>()

internal inline fun <T> ReentrantLock.withLock(action: () -> T): T {
    lock()
    try {
        return action()
    } finally {
        unlock()
    }
}
