/*
 * Holds one shared string key so callers agree on its exact spelling.
 */
package com.bravovel.freshstore.data

object KeyEvent {
    const val KEY_VERIFICATION_CODE = "verification_code"
}
