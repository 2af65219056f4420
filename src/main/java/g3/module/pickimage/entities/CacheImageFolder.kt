package g3.module.pickimage.entities

/**
 * The folder last opened in the picker, kept in Hawk under "LIST_IMAGE".
 */
class CacheImageFolder(
    var mNameFolder: String?,
    var mPosFolder: Int,
    var mListImageCache: ArrayList<MyImageModel>
)
