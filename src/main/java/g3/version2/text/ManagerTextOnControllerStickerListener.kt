package g3.version2.text

import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myinterface.ControllerStickerListener

/**
 * Keeps the text lane of the timeline in step with the text stickers on the preview: a deleted
 * sticker leaves the lane, a moved one is marked there, and a double-tapped one opens for editing.
 */
internal class OnControllerStickerListener(
    private val mainEditorActivity: MainEditorActivity,
    private val text: ManagerText
) : ControllerStickerListener {
    override fun onSortLayerChange(isAfterOrBefore: Boolean) {
        mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).updateListSortLayerSticker(isAfterOrBefore)
    }

    override fun onUnSelect() {
        mainEditorActivity.managerViewBorderOfItemInTimeLine?.hide()
    }

    override fun onAddItem(indexItem: Int) {
    }

    override fun onDeleteItem(indexItem: Int, size: Int, idSticker: String) {
        text.managerCustomViewItemInTimeLine?.deleteItemWithID(idSticker)
    }

    override fun onMovedItem(indexStart: Int, indexEnd: Int) {
        mainEditorActivity.runOnUiThread {
            val itemSticker = mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain)
                .controllerTextSticker.getItemStickerWithIndex(indexEnd)
            if (itemSticker != null) {
                text.managerCustomViewItemInTimeLine?.showLayoutMaskItemSticker(itemSticker.itemStickerData.id)
            }
        }
    }

    override fun onEditText(indexItem: Int, text: String) {
        this.text.showEditText(text)
    }
}
