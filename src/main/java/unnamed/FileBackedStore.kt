package unnamed

import java.io.File

/**
 * Adds nothing and passes file straight to FileTreeBase.
 */
class FileBackedStore(file: File) : FileTreeBase(file)
