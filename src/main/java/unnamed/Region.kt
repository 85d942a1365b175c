/*
 * Holds a province, city, county and level id as non-null strings.
 */
package unnamed

class Region(val province: String, val city: String, val county: String, val levelId: String)
