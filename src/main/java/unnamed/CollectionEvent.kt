package unnamed

/** FavoriteEvent under the name the recipe search posts it by: one event, so one subscriber hears both pages. */
class CollectionEvent(id: String?, collected: Boolean) : FavoriteEvent(id, collected)
