/*
 * Groups a folder's name and path with the GIF entries in it. The list starts empty.
 */
package g3.gifphoto.view.entities

import java.util.ArrayList

class G3GifModuleListPhotovideogifMyFolderGifModel {
    var nameFolderContainerGif: String? = null
    var pathFolderContainerGif: String? = null
    var listGifInFolderG3GifModuleListPhotovideogif = ArrayList<G3GifModuleListPhotovideogifMyGifModel>()
}
