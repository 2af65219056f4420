/*
 * After a frame item is added under a key, finds it on the timeline and wires its range-change
 * hook to a done callback. It then runs that callback once and reports success.
 */
package g3.version2.frames

import g3.videoeditor.sticker.ItemSticker

class ItemFrameAddListener(
    private val frames: ManagerFrames,
    private val addSuccess: () -> Unit,
    private val itemStickerParam: ItemSticker
) : (Long) -> Unit {
    override operator fun invoke(keyInHasMap: Long) {
            // If the timeline manager is null or no item exists for the key, nothing runs and
            // addSuccess is never called.
            frames.managerCustomViewItemInTimeLine?.getItemSticker(keyInHasMap)?.let { itemFrameInTimeLine ->

                val callBack = ItemFrameDoneCallBack(frames, itemStickerParam, itemFrameInTimeLine)
                itemFrameInTimeLine.onCallBackForIndexFrameStartAndEndChange = ItemFrameDoneIndexListener(
                    callBack
                )
                callBack.invoke()
                addSuccess.invoke()
                
            }

    }
}
