/*
 * Subclasses kotlin.io FileSystemException, imported under another name, for one file.
 */
package unnamed

import java.io.File

import kotlin.io.FileSystemException as FileTreeBase

class FileBackedStore(file: File) : FileTreeBase(file)
