/*
 * Immutable pair of a saved image path and its position.
 */
package g3.gifphoto.view.entities

data class G3GifModuleListPhotovideogifImageSaveModel(val path: String, val position: Int)
