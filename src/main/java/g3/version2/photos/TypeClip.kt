package g3.version2.photos

/**
 * What a timeline clip is made from.
 */
enum class TypeClip {
    PHOTO, VIDEO
}
