/*
 * Creates one shared marker object, named REMOVE_PREPARED, when first loaded.
 */
package unnamed

@NullableField val removePreparedMarker: Any = NamedMarker("REMOVE_PREPARED")


private fun noop() = Unit
