/*
 * Implements a reflection WildcardType from an optional upper bound and an optional lower bound. A
 * missing upper bound reads as Object, and a missing lower bound reads as an empty array.
 */
package unnamed

import java.lang.reflect.Type
import java.lang.reflect.WildcardType

@TypeApiMarker
class WildcardTypeImpl(private val upperBound: Type?, private val lowerBound: Type?) : WildcardType, TypeImpl {

    override fun getUpperBounds(): Array<Type> {
        val upper = upperBound ?: Any::class.java
        return arrayOf(upper)
    }

    override fun getLowerBounds(): Array<Type> = if (lowerBound == null) arrayOf() else arrayOf(lowerBound)

    /**
     * Compares bounds with any WildcardType, so WildcardTypeImpl(null, null) equals a wildcard
     * whose upper bound is Object.
     */
    override fun equals(other: Any?): Boolean = other is WildcardType && upperBounds.contentEquals(other.upperBounds) &&
            lowerBounds.contentEquals(other.lowerBounds)

    override fun hashCode(): Int = upperBounds.contentHashCode() xor lowerBounds.contentHashCode()

    override fun toString(): String = typeName

    override fun getTypeName(): String {
        return when {
            // A lower bound takes precedence; an upper bound that is null or Object prints only
            // "?".
            lowerBound != null -> "? super ${typeToString(lowerBound)}"
            upperBound == null || upperBound == Any::class.java -> "?"
            else -> "? extends ${typeToString(upperBound!!)}"
        }
    }

    companion object {
        // "?"
        val STAR = WildcardTypeImpl(null, null)
    }
}
