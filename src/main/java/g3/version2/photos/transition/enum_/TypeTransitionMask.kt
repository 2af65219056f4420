/*
 * Declares eleven mask transition kinds; each numbered constant is distinct from its base.
 */
package g3.version2.photos.transition.enum_

enum class TypeTransitionMask {
    CIRCLE,
    CIRCLE1,
    STAR,
    STAR1,
    HEART,
    HEART1,
    HEART2,
    INK,
    ERASURE,
    CLOUDS,
    CLOUDS1
}
