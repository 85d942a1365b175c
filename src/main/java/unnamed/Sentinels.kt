/*
 * Declares two internal marker symbols, NULL and DONE, exposed to Java as static fields of
 * Sentinels.
 */
@file:JvmName("Sentinels")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.internal.Symbol

@JvmField
internal val NULL_VALUE = Symbol("NULL")

@JvmField
internal val DONE_VALUE = Symbol("DONE")
