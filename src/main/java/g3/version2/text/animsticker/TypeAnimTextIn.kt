package g3.version2.text.animsticker

/**
 * The in animations a text can have, in the order the animation list shows them;
 * NONE_IN is no animation. The name is saved with the project and names the preview picture.
 */
enum class TypeAnimTextIn {
    NONE_IN,
    SLIDE_LEFT_TO_RIGHT_IN,
    SLIDE_RIGHT_TO_LEFT_IN,
    SLIDE_BOTTOM_TO_TOP_IN,
    SLIDE_TOP_TO_BOTTOM_IN,
    SLIDE_JUDDER_UP_IN,
    CLOCK_WIPE_IN,
    SUNRISE_IN,
    WIPE_LEFT_IN,
    WIPE_RIGHT_IN,
    WIPE_UP_IN,
    WIPE_DOWN_IN,
    FADE_WIPE_LEFT_IN,
    FADE_WIPE_RIGHT_IN,
    FADE_WIPE_UP_IN,
    FADE_WIPE_DOWN_IN,
    TYPE_1_IN,
    KARAOKE_IN,
    GROW_IN,
    TURN_HORIZONTAL_IN,
    OPEN_IN,
    BOING_IN,
    ZOOM_IN_IN,
    ZOOM_OUT_IN,
    BLUR_IN,
    BOUNCE_IN_IN,
    ROLL_IN_IN,
    SPRING_IN
}
