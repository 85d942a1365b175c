/*
 * Declares a holder class that adds no members to BaseHolder.
 */
package unnamed

class SerializedMapHolder : BaseHolder() {
}
