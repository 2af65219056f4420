/*
 * Routes the drawing of a sticker's combo text animation to one handler object. The single method
 * reads the combo type stored on the sticker's animation model. It then passes the whole sticker
 * to the matching DefineAnimTextCombo object, which does the actual drawing. Nothing is kept
 * between calls, so the type must be set on the model before the call, and a change takes effect
 * on the next call. A type with no branch draws nothing.
 */
package g3.version2.text.animsticker

import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboC006
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboDutchField
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboFlash
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboFlip
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboFold
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboLoading
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboM006
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboMap
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboProjector1
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboProjector2
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboProjector3
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboPulse
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboRainbow
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboRainbow1
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboRandomBounce
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboRetroMetro
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboRiverNights
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboRotate
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboRotateDefault
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboScrollBottomToTop
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboScrollLeftToRight
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboScrollRightToLeft
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboScrollTopToBottom
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboShake1
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboSpooky
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboSpringPastels
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboSwing
import g3.version2.text.animsticker.define.animcombo.DefineAnimTextComboWave
import g3.videoeditor.sticker.ItemSticker

/**
 * A stateless singleton, so it needs no setup or instance before use; its only job is choosing
 * which handler runs.
 */
object AnimTextCombo {
    /**
     * Returns nothing; any visible result comes from the chosen handler acting on the sticker
     * passed in. At most one handler runs per call. Adding a combo type therefore needs both a
     * handler object and a branch here, or the new type silently falls to the empty else.
     */
    fun drawAnimText(itemSticker: ItemSticker) {
        // The type is read through three nested properties on every call, so it reflects whatever
        // the model holds now. For example, if the model is switched from WAVE_COMBO to FLIP_COMBO
        // between two calls, the second call draws with DefineAnimTextComboFlip.
        when(itemSticker.itemStickerData.animTextModel.typeAnimTextCombo){
            // Branch order does not change the result: when runs only the branch equal to the
            // type, and no type is listed twice.
            TypeAnimTextCombo.PROJECTOR_1_COMBO-> {
                DefineAnimTextComboProjector1.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.RAINBOW_COMBO-> {
                DefineAnimTextComboRainbow.drawAnimText(itemSticker)
            }
            // RAINBOW_1_COMBO goes to its own handler, distinct from the one used for
            // RAINBOW_COMBO just above.
            TypeAnimTextCombo.RAINBOW_1_COMBO-> {
                DefineAnimTextComboRainbow1.drawAnimText(itemSticker)
            }
            // The projector types are not adjacent: PROJECTOR_1_COMBO is the first branch, while 2
            // and 3 sit here, each with its own handler.
            TypeAnimTextCombo.PROJECTOR_2_COMBO-> {
                DefineAnimTextComboProjector2.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.PROJECTOR_3_COMBO-> {
                DefineAnimTextComboProjector3.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.WAVE_COMBO-> {
                DefineAnimTextComboWave.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.ROTATE_COMBO-> {
                DefineAnimTextComboRotate.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.FOLD_COMBO-> {
                DefineAnimTextComboFold.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.RETRO_METRO_COMBO-> {
                DefineAnimTextComboRetroMetro.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.DUTCH_FIELD_COMBO-> {
                DefineAnimTextComboDutchField.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.RIVER_NIGHTS_COMBO-> {
                DefineAnimTextComboRiverNights.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.SPRING_PASTELS_COMBO-> {
                DefineAnimTextComboSpringPastels.drawAnimText(itemSticker)
            }
            // C006_COMBO and M006_COMBO each map to a handler of matching name; this dispatcher
            // relies only on that pairing.
            TypeAnimTextCombo.C006_COMBO-> {
                DefineAnimTextComboC006.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.M006_COMBO-> {
                DefineAnimTextComboM006.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.MAP_COMBO-> {
                DefineAnimTextComboMap.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.SPOOKY_COMBO-> {
                DefineAnimTextComboSpooky.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.RANDOM_BOUNCE_COMBO-> {
                DefineAnimTextComboRandomBounce.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.LOADING_COMBO-> {
                DefineAnimTextComboLoading.drawAnimText(itemSticker)
            }
            // The four scroll types differ here only in which handler they call. Any
            // direction-specific behaviour lives in those objects, not in this dispatcher.
            TypeAnimTextCombo.SCROLL_TOP_TO_BOTTOM_COMBO-> {
                DefineAnimTextComboScrollTopToBottom.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.SCROLL_BOTTOM_TO_TOP_COMBO-> {
                DefineAnimTextComboScrollBottomToTop.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.SCROLL_RIGHT_TO_LEFT_COMBO-> {
                DefineAnimTextComboScrollRightToLeft.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.SCROLL_LEFT_TO_RIGHT_COMBO-> {
                DefineAnimTextComboScrollLeftToRight.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.FLIP_COMBO-> {
                DefineAnimTextComboFlip.drawAnimText(itemSticker)
            }
            // ROTATE_DEFAULT_COMBO is dispatched separately from ROTATE_COMBO, to a different
            // handler object.
            TypeAnimTextCombo.ROTATE_DEFAULT_COMBO-> {
                DefineAnimTextComboRotateDefault.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.FLASH_COMBO-> {
                DefineAnimTextComboFlash.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.SHAKE_1_COMBO-> {
                DefineAnimTextComboShake1.drawAnimText(itemSticker)
            }
            TypeAnimTextCombo.SWING_COMBO-> {
                DefineAnimTextComboSwing.drawAnimText(itemSticker)
            }
            // Last listed type. Any other value reaches the empty else below, so the call returns
            // without drawing and without throwing.
            TypeAnimTextCombo.PULSE_COMBO-> {
                DefineAnimTextComboPulse.drawAnimText(itemSticker)
            }
            else -> {}
        }
    }
}
