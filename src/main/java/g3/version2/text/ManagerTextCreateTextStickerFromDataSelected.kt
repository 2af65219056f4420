/*
 * Takes a timeline item id, finds its sticker item and copies that item's start and end frames
 * onto the canvas text sticker. It then marks the item selected and redraws the photos. The same
 * sync runs again each time the item's frame range changes. addSuccess runs once, after the first
 * sync. If the manager or the item is missing, nothing runs, including addSuccess.
 */
package g3.version2.text

import g3.videoeditor.R
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.sticker.ItemSticker

internal class CreateTextStickerFromDataSelected(
    private val text: ManagerText,
    private val addSuccess: () -> Unit,
    private val sticker: ItemSticker,
) : (Long) -> Unit {
    override fun invoke(id: Long) {
        (text.managerCustomViewItemInTimeLine?.getItemSticker(id))?.also {
            val onIndexFrameUpdate = {
                text.mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.updateIndexFrame(
                    sticker.itemStickerData.id,
                    it.itemViewData.startIndexFrame,
                    it.itemViewData.endIndexFrame,
                )
                it.onItemIsSelected(it.itemViewData.keyInHasMap)

                text.mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
            }

            // Both new frame values are ignored because the sync reads them back from
            // itemViewData.
            it.onCallBackForIndexFrameStartAndEndChange = { _, _ ->
                    onIndexFrameUpdate()
                }

            onIndexFrameUpdate()

            addSuccess()
        }
    }
}
