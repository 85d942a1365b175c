/*
 * Sealed dispatcher base that is both a MainDispatcher and a DelayProvider, exposing an immediate
 * variant.
 */
package unnamed

sealed class DelayedDispatcher : MainDispatcher(), DelayProvider {

    abstract val immediate: DelayedDispatcher
}
