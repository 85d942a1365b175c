package unnamed

/** Posted when a recipe is added to (collected true) or removed from the favourites. */
open class FavoriteEvent(val id: String?, val collected: Boolean)
