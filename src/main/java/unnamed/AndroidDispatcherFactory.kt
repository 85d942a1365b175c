/*
 * Builds an AndroidMainDispatcher with a null argument, disregarding the other factories passed
 * in, and loads with priority -1.
 */
package unnamed

import kotlinx.coroutines.internal.MainDispatcherFactory

/**
 * Factory of main dispatchers.
 */
internal object AndroidDispatcherFactory : MainDispatcherFactory {
    override fun createDispatcher(allFactories: List<MainDispatcherFactory>) =
        AndroidMainDispatcher(null)

    override val loadPriority: Int
        get() = -1
}
