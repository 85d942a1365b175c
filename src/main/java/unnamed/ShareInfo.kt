/*
 * Serializable holder for a share's url, title, description, image and checkshare flag.
 */
package unnamed

import java.io.Serializable

class ShareInfo(val url: String, val checkshare: Boolean, val title: String, val desc: String, val img: String) : Serializable {
}
