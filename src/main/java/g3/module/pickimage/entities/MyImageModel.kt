package g3.module.pickimage.entities

/**
 * One picked image: the folder it was listed under, a key "<folder>_<name>" and its file path.
 */
class MyImageModel(var idFolder: Int, var key: String, var pathImage: String?) {
    var isSelect: Boolean = false
}
