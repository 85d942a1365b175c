/*
 * lo1 builds on zj4; in g0 a p60 cause returns true at once, and any other cause goes to b0.
 */
package unnamed

class lo1<T>(
        parentContext: nq0,
        channel: x40<T>
) : zj4<T>(parentContext, channel) {
    override fun g0(cause: Throwable): Boolean {
        if (cause is p60) return true
        return b0(cause)
    }
}
