/*
 * lp2 carries a name; it is documented, kept in binaries, and allowed on functions, property
 * accessors and files.
 */
package unnamed

@cl3
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.FILE
)

annotation class lp2(val name: String) {
}
