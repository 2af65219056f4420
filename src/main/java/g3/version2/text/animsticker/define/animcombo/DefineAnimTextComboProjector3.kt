package g3.version2.text.animsticker.define.animcombo

import android.graphics.Color
import android.graphics.LightingColorFilter

import g3.version2.text.animsticker.define.common.AnimTextDraw
import g3.videoeditor.sticker.ItemSticker

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

/**
 * Combo animation, repeated every cycle: the text flickers in brightness like an old projector.
 */
object DefineAnimTextComboProjector3 {
    fun drawAnimText(itemSticker: ItemSticker) {
        val p = AnimTextDraw.progressCombo(itemSticker)
        val light = (160 + 95 * abs(sin(p * 4f * PI.toFloat()))).toInt()
        AnimTextDraw.drawText(itemSticker, colorFilter = LightingColorFilter(Color.rgb(light, light, light), 0))
    }
}
