package g3.videoeditor.myenum

/**
 * What fills a clip's frame around the picture: a colour, an image or a blur of the clip.
 */
enum class TypeBackground {
    COLOR, IMAGE, BLUR
}
