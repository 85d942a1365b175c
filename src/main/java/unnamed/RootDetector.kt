/*
 * Reports true once any of five fixed su paths exists, rechecking the files on every call through
 * the one shared instance.
 */
package unnamed

import java.io.File

/**
 * Detects a rooted device by an su binary in the usual places.
 */
class RootDetector private constructor() {
    fun isDetected(): Boolean =
        listOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su", "/vendor/bin/su").any { File(it).exists() }

    companion object {
        val instance = RootDetector()
    }
}
