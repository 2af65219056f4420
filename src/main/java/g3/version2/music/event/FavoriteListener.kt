package g3.version2.music.event

/**
 * Posted on the EventBus whenever a track is added to or removed from the favourites, so every
 * open music page can refresh.
 */
class FavoriteListener
