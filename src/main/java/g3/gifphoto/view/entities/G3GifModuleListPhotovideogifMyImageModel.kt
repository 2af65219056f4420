package g3.gifphoto.view.entities

/**
 * One picked photo: idFolder indexes the folder list it came from, nameFolder is
 * "<index>_<folder name>". Equality and toString cover these three fields only, so a selection
 * list can be searched by path through its toString.
 */
data class G3GifModuleListPhotovideogifMyImageModel(
    var idFolder: Int,
    var nameFolder: String,
    var pathImage: String?
) {
    var isSelect: Boolean = false
}
