package unnamed

/**
 * Source-only marker for classes, constructors, functions and property accessors.
 */
@AnnotationMarker
@Retention(AnnotationRetention.SOURCE)
@MustBeDocumented
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.CLASS
)
/**
 * SOURCE retention means the marker is absent from class files and cannot be seen by reflection.
 */
public annotation class InternalApi
