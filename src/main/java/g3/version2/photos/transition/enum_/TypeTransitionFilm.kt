/*
 * Declares seven film transition kinds, FILM1 through FILM7, in order.
 */
package g3.version2.photos.transition.enum_

enum class TypeTransitionFilm {
    FILM1,
    FILM2,
    FILM3,
    FILM4,
    FILM5,
    FILM6,
    FILM7
}
