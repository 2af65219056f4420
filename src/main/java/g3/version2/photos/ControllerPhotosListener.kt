package g3.version2.photos

/**
 * Told when ControllerPhotos has decoded the clips (a new list or clips added to it) and when it
 * has duplicated one.
 */
interface ControllerPhotosListener {
    fun onLoadListPhotosCompleted(listItemPhoto: ArrayList<ItemPhoto>, isAddMore: Boolean, indexNeedAddParam: Int)
    fun onDuplicateItemPhoto(itemPhotoNew: ItemPhoto, indexItemAddPhoto: Int)
}
