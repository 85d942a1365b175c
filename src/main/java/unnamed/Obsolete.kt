package unnamed

/** Marks a page kept from an older version of the app; message names what it was for. */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.CLASS)
annotation class Obsolete(val message: String = "")
