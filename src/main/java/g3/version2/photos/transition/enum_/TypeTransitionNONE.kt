/*
 * Single-constant enum, so NONE is its only value, at ordinal 0.
 */
package g3.version2.photos.transition.enum_

enum class TypeTransitionNONE {
    NONE
}
