/*
 * Adds nothing to BaseAddressFragment; all of its behaviour comes from the base class.
 */
package unnamed

class DefaultAddressFragment : BaseAddressFragment() {
}
