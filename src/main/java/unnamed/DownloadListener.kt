/*
 * The apk and the error both arrive nullable, so implementations must check them before use.
 */
package unnamed

import java.io.File

/** Hears how an app-update download goes: started, cancelled, the apk ready, or failed. */
interface DownloadListener {
    fun start()
    fun cancel()
    fun onApkReady(apk: File?)
    fun onDownloadError(throwable: Exception?)
}
