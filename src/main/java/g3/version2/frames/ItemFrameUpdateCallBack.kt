/*
 * Sends a timeline item's start and end frame indices to the frame controller under the sticker
 * id, redraws the photo controller and logs the values. It returns an Int so it fits the () -> Int
 * type that IndexFrameRangeChangeListener accepts.
 */
package g3.version2.frames

import android.util.Log
import g3.version2.text.CustomViewItemSticker
import g3.videoeditor.R
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.sticker.ItemSticker

class ItemFrameUpdateCallBack(
    private val frames: ManagerFrames,
    private val itemStickerParam: ItemSticker,
    private val itemFrameInTimeLine: CustomViewItemSticker
) : () -> Int {
    override fun invoke(): Int {
        // Indices are read on each call, so the copy kept by the range-change listener always
        // sends the current values.
        frames.mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerFrames.updateIndexFrame(
            itemStickerParam.itemStickerData.id,
            itemFrameInTimeLine.itemViewData.startIndexFrame,
            itemFrameInTimeLine.itemViewData.endIndexFrame
        )
        // The redraw is skipped silently if the timeline, its photo manager or its controller is
        // null.
        frames.mainEditorActivity.customTimelineVideo?.managerPhotos?.controllerPhotos?.refreshDraw()
        Log.d(
            frames.tag,
            "createItemFrame callBack AAAAAAA itemFrameInTimeLine.itemViewData.startIndexFrame = " + itemFrameInTimeLine.itemViewData.startIndexFrame
        )
        Log.d(
            frames.tag,
            "createItemFrame callBack AAAAAAA itemFrameInTimeLine.itemViewData.endIndexFrame = " + itemFrameInTimeLine.itemViewData.endIndexFrame
        )
        // The callback's result is Log.d's int return value, which IndexFrameRangeChangeListener
        // discards.
        return Log.d(
            frames.tag,
            "itemStickerParam.itemStickerData.id A = " + itemStickerParam.itemStickerData.id
        )
    }
}
