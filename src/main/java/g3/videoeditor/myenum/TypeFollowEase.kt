package g3.videoeditor.myenum

/** What a path animation's ease drives (ValueMovePath). */
enum class TypeFollowEase {
    POSITION
}
