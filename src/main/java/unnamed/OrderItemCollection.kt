/*
 * Collection of MatchGroup entries with nullable lookup by index.
 */
package unnamed

import kotlin.text.MatchGroup
interface OrderItemCollection : Collection<MatchGroup> {
    operator fun get(index: Int): MatchGroup?
}
