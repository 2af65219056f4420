/*
 * Draws the loading bar as a rounded track and a fill over it, sized by a float percentage.
 * setPercentage clamps the value and requests a redraw, and onDraw reads it.
 */
package g3.videov2.module.uihome.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The loading bar of the start screen, filled to the percentage set (0..100).
 */
class EntryProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    var percentage = 0f
        private set
    private val paintBack = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#3A3F5C") }
    private val paintFill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFB300") }
    private val rect = RectF()

    fun setPercentage(percent: Float) {
        // The float clamp keeps fractions: 42.5 stays 42.5 and 120 becomes 100.
        percentage = percent.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A radius of half the height rounds both ends.
        val r = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, r, r, paintBack)
        // Width 400 at 42.5 percent fills 170 pixels.
        rect.set(0f, 0f, width * percentage / 100f, height.toFloat())
        canvas.drawRoundRect(rect, r, r, paintFill)
    }
}
