/*
 * Paints a dim veil over the whole view and erases a rounded hole at the rect from setRect.
 * start() animates the hole's scale from 1.2 down to 1, and setSize gives the size that this scale
 * grows from. No hole is drawn until setSize has received positive width and height.
 */
package g3.version2.tutorial

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The tutorial's dimmed screen with a clear hole over the control being explained; start()
 * pulses the hole once so the eye goes to it.
 */
class SpotlightView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paintDim = Paint().apply { color = Color.parseColor("#B3000000") }
    private val paintHole = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    private val rectHole = RectF()
    private var widthHole = 0
    private var heightHole = 0
    private var scaleHole = 1f

    init {
        // A software layer lets the CLEAR paint erase the dim inside the view's own layer, which
        // leaves a see-through hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * Does not invalidate, so the new size shows on the next draw; sizes of 0 switch the hole off.
     */
    fun setSize(width: Int, height: Int) {
        widthHole = width
        heightHole = height
    }

    fun setRect(rect: Rect) {
        rectHole.set(rect)
        invalidate()
    }

    fun start() {
        ValueAnimator.ofFloat(1.2f, 1f).apply {
            duration = 400
            addUpdateListener {
                scaleHole = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paintDim)
        if (widthHole > 0 && heightHole > 0) {
            // Grows the hole by half its extra size on each side: widthHole 200 at scale 1.2 gives
            // dx = 20.
            val dx = widthHole * (scaleHole - 1f) / 2f
            val dy = heightHole * (scaleHole - 1f) / 2f
            canvas.drawRoundRect(
                rectHole.left - dx, rectHole.top - dy, rectHole.right + dx, rectHole.bottom + dy,
                16f, 16f, paintHole
            )
        }
    }
}
