/*
 * Subclasses CollectionUtils without adding or overriding any members.
 */
package unnamed

class CollectionUtils2() : CollectionUtils()
