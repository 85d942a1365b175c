/*
 * Computes one path relative to another after normalizing both, rejecting cases it cannot express
 * and trimming a trailing separator from the result.
 */
package unnamed

import java.nio.file.Path
import java.nio.file.Paths

/**
 * Utility class for managing filesystem paths
 */
object PathUtils {
    private val currentDir: Path = Paths.get("")
    private val parentDir: Path = Paths.get("..")

    /**
     * Returns the relative path of [path] with respect to [base].
     */
    fun relativeTo(path: Path, base: Path): Path {
        @Suppress("NAME_SHADOWING") val base = base.normalize()
        @Suppress("NAME_SHADOWING") val path = path.normalize()
        val result = base.relativize(path)

        // Each leading ".." in base must be matched by ".." at the same index in path. For
        // example, base "../a" with path "b" throws, because "b" is not "..".
        for (i in 0 until minOf(base.nameCount, path.nameCount)) {
            if (base.getName(i) != parentDir) break
            if (path.getName(i) != parentDir)
                throw IllegalArgumentException("Unable to compute relative path")
        }

        // With an empty base and a different path, the normalized path itself is returned
        return if (path == base || base != currentDir) {
            val resultString = result.toString()
            // When the string form ends with the separator, the result is rebuilt from the string
            // without it.
            if (resultString.endsWith(result.fileSystem.separator)) result.fileSystem.getPath(resultString.dropLast(result.fileSystem.separator.length)) else result
        } else {
            path
        }
    }
}
