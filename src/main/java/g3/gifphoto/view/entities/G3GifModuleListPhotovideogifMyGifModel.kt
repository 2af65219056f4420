/*
 * Holds a GIF's name, path and type, each null until set.
 */
package g3.gifphoto.view.entities

class G3GifModuleListPhotovideogifMyGifModel {
    var nameMyGif: String? = null
    var pathMyGif: String? = null
    var typeMyGif: String? = null
}
