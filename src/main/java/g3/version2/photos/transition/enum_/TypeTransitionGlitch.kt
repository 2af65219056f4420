/*
 * Declares eleven glitch transition kinds, GLITCH1 through GLITCH11, in order.
 */
package g3.version2.photos.transition.enum_

enum class TypeTransitionGlitch {
    GLITCH1,
    GLITCH2,
    GLITCH3,
    GLITCH4,
    GLITCH5,
    GLITCH6,
    GLITCH7,
    GLITCH8,
    GLITCH9,
    GLITCH10,
    GLITCH11
}
