package g3.version2.text.animsticker

/**
 * The combo animations a text can have, in the order the animation list shows them;
 * NONE is no animation. The name is saved with the project and names the preview picture.
 */
enum class TypeAnimTextCombo {
    NONE,
    PROJECTOR_1_COMBO,
    RAINBOW_COMBO,
    RAINBOW_1_COMBO,
    PROJECTOR_2_COMBO,
    PROJECTOR_3_COMBO,
    WAVE_COMBO,
    ROTATE_COMBO,
    FOLD_COMBO,
    RETRO_METRO_COMBO,
    DUTCH_FIELD_COMBO,
    RIVER_NIGHTS_COMBO,
    SPRING_PASTELS_COMBO,
    C006_COMBO,
    M006_COMBO,
    MAP_COMBO,
    SPOOKY_COMBO,
    RANDOM_BOUNCE_COMBO,
    LOADING_COMBO,
    SCROLL_TOP_TO_BOTTOM_COMBO,
    SCROLL_BOTTOM_TO_TOP_COMBO,
    SCROLL_RIGHT_TO_LEFT_COMBO,
    SCROLL_LEFT_TO_RIGHT_COMBO,
    FLIP_COMBO,
    ROTATE_DEFAULT_COMBO,
    FLASH_COMBO,
    SHAKE_1_COMBO,
    SWING_COMBO,
    PULSE_COMBO
}
