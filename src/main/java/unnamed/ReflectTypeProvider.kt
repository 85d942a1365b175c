package unnamed

import java.lang.reflect.Type

/**
 * Usable only when compiling against Kotlin API version 1.4 or later.
 */
@SinceKotlin("1.4")
internal interface ReflectTypeProvider : tq2 {
    /**
     * Returns the Java [Type] of this element, or `null` if there is none.
     */
    fun getJavaType(): Type?
}
