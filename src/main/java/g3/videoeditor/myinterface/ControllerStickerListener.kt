package g3.videoeditor.myinterface

/** Changes in the editor's sticker layer that its owner follows. */
interface ControllerStickerListener {
    fun onSortLayerChange(isAfterOrBefore: Boolean)
    fun onUnSelect()
    fun onAddItem(indexItem: Int)
    fun onDeleteItem(indexItem: Int, size: Int, idSticker: String)
    fun onMovedItem(indexStart: Int, indexEnd: Int)
    fun onEditText(indexItem: Int, text: String)
}
