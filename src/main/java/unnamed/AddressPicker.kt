/*
 * Holds the drill-down picker's choices as process-wide mutable fields, so every page reading them
 * sees the same values until something sets them again.
 */
package unnamed

/**
 * The region chosen with the drill-down address picker: the names picked so far on each level,
 * and the selected* names of the last complete choice.
 */
object AddressPicker {
    var province: String? = null
    var city: String? = null
    var area: String? = null
    var district: String? = null
    var selectedProvince: String? = null
    var selectedCity: String? = null
    var selectedArea: String? = null

    enum class Level(val value: Int) { PROVINCE(0), CITY(1), COUNTY(2), DISTRICT(3) }
}
