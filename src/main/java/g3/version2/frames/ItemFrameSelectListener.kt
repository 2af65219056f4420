/*
 * When a frame item is selected by key, binds its range-change hook to an update callback and
 * syncs its indices once. It then marks the item selected, tells the frame controller which
 * sticker is selected, scrolls the timeline near its start and redraws the editor.
 */
package g3.version2.frames

import g3.videoeditor.R
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.sticker.ItemSticker

class ItemFrameSelectListener(private val frames: ManagerFrames, private val itemStickerParam: ItemSticker) : (Long) -> Unit {
    override operator fun invoke(keyInHasMap: Long) {
        // A null timeline manager or an unknown key skips everything, including selection,
        // scrolling and redraw.
        frames.managerCustomViewItemInTimeLine?.getItemSticker(keyInHasMap)?.let { itemFrameInTimeLine ->

            // Keep the controller's frame range in sync whenever the item's start or end index changes
            val callBack = ItemFrameUpdateCallBack(frames, itemStickerParam, itemFrameInTimeLine)
            itemFrameInTimeLine.onCallBackForIndexFrameStartAndEndChange = IndexFrameRangeChangeListener(
                callBack, frames
            )
            // Runs once now so the controller matches the item before any range change occurs.
            callBack.invoke()

            itemFrameInTimeLine.onItemIsSelected.invoke(keyInHasMap)
            frames.mainEditorActivity.findViewById<CustomViewMain>(R.id.customViewMain).controllerFrames.setIndexStickerSelected(itemFrameInTimeLine.idSticker)
            // Scrolls to one past startIndexFrame; for example, a start index of 0 scrolls to
            // frame 1.
            frames.mainEditorActivity.customTimelineVideo?.autoScrollToIndexFrame(itemFrameInTimeLine.itemViewData.startIndexFrame + 1)
            frames.mainEditorActivity.refreshDraw()

        }
    }

}
