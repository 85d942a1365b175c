package unnamed

/**
 * Indicates the kinds of program element to which an annotation type is applicable.
 *
 * @property allowedTargets The list of allowed kinds of elements.
 */
@MustBeDocumented
@kotlin.annotation.Target(AnnotationTarget.ANNOTATION_CLASS)
@oz5(allowedTargets = [kc.ANNOTATION_CLASS])
@cl3
internal annotation class oz5(val allowedTargets: Array<kc>)
