/*
 * Finishes adding a text sticker by moving it down if it overlaps another item and reporting its
 * width, then passes the key read from the item's own view data to the success callback.
 */
package g3.version2.other

import g3.version2.text.CustomViewItemSticker

internal class AddItemTextStickerSuccess(
    private val manager: ManagerCustomViewItemInTimeLine,
    private val customViewItemTextSticker: CustomViewItemSticker,
    private val onAddSuccess: (Long) -> Unit
) : () -> Unit {
    override fun invoke() {
        manager.run {
            autoMoveBottomIfCollision(customViewItemTextSticker.itemViewData.keyInHasMap)
            onCallBackForGetMaxWidth.invoke(customViewItemTextSticker)
            onAddSuccess.invoke(customViewItemTextSticker.itemViewData.keyInHasMap)
        }
    }
}
