/*
 * Declares a sealed, covariant base type Option with no members.
 */
package unnamed

sealed class Option<out T>
