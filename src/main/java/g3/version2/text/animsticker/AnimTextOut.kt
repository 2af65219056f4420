/*
 * Routes the out-animation drawing of one sticker to a handler chosen by the typeAnimTextOut value
 * in its itemStickerData.animTextModel. Each listed constant maps to exactly one handler object.
 * The whole ItemSticker is passed through unchanged, so any frame range, ease or percent a handler
 * uses has to come from that sticker. Nothing is returned and no state is kept here, so calling
 * drawAnimText again just repeats the dispatch for the sticker's current type.
 */
package g3.version2.text.animsticker

import g3.version2.text.animsticker.define.animout.DefineAnimTextOutBoing
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutClockWipe
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutExpand
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutFadeOut
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutFadeWipeDown
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutFadeWipeLeft
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutFadeWipeRight
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutFadeWipeUp
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutGrow
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutHorizontalClose
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutRollOut
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutSlideBottom
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutSlideLeft
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutSlideRight
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutSlideTop
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutSpinOut1
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutSpring
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutSunset
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutTurnHorizontal
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutType1
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutType2
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutType3
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutWipeDown
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutWipeLeft
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutWipeRight
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutZoomIn
import g3.version2.text.animsticker.define.animout.DefineAnimTextOutZoomOut
import g3.version2.text.animsticker.define.animout.DefineTextAnimOutWipeUp
import g3.videoeditor.sticker.ItemSticker

object AnimTextOut {
    /**
     * The type is read once per call, so changing typeAnimTextOut between frames switches handlers
     * on the next call, with no reset step here.
     */
    fun drawAnimText(itemSticker: ItemSticker) {
        // typeAnimTextOut is nullable. Null, NONE_OUT and any constant without a branch below all
        // fall to the empty else, so the sticker gets no out-animation drawing from this method.
        when (itemSticker.itemStickerData.animTextModel.typeAnimTextOut) {
            // The four SLIDE_* branches differ only in which object they call. No direction
            // argument is passed, so the direction is set by the choice of object alone.
            TypeAnimTextOut.SLIDE_LEFT_OUT -> {
                DefineAnimTextOutSlideLeft.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.SLIDE_RIGHT_OUT -> {
                DefineAnimTextOutSlideRight.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.SLIDE_TOP_OUT -> {
                DefineAnimTextOutSlideTop.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.SLIDE_BOTTOM_OUT -> {
                DefineAnimTextOutSlideBottom.drawAnimText(
                    itemSticker
                )
            }

            // TYPE1 to TYPE3 map one-to-one onto DefineAnimTextOutType1 to Type3 by the digit in
            // the name.
            TypeAnimTextOut.TYPE1_OUT -> {
                DefineAnimTextOutType1.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.TYPE2_OUT -> {
                DefineAnimTextOutType2.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.TYPE3_OUT -> {
                DefineAnimTextOutType3.drawAnimText(
                    itemSticker
                )
            }

            // ZOOM_IN_OUT and ZOOM_OUT_OUT put the zoom direction before the _OUT suffix that
            // every constant here carries. They call different objects, and swapping them would
            // change which handler runs.
            TypeAnimTextOut.ZOOM_IN_OUT -> {
                DefineAnimTextOutZoomIn.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.ZOOM_OUT_OUT -> {
                DefineAnimTextOutZoomOut.drawAnimText(
                    itemSticker
                )
            }

            // SPIN_OUT_1_OUT calls DefineAnimTextOutSpinOut1; the number sits before the suffix in
            // the constant and at the end of the object name.
            TypeAnimTextOut.SPIN_OUT_1_OUT -> {
                DefineAnimTextOutSpinOut1.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.GROW_OUT -> {
                DefineAnimTextOutGrow.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.EXPAND_OUT -> {
                DefineAnimTextOutExpand.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.SPRING_OUT -> {
                DefineAnimTextOutSpring.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.HORIZONTAL_CLOSE_OUT -> {
                DefineAnimTextOutHorizontalClose.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.ROLL_OUT_OUT -> {
                DefineAnimTextOutRollOut.drawAnimText(
                    itemSticker
                )
            }

            // Like the rest, this branch calls its handler directly with no try block, so any
            // exception thrown inside a handler propagates out of drawAnimText.
            TypeAnimTextOut.TURN_HORIZONTAL_OUT -> {
                DefineAnimTextOutTurnHorizontal.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.CLOCK_WIPE_OUT -> {
                DefineAnimTextOutClockWipe.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.BOING_OUT -> {
                DefineAnimTextOutBoing.drawAnimText(
                    itemSticker
                )
            }

            // FADE_OUT_OUT is likewise a fade plus the common _OUT suffix, handled by
            // DefineAnimTextOutFadeOut.
            TypeAnimTextOut.FADE_OUT_OUT -> {
                DefineAnimTextOutFadeOut.drawAnimText(
                    itemSticker
                )
            }

            // Plain WIPE_* and FADE_WIPE_* constants with the same direction still go to different
            // objects; this method does not share a handler between them.
            TypeAnimTextOut.WIPE_DOWN_OUT -> {
                DefineAnimTextOutWipeDown.drawAnimText(
                    itemSticker
                )
            }

            // This branch calls DefineTextAnimOutWipeUp, whose name puts Text before Anim unlike
            // every other handler here, so a search for the DefineAnimTextOut prefix will not find
            // it.
            TypeAnimTextOut.WIPE_UP_OUT -> {
                DefineTextAnimOutWipeUp.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.WIPE_RIGHT_OUT -> {
                DefineAnimTextOutWipeRight.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.WIPE_LEFT_OUT -> {
                DefineAnimTextOutWipeLeft.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.FADE_WIPE_UP_OUT -> {
                DefineAnimTextOutFadeWipeUp.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.FADE_WIPE_DOWN_OUT -> {
                DefineAnimTextOutFadeWipeDown.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.FADE_WIPE_RIGHT_OUT -> {
                DefineAnimTextOutFadeWipeRight.drawAnimText(
                    itemSticker
                )
            }

            TypeAnimTextOut.FADE_WIPE_LEFT_OUT -> {
                DefineAnimTextOutFadeWipeLeft.drawAnimText(
                    itemSticker
                )
            }
            // SUNSET_OUT is the last branch; a new TypeAnimTextOut constant draws nothing until a
            // branch for it is added above the else.
            TypeAnimTextOut.SUNSET_OUT -> {
                DefineAnimTextOutSunset.drawAnimText(
                    itemSticker
                )
            }

            else -> {

            }
        }
    }

}
