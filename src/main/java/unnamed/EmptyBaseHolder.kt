/*
 * Declares EmptyBaseHolder, a BaseHolder subclass adding no members.
 */
package unnamed

class EmptyBaseHolder : BaseHolder()
