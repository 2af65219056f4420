/*
 * Adds a selection flag, initially false, to the media loader's photo folder.
 */
package g3.gifphoto.view.entities

import com.jiajunhui.xapp.medialoader.bean.PhotoFolder

class G3GifModuleListPhotovideogifMyPhotoFolderModel : PhotoFolder() {
    var isSelected: Boolean = false
}
