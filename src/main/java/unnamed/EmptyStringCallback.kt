/*
 * Ignores the string it receives; passed where a callback is required.
 */
package unnamed

object EmptyStringCallback : Function1<String?, Unit> {
    override fun invoke(p1: String?) {
    }

}
