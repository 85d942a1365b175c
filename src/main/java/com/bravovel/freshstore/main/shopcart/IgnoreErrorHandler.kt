/*
 * Error callback that accepts any Throwable and silently drops it.
 */
package com.bravovel.freshstore.main.shopcart

val IgnoreErrorHandler: (Throwable) -> kotlin.Unit = {
}
