/*
 * Both checks answer from Kotlin's isNullOrEmpty, so text of only spaces counts as not empty.
 */
package unnamed

/** Text checks: empty means null or of length 0. */
object StringChecks {
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()

    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()
}
