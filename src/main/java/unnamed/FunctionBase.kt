/*
 * Interface exposing a collection of callable references named rules.
 */
package unnamed

interface FunctionBase {
    val rules: Collection<CallableRef<*>>
}
