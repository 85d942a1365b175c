/*
 * Writes the chosen id through EventTracker's putString under one fixed key.
 */
package unnamed

/** The pick-up point (mitra) the user last chose, kept across runs. */
object PickPointCache {
    private const val KEY = "pickPointId"

    fun save(pickPointId: String?) {
        // Null is written as "", which replaces the id saved before.
        EventTracker.getInstance().putString(KEY, pickPointId ?: "")
    }

    /** The same as save. */
    fun savePickPointId(pickPointId: String?) = save(pickPointId)
}
