package unnamed

/** Small value helpers. */
object ObservableUtils {
    /** The value, or the default when it is null. */
    @JvmStatic
    fun <T> orDefault(value: T?, default: T): T = value ?: default
}
