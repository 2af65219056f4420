/*
 * Takes a timeline item id and keeps the canvas text sticker's frame range in step with that
 * item's range. It then selects the item in the timeline and in the text sticker controller,
 * scrolls the timeline to its start frame, redraws and calls onDone. Selection happens once here,
 * not on every range change, so later edge drags only resync frames and redraw photos.
 */
package g3.version2.text

import g3.videoeditor.R
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.sticker.ItemSticker

internal class CreateTextStickerSelected(private val text: ManagerText, private val onDone: () -> Unit, private val sticker: ItemSticker) : (Long) -> Unit {
    override fun invoke(id: Long) {
        (text.managerCustomViewItemInTimeLine?.getItemSticker(id))?.also {
            val onIndexFrameUpdate = {
                text.mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.updateIndexFrame(
                    sticker.itemStickerData.id,
                    it.itemViewData.startIndexFrame,
                    it.itemViewData.endIndexFrame,
                )
                text.mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
            }

            it.onCallBackForIndexFrameStartAndEndChange = { _, _ ->
                    onIndexFrameUpdate()
                }
            onIndexFrameUpdate()


            it.onItemIsSelected(it.itemViewData.keyInHasMap)
            text.mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerTextSticker.setIndexStickerSelected(it.idSticker)

            text.mainEditorActivity.customTimelineVideo?.autoScrollToIndexFrame(it.itemViewData.startIndexFrame)

            text.mainEditorActivity.refreshDraw()
            // onDone runs only when the item was found; if the id matches no item, every step is
            // skipped, including this one.
            onDone()
        }
    }
}
