package g3.version2.photos

/**
 * Where added clips go: at the end, or before or after the current clip.
 */
enum class AddTo {
    END, LEFT, RIGHT
}
