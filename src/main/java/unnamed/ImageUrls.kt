/*
 * Tells image addresses apart from blank or video ones by the path's ending, ignoring any query
 * string and letter case.
 */
package unnamed

/**
 * True for an address that is no image to show: a blank one, or a video's (mp4, mov, m3u8).
 */
fun String.isInvalidVideoImgOrUrl(): Boolean {
    // For example, "a/B.MP4?x=1" becomes "a/b.mp4", which matches.
    val path = substringBefore('?').lowercase()
    return isBlank() || path.endsWith(".mp4") || path.endsWith(".mov") || path.endsWith(".m3u8")
}
