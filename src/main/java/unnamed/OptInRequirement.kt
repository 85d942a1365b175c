@file:Suppress("DEPRECATED_SINCE_KOTLIN_OUTSIDE_KOTLIN_SUBPACKAGE")

package unnamed

/**
 * Meta-annotation for annotation classes; deprecated in favor of [RequiresOptIn].
 *
 * @property level The severity level, [Level.ERROR] by default.
 */
@Target(AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.BINARY)
@Deprecated("Please use RequiresOptIn instead.")
@DeprecatedSinceKotlin(warningSince = "1.4", errorSince = "1.6")
@SinceKotlin("1.2")
public annotation class OptInRequirement(
    val level: Level = Level.ERROR,
) {

    /**
     * Severity levels.
     */
    public enum class Level {

        /**
         * Use of the marked API is reported as a warning.
         */
        WARNING,

        /**
         * Use of the marked API is reported as a compile error. This is the default.
         */
        ERROR,
    }
}
