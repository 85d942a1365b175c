/*
 * Package names to detect, as the start-up config gives them; null until set.
 */
package com.bravovel.freshstore.data

/** The start-up config's list of app packages to detect on the device. */
class DetectPackageConfig {
    var packageNames: List<String>? = null
}
