/*
 * Declares ten slide transition kinds; MEMORY1 is last, at ordinal 9.
 */
package g3.version2.photos.transition.enum_

enum class TypeTransitionSlide {
    BLINDS,
    PANE,
    SQUEEZE,
    OPEN,
    SWITCH,
    CLOCK_WIPE,
    WINDMILL,
    BOUNCE,
    CUBE,
    MEMORY1
}
