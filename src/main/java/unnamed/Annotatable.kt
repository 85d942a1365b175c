package unnamed

import java.lang.annotation.Annotation

/**
 * Uses java.lang.annotation.Annotation rather than kotlin.Annotation, so elements are Java
 * annotation instances.
 */
interface Annotatable {
    /**
     * The list of annotations directly present on this element.
     */
    val annotations: List<Annotation>
}
