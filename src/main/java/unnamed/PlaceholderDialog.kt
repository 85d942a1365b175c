/*
 * Inherits everything from BasePlaceholderDialog without overriding anything.
 */
package unnamed

class PlaceholderDialog : BasePlaceholderDialog() {

}
