/*
 * For sticker types that show an image, sets the timeline item's icon on the UI thread to a square
 * 70% of the item height and fills it with the sticker's cover bitmap.
 */
package g3.version2.other

import android.widget.ImageView
import g3.version2.CustomViewItem
import g3.version2.text.CustomViewItemSticker
import g3.videoeditor.sticker.ItemSticker
import g3.videoeditor.sticker.TypeSticker

internal class AddItemStickerAction(
    private val typeSticker: TypeSticker,
    private val manager: ManagerCustomViewItemInTimeLine,
    private val customViewItemTextSticker: CustomViewItemSticker,
    private val itemSticker: ItemSticker
) : () -> Unit {
    override fun invoke() {
        // Any type other than these four skips the whole update.
        if (typeSticker == TypeSticker.FRAME ||
            typeSticker == TypeSticker.LIST_PHOTO ||
            typeSticker == TypeSticker.ONE_PHOTO ||
            typeSticker == TypeSticker.GIF
        ) {
            manager.run {
                // View changes must happen on the main thread, so the work is posted through the
                // activity.
                mainEditorActivity.runOnUiThread {
                    val layoutCustomShow =
                        customViewItemTextSticker.layoutCustomShow
                    val icon =
                        layoutCustomShow?.findViewById<ImageView>(butterknife.R.id.icon)
                    // Example: a heightItem of 100 gives (100 * 0.7f).toInt() = 70 for both width
                    // and height.
                    icon?.layoutParams?.width = (CustomViewItem.heightItem * 0.7f).toInt()
                    icon?.layoutParams?.height =
                        (CustomViewItem.heightItem * 0.7f).toInt()
                    // Without a cover bitmap the icon keeps whatever image it already had.
                    if (itemSticker.bitmapCover != null) {
                        icon?.setImageBitmap(itemSticker.bitmapCover)
                    }
                }
            }
        }
    }
}
