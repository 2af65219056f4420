/*
 * Helpers for animated text: measuring a string's drawn width with a TextPaint, and wiping a
 * canvas to fully transparent pixels.
 */
package g3.version2.text.animsticker.define.common

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.TextPaint

object AnimTextUtil {
    fun getWidthLetter(letter: String, textPaint: TextPaint): Float {
        val widths = FloatArray(letter.length)
        textPaint.getTextWidths(letter, 0, letter.length, widths)
        var textWidth = 0f
        for (i in widths) {
            textWidth += i
        }
        // Only a lone space is measured with measureText; any other string keeps the summed glyph
        // widths.
        if (letter == " ") {
            textWidth =
                textPaint.measureText(letter, 0, letter.length)
        }

        return textWidth
    }


    fun clearCanvas(canvasAnim: Canvas?) {
        // A null canvas is ignored; CLEAR mode erases every pixel.
        if (canvasAnim != null) canvasAnim.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }
}
