/*
 * Names the system property that sets the kotlinx.coroutines IO dispatcher parallelism.
 */
package unnamed

const val IO_PARALLELISM_PROPERTY = "kotlinx.coroutines.io.parallelism"
