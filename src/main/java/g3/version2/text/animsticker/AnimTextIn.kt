/*
 * Routes the drawing of a sticker's in text animation to one handler object. Its single method
 * reads the in-animation type from the sticker's animation model and passes the whole sticker to
 * the matching DefineAnimTextIn object, which does the drawing. Nothing is stored between calls,
 * so the type on the model at call time decides the handler. A type with no branch draws nothing.
 */
package g3.version2.text.animsticker

import g3.version2.text.animsticker.define.animin.DefineAnimTextInBlur
import g3.version2.text.animsticker.define.animin.DefineAnimTextInBoing
import g3.version2.text.animsticker.define.animin.DefineAnimTextInBounceIn
import g3.version2.text.animsticker.define.animin.DefineAnimTextInClockWipe
import g3.version2.text.animsticker.define.animin.DefineAnimTextInFadeWipeDown
import g3.version2.text.animsticker.define.animin.DefineAnimTextInFadeWipeLeft
import g3.version2.text.animsticker.define.animin.DefineAnimTextInFadeWipeRight
import g3.version2.text.animsticker.define.animin.DefineAnimTextInFadeWipeUp
import g3.version2.text.animsticker.define.animin.DefineAnimTextInGrow
import g3.version2.text.animsticker.define.animin.DefineAnimTextInKaraoke
import g3.version2.text.animsticker.define.animin.DefineAnimTextInOpen
import g3.version2.text.animsticker.define.animin.DefineAnimTextInRollIn
import g3.version2.text.animsticker.define.animin.DefineAnimTextInSlideBottomToTop
import g3.version2.text.animsticker.define.animin.DefineAnimTextInSlideJudderUp
import g3.version2.text.animsticker.define.animin.DefineAnimTextInSlideLeftToRight
import g3.version2.text.animsticker.define.animin.DefineAnimTextInSlideRightToLeft
import g3.version2.text.animsticker.define.animin.DefineAnimTextInSlideTopToBottom
import g3.version2.text.animsticker.define.animin.DefineAnimTextInSpring
import g3.version2.text.animsticker.define.animin.DefineAnimTextInSunrise
import g3.version2.text.animsticker.define.animin.DefineAnimTextInTurnHorizontal
import g3.version2.text.animsticker.define.animin.DefineAnimTextInType1
import g3.version2.text.animsticker.define.animin.DefineAnimTextInWipeDown
import g3.version2.text.animsticker.define.animin.DefineAnimTextInWipeLeft
import g3.version2.text.animsticker.define.animin.DefineAnimTextInWipeRight
import g3.version2.text.animsticker.define.animin.DefineAnimTextInWipeUp
import g3.version2.text.animsticker.define.animin.DefineAnimTextInZoomIn
import g3.version2.text.animsticker.define.animin.DefineAnimTextInZoomOut
import g3.videoeditor.sticker.ItemSticker

/**
 * A stateless singleton shaped like AnimTextCombo, but keyed on typeAnimTextIn rather than
 * typeAnimTextCombo; the two read separate fields of the same animTextModel.
 */
object AnimTextIn {
    /**
     * Runs at most one handler per call and returns nothing. A new in type needs both a handler
     * object and a branch here; without the branch it reaches the empty else and is never drawn.
     */
    fun drawAnimText(itemSticker: ItemSticker) {
        // The type is read fresh from the model on each call. For example, setting it to GROW_IN
        // makes the next call use DefineAnimTextInGrow whatever type was used before.
        when(itemSticker.itemStickerData.animTextModel.typeAnimTextIn){
            // The four slide directions each have their own handler; this method passes the same
            // sticker to each and adds no direction logic itself.
            TypeAnimTextIn.SLIDE_LEFT_TO_RIGHT_IN -> {
                DefineAnimTextInSlideLeftToRight.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.SLIDE_RIGHT_TO_LEFT_IN -> {
                DefineAnimTextInSlideRightToLeft.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.SLIDE_BOTTOM_TO_TOP_IN -> {
                DefineAnimTextInSlideBottomToTop.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.SLIDE_TOP_TO_BOTTOM_IN -> {
                DefineAnimTextInSlideTopToBottom.drawAnimText(itemSticker)
            }
            // SLIDE_JUDDER_UP_IN has its own handler, separate from the plain
            // SLIDE_BOTTOM_TO_TOP_IN branch above.
            TypeAnimTextIn.SLIDE_JUDDER_UP_IN -> {
                DefineAnimTextInSlideJudderUp.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.CLOCK_WIPE_IN -> {
                DefineAnimTextInClockWipe.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.SUNRISE_IN -> {
                DefineAnimTextInSunrise.drawAnimText(itemSticker)
            }
            // The plain wipe types here and the fade wipe types below use separate handler
            // objects, one per direction, eight in total.
            TypeAnimTextIn.WIPE_LEFT_IN -> {
                DefineAnimTextInWipeLeft.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.WIPE_RIGHT_IN -> {
                DefineAnimTextInWipeRight.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.WIPE_UP_IN -> {
                DefineAnimTextInWipeUp.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.WIPE_DOWN_IN -> {
                DefineAnimTextInWipeDown.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.FADE_WIPE_LEFT_IN -> {
                DefineAnimTextInFadeWipeLeft.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.FADE_WIPE_RIGHT_IN -> {
                DefineAnimTextInFadeWipeRight.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.FADE_WIPE_UP_IN -> {
                DefineAnimTextInFadeWipeUp.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.FADE_WIPE_DOWN_IN -> {
                DefineAnimTextInFadeWipeDown.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.TYPE_1_IN -> {
                DefineAnimTextInType1.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.KARAOKE_IN -> {
                DefineAnimTextInKaraoke.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.GROW_IN -> {
                DefineAnimTextInGrow.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.TURN_HORIZONTAL_IN -> {
                DefineAnimTextInTurnHorizontal.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.OPEN_IN -> {
                DefineAnimTextInOpen.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.BOING_IN -> {
                DefineAnimTextInBoing.drawAnimText(itemSticker)
            }
            // Every type in this enum ends in _IN, so ZOOM_IN_IN and BOUNCE_IN_IN repeat it after
            // a name that already contains IN. Each still maps to exactly one handler.
            TypeAnimTextIn.ZOOM_IN_IN -> {
                DefineAnimTextInZoomIn.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.ZOOM_OUT_IN -> {
                DefineAnimTextInZoomOut.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.BLUR_IN -> {
                DefineAnimTextInBlur.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.BOUNCE_IN_IN -> {
                DefineAnimTextInBounceIn.drawAnimText(itemSticker)
            }
            TypeAnimTextIn.ROLL_IN_IN -> {
                DefineAnimTextInRollIn.drawAnimText(itemSticker)
            }
            // Last listed type. Any other value reaches the empty else below, so the call returns
            // without drawing and without throwing.
            TypeAnimTextIn.SPRING_IN -> {
                DefineAnimTextInSpring.drawAnimText(itemSticker)
            }
            else -> {

            }
        }
    }
}
