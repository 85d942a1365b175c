@file:JvmName("Sentinels")

package unnamed

/**
 * Each is a distinct marker object, not a real value.
 */
@JvmField
internal val NULL_VALUE = Symbol("NULL")

@JvmField
internal val DONE_VALUE = Symbol("DONE")
