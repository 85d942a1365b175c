/*
 * Interface adding targetClass to FunctionBase.
 */
package unnamed

interface ScopeHolder: FunctionBase {
    val targetClass: Class<*>
}
