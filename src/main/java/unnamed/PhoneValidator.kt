/*
 * Null counts as not a phone number; otherwise String.isValidPhone decides.
 */
package unnamed

/** The phone number check of the address and login pages (String.isValidPhone). */
object PhoneValidator {
    @JvmStatic
    fun isPhoneNumber(phone: String?): Boolean = phone?.isValidPhone == true
}
