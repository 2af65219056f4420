/*
 * Single-constant enum; SEVER is its only value, with ordinal zero.
 */
package g3.version2.photos.transition.enum_

enum class TypeTransitionSever {
    SEVER
}
