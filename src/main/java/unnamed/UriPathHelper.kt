package unnamed

import android.content.Context
import android.net.Uri
import com.blankj.utilcode.util.UriUtils

/** Turns a picked content link into a file path. */
object UriPathHelper {
    /** The path of the file behind uri (copied into the cache when needed), or null. */
    fun getPath(context: Context, uri: Uri): String? = UriUtils.uri2File(uri)?.absolutePath
}
