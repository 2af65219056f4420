package g3.videoeditor.myenum

/**
 * How a photo leaves: moves, zooms, turns and fades; NONE is no exit. The order is the order of the transform list, whose position picks the constant.
 */
enum class TypeTransformOut {
    NONE,
    MOVE_LEFT_TO_RIGHT,
    MOVE_RIGHT_TO_LEFT,
    MOVE_TOP_TO_BOTTOM,
    MOVE_BOTTOM_TO_TOP,
    MOVE_LEFT_TOP_TO_RIGHT_BOTTOM,
    MOVE_RIGHT_TOP_TO_LEFT_BOTTOM,
    MOVE_LEFT_BOTTOM_TO_RIGHT_TOP,
    MOVE_RIGHT_BOTTOM_TO_LEFT_TOP,
    ZOOM_IN,
    ZOOM_OUT,
    ZOOM_IN_VERTICAL,
    ZOOM_IN_HORIZONTAL,
    ZOOM_OUT_VERTICAL,
    ZOOM_OUT_HORIZONTAL,
    MIX__ZOOM_IN__ROTATE_IN,
    MIX__ZOOM_OUT__ROTATE_OUT,
    MIX__MOVE_LEFT_TO_RIGHT__ZOOM_IN,
    MIX__MOVE_RIGHT_TO_LEFT__ZOOM_OUT,
    FADE_OUT
}
