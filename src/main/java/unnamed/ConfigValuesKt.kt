/*
 * Internal top-level shortcuts that hand their arguments unchanged to ConfigLookup or
 * ConfigDefaults and return whatever those return.
 */
package unnamed

internal val defaultCount: Int
	get() = ConfigDefaults.count()

internal fun getIntConfig(haystack: String, needle1: Int, needle2: Int, defaultValue: Int): Int =
		ConfigLookup.getInt(haystack, needle1, needle2, defaultValue)

internal fun getLongConfig(haystack: String, needle1: Long, needle2: Long, defaultValue: Long): Long =
		ConfigLookup.getLong(haystack, needle1, needle2, defaultValue)

internal fun getStringConfig(needle: String): String? =
		ConfigDefaults.getString(needle)

internal fun getBoolConfig(needle: String, defaultValue: Boolean): Boolean =
		ConfigLookup.getBoolean(needle, defaultValue)
