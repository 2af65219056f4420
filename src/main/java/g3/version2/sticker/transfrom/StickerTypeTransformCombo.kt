package g3.version2.sticker.transfrom

/**
 * A movement a sticker repeats while it is shown. NONE is no movement. The order is the order of the transform list.
 */
enum class StickerTypeTransformCombo {
    NONE,
    JIGGLE,
    WIPER,
    SCROLL_UP,
    SCROLL_LEFT,
    WOBBLE,
    ROTATE,
    FLIP,
    JUMP,
    PULSE,
    FLASH,
    SHAKE_1,
    SWING
}
