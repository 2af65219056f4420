/*
 * Groups transition choices into ten categories, each case wrapping one value of its own category
 * type, so a chosen transition carries both its family and its specific kind.
 */
package g3.version2.photos.transition

import g3.version2.photos.transition.enum_.TypeTransitionBasic
import g3.version2.photos.transition.enum_.TypeTransitionCamera
import g3.version2.photos.transition.enum_.TypeTransitionEffect
import g3.version2.photos.transition.enum_.TypeTransitionFilm
import g3.version2.photos.transition.enum_.TypeTransitionGlitch
import g3.version2.photos.transition.enum_.TypeTransitionMask
import g3.version2.photos.transition.enum_.TypeTransitionNONE
import g3.version2.photos.transition.enum_.TypeTransitionSever
import g3.version2.photos.transition.enum_.TypeTransitionSlice
import g3.version2.photos.transition.enum_.TypeTransitionSlide

/**
 * Being sealed, every subtype is declared here, so a when over TypeTransition is exhaustive
 * without an else branch, and adding a case makes each such when handle it.
 */
sealed class TypeTransition {

    /**
     * As data classes, two instances are equal only when they are the same case holding equal
     * typeTransition values.
     */
    data class NONE(val typeTransition: TypeTransitionNONE) : TypeTransition()

    data class BASIC(val typeTransition: TypeTransitionBasic) : TypeTransition()

    data class MASK(val typeTransition: TypeTransitionMask) : TypeTransition()

    data class SLIDE(val typeTransition: TypeTransitionSlide) : TypeTransition()

    data class EFFECT(val typeTransition: TypeTransitionEffect) : TypeTransition()

    data class SEVER(val typeTransition: TypeTransitionSever) : TypeTransition()

    data class CAMERA(val typeTransition: TypeTransitionCamera) : TypeTransition()

    data class FILM(val typeTransition: TypeTransitionFilm) : TypeTransition()

    data class GLITCH(val typeTransition: TypeTransitionGlitch) : TypeTransition()

    data class SLICE(val typeTransition: TypeTransitionSlice) : TypeTransition()
}
