/*
 * Subclass of kotlin.io FileSystemException carrying the file, other file and reason.
 */
package unnamed

import java.io.File

import kotlin.io.FileSystemException as FileTreeBase

class FileException(
    file: File,
    other: File? = null,
    reason: String? = null
) : FileTreeBase(file, other, reason)
