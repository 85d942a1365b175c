/*
 * Declares a class annotation of strings, int arrays and an int, each stored under a one-letter
 * element name.
 */
package unnamed

/**
 * Every element defaults to empty, except version, which defaults to 1.
 */
@Target(AnnotationTarget.CLASS)
@SinceKotlin("1.3")
annotation class DebugMetadata(
    @ElementName("c") val className: String = "",
    @ElementName("f") val fileName: String = "",
    @ElementName("i") val counts: IntArray = [],
    @ElementName("l") val offsets: IntArray = [],
    @ElementName("m") val moduleName: String = "",
    @ElementName("n") val names: Array<String> = [],
    @ElementName("s") val strings: Array<String> = [],
    @ElementName("v") val version: Int = 1
)
