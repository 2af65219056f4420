package g3.gifphoto.view.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Trim bar over the video thumbnails: a start and an end handle dragged along the width. Times
 * are whole seconds of the duration given to setDuration.
 */
class G3GifModuleListPhotovideogifCustomTimeLineTrimView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    fun interface OnTrimTimeLineListener {
        fun onTrimTimeLine(timeStart: Int, timeEnd: Int)
    }

    interface OnSetTimeOfStickerListener {
        fun onChangeStart(seconds: Float)
        fun onChangeEnd(seconds: Float)
    }

    private var duration = 0
    private var startX = 0f
    private var endX = -1f
    private var touchStart = true
    private var onTrimListener: OnTrimTimeLineListener? = null
    private var onSetTimeListener: OnSetTimeOfStickerListener? = null
    private val handleWidth = 12f * resources.displayMetrics.density
    private val paintHandle = Paint().apply { color = Color.WHITE }
    private val paintDim = Paint().apply { color = Color.parseColor("#99000000") }
    private val paintBorder = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2f * resources.displayMetrics.density
    }

    fun setOnTrimListener(listener: OnTrimTimeLineListener) {
        onTrimListener = listener
    }

    fun setOnSetTimeOfStickerListener(listener: OnSetTimeOfStickerListener) {
        onSetTimeListener = listener
    }

    fun setDuration(duration: Int) {
        this.duration = duration
        startX = 0f
        endX = -1f
        invalidate()
    }

    private fun trackWidth(): Float = (width - 2 * handleWidth).coerceAtLeast(1f)

    private fun end(): Float = if (endX < 0) trackWidth() else endX

    fun getTimeStart(): Int = Math.round(startX / trackWidth() * duration)

    fun getTimeEnd(): Int = if (endX < 0) duration else Math.round(end() / trackWidth() * duration)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val s = startX + handleWidth
        val e = end() + handleWidth
        canvas.drawRect(0f, 0f, s, height.toFloat(), paintDim)
        canvas.drawRect(e, 0f, width.toFloat(), height.toFloat(), paintDim)
        canvas.drawRect(s - handleWidth, 0f, s, height.toFloat(), paintHandle)
        canvas.drawRect(e, 0f, e + handleWidth, height.toFloat(), paintHandle)
        canvas.drawRect(s, 0f, e, height.toFloat(), paintBorder)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x - handleWidth
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                touchStart = Math.abs(x - startX) <= Math.abs(x - end())
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // one second at least stays between the handles
                val minGap = if (duration > 0) trackWidth() / duration else 0f
                if (touchStart) {
                    startX = x.coerceIn(0f, end() - minGap)
                    onSetTimeListener?.onChangeStart(getTimeStart().toFloat())
                } else {
                    endX = x.coerceIn(startX + minGap, trackWidth())
                    onSetTimeListener?.onChangeEnd(getTimeEnd().toFloat())
                }
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                onTrimListener?.onTrimTimeLine(getTimeStart(), getTimeEnd())
            }
        }
        return true
    }
}
