/*
 * Marker interface for a function type, covariant in its result R.
 */
package unnamed

interface Function<out R>
