package g3.module.pickimage.entities

import g3.videov2.module.medialoader.bean.PhotoItem

/**
 * A folder of the photo list: its name, cover path and photos.
 */
class MyPhotoFolderModel {
    var name: String? = null
    var cover: String? = null
    var items: MutableList<PhotoItem> = ArrayList()
}
