/*
 * Throwable callback with an empty body, so every error is discarded.
 */
package com.bravovel.freshstore.main.shopcart

val IgnoreErrorAction: (Throwable) -> kotlin.Unit = {
}
