/*
 * Keeps the three-level picker's names in process-wide mutable fields; the level enum maps
 * province, city and county to 0, 1 and 2.
 */
package unnamed

/**
 * The region being chosen with the three-level region picker (AddressSelectFragment2): the names
 * picked so far on each level, read back when the county completes the Region.
 */
object AddressSelection {
    var province: String? = null
    var city: String? = null
    var county: String? = null

    enum class AddressLevel(val value: Int) { PROVINCE(0), CITY(1), COUNTY(2) }
}
