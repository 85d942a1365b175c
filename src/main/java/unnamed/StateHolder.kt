/*
 * Wraps one ListHolder in a read-only field that Java sees directly.
 */
package unnamed

class StateHolder(@JvmField val state: ListHolder)
