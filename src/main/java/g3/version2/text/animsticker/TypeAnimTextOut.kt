package g3.version2.text.animsticker

/**
 * The out animations a text can have, in the order the animation list shows them;
 * NONE_OUT is no animation. The name is saved with the project and names the preview picture.
 */
enum class TypeAnimTextOut {
    NONE_OUT,
    SLIDE_LEFT_OUT,
    SLIDE_RIGHT_OUT,
    SLIDE_TOP_OUT,
    SLIDE_BOTTOM_OUT,
    TYPE1_OUT,
    TYPE2_OUT,
    TYPE3_OUT,
    ZOOM_IN_OUT,
    ZOOM_OUT_OUT,
    SPIN_OUT_1_OUT,
    GROW_OUT,
    EXPAND_OUT,
    SPRING_OUT,
    HORIZONTAL_CLOSE_OUT,
    ROLL_OUT_OUT,
    TURN_HORIZONTAL_OUT,
    CLOCK_WIPE_OUT,
    BOING_OUT,
    FADE_OUT_OUT,
    WIPE_DOWN_OUT,
    WIPE_UP_OUT,
    WIPE_RIGHT_OUT,
    WIPE_LEFT_OUT,
    FADE_WIPE_UP_OUT,
    FADE_WIPE_DOWN_OUT,
    FADE_WIPE_RIGHT_OUT,
    FADE_WIPE_LEFT_OUT,
    SUNSET_OUT
}
