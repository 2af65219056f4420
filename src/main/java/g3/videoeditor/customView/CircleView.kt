/*
 * Draws one anti-aliased filled circle centered in the view's padded content area. Its color
 * defaults to white and can be changed at runtime.
 */
package g3.videoeditor.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class CircleView : View {

    companion object {
        private const val DEFAULT_CIRCLE_COLOR = Color.WHITE
    }

    private var circleColor = DEFAULT_CIRCLE_COLOR
    private var paint: Paint? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    fun setCircleColor(color: Int) {
        circleColor = color
        // invalidate schedules a redraw so the new color appears.
        invalidate()
    }

    fun getCircleColor(): Int {
        return circleColor
    }

    /**
     * The Paint is created once and recolored in each onDraw instead of being allocated for every
     * frame.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        paint = Paint().apply {
            isAntiAlias = true
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = width
        val height = height
        val paddingLeft = paddingLeft
        val paddingRight = paddingRight
        val paddingTop = paddingTop
        val paddingBottom = paddingBottom
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        // The radius is half the smaller content side, so the circle fits both dimensions, and
        // integer division truncates. For example, a 100x60 view with padding 10 on every side has
        // 80x40 content, radius 20 and center (50,30).
        val radius = contentWidth.coerceAtMost(contentHeight) / 2
        val centerX = paddingLeft + contentWidth / 2
        val centerY = paddingTop + contentHeight / 2
        paint?.color = circleColor
        canvas.drawCircle(
            centerX.toFloat(),
            centerY.toFloat(),
            radius.toFloat(),
            paint!!
        )
    }


}
