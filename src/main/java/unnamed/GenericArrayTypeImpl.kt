/*
 * Represents an array type whose component is a given Type, such as T[], and names it by the
 * element's string form plus [].
 */
package unnamed

import java.lang.reflect.GenericArrayType
import java.lang.reflect.Type

class GenericArrayTypeImpl(@JvmField val elementType: Type) : GenericArrayType, TypeNameProvider {

    override fun getGenericComponentType(): Type = elementType

    override fun getTypeName(): String = "${typeToString(elementType)}[]"

    override fun equals(other: Any?): Boolean {
        // Equal to any GenericArrayType with an equal component, whatever its class.
        return other is GenericArrayType && genericComponentType == other.genericComponentType
    }

    override fun hashCode(): Int = genericComponentType.hashCode()

    override fun toString(): String = typeName
}
