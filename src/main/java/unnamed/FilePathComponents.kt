/*
 * Holds a root file and a list of path segments, and rebuilds a File from any slice of those
 * segments.
 */
package unnamed

import java.io.File

data class FilePathComponents(val root: File, val segments: List<File>) {

    fun f(): String {
        return root.path
    }

    fun h(): Int {
        return segments.size
    }

    fun i(): Boolean {
        return root.path.isNotEmpty()
    }

    /**
     * Requires 0 <= beginIndex <= endIndex <= segment count and leaves out root; e.g. segments a,
     * b, c with (1, 3) give b/c.
     */
    fun j(beginIndex: Int, endIndex: Int): File {
        if (beginIndex < 0 || beginIndex > endIndex || endIndex > h()) {
            throw IllegalArgumentException()
        } else {
            return segments.subList(beginIndex, endIndex).joinToString(separator = File.separator).let { File(it) }
        }
    }
}
