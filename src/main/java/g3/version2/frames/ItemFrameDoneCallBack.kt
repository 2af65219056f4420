/*
 * Pushes a timeline item's current start and end frame indices to the main view's frame controller
 * under the sticker id. It then marks the item selected and redraws the photo controller.
 */
package g3.version2.frames

import g3.version2.text.CustomViewItemSticker
import g3.videoeditor.R
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.sticker.ItemSticker

class ItemFrameDoneCallBack(
    private val frames: ManagerFrames,
    private val itemStickerParam: ItemSticker,
    private val itemFrameInTimeLine: CustomViewItemSticker
) : () -> Unit {
    override fun invoke() {
        // Indices are read at invoke time, so each call after a range change sends the item's
        // latest values.
        frames.mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerFrames.updateIndexFrame(
            itemStickerParam.itemStickerData.id,
            itemFrameInTimeLine.itemViewData.startIndexFrame,
            itemFrameInTimeLine.itemViewData.endIndexFrame
        )
        // Selection uses the item's own map key rather than a key passed in.
        itemFrameInTimeLine.onItemIsSelected.invoke(itemFrameInTimeLine.itemViewData.keyInHasMap)
        frames.mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
    }
}
