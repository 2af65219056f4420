/*
 * Finishes adding a sticker item by moving it down if it overlaps another item and reporting its
 * width, then passes the constructor-supplied keyHasMap, not the item's own key, to the success
 * callback.
 */
package g3.version2.other

import g3.version2.text.CustomViewItemSticker

internal class AddItemStickerSuccess(
    private val manager: ManagerCustomViewItemInTimeLine,
    private val customViewItemTextSticker: CustomViewItemSticker,
    private val onAddSuccess: (Long) -> Unit,
    private val keyHasMap: Long
) : () -> Unit {
    override fun invoke() {
        manager.run {
            this.autoMoveBottomIfCollision(
                customViewItemTextSticker.itemViewData.keyInHasMap
            )
            onCallBackForGetMaxWidth.invoke(customViewItemTextSticker)
            onAddSuccess.invoke(keyHasMap)
        }
    }
}
