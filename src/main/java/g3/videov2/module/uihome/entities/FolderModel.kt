/*
 * Holds a folder's display name and absolute path as mutable properties.
 */
package g3.videov2.module.uihome.entities

class FolderModel(name: String, absolutePath: String) {
    var folderName = name
    var folderPath: String = absolutePath
}
