package g3.videoeditor.myenum

/** What the editor was opened for: a new video, a saved project or a template. */
enum class TypeProjectVideo {
    NONE, PROJECT, TEMPLATE
}
