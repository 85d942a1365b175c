/*
 * Declares a holder type that adds nothing to BaseHolder.
 */
package unnamed

class EmptyStateHolder : BaseHolder()
