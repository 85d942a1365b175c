package unnamed

import kotlin.text.MatchGroup as w63
/**
 * Collection with indexed access; get is declared to return null as well as an element.
 */
interface OrderItemCollection : Collection<w63> {
    operator fun get(index: Int): w63?
}
