/*
 * Declares an empty interface marked with three annotations and no members to implement.
 */
package unnamed

@SinceVersion(version = "1.3")
@MarkerAnnotation
@ApiMarker
public interface MarkerInterface
