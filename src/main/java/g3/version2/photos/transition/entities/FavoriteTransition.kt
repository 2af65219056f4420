/*
 * Immutable pair of a display name and an item key, compared by value.
 */
package g3.version2.photos.transition.entities

data class FavoriteTransition(val name: String, val keyItem: String)
