package g3.version2.text.animsticker

import g3.videoeditor.sticker.ItemSticker

/**
 * Chooses which text animation draws a frame of a text sticker: the combo while its range runs,
 * else the In animation over its range, else the Out animation over its range.
 */
object ManagerAnimText {

    /** Returns true when an animation drew the text of this frame, false when the plain text is wanted. */
    fun drawAnimText(itemSticker: ItemSticker, indexFrame: Int): Boolean {
        val model = itemSticker.itemStickerData.animTextModel
        if (model.typeAnimTextCombo != null && model.typeAnimTextCombo != TypeAnimTextCombo.NONE &&
            indexFrame in model.startIndexFrameCombo until model.endIndexFrameCombo
        ) {
            AnimTextCombo.drawAnimText(itemSticker)
            return true
        }
        if (model.typeAnimTextIn != null && model.typeAnimTextIn != TypeAnimTextIn.NONE_IN &&
            indexFrame in model.startIndexFrameIn until model.endIndexFrameIn
        ) {
            AnimTextIn.drawAnimText(itemSticker)
            return true
        }
        if (model.typeAnimTextOut != null && model.typeAnimTextOut != TypeAnimTextOut.NONE_OUT &&
            indexFrame in model.startIndexFrameOut..model.endIndexFrameOut
        ) {
            AnimTextOut.drawAnimText(itemSticker)
            return true
        }
        return false
    }
}
