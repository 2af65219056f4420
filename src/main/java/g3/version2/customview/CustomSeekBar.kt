/*
 * Draws a horizontal colour-picker bar and reports the colour under a draggable thumb. The
 * constructor reads the styled attributes and sizes the thumb and view height from the bar height.
 * onSizeChanged builds the gradient shader that paints the bar across its padded width.
 * onTouchEvent moves the thumb and calls the listeners, and onDraw clamps the thumb to the bar and
 * fills it with the colour that pickColor interpolates from the same seed array the gradient uses.
 * The thumb is drawn as an outer rounded rect in the border colour with an inner one inset over
 * it.
 */
package g3.version2.customview

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import g3.videoeditor.R
import kotlin.math.roundToInt

class CustomSeekBar : View {
    companion object {
        private const val DEFAULT_VALUE_THUMB_POS = 24f
    }

    /**
     * Gradient stops, ordered left to right; pickColor must stay in step with the shader, so both
     * read this array.
     */
    private var colorSeeds = intArrayOf(
        Color.parseColor("#000000"),
        Color.parseColor("#FF5252"),
        Color.parseColor("#FFEB3B"),
        Color.parseColor("#00C853"),
        Color.parseColor("#00B0FF"),
        Color.parseColor("#D500F9"),
        Color.parseColor("#8D6E63")
    )


    private val minThumbRadius = 16f

    private var canvasHeight = 60
    private var barHeight = 20
    private var rectf = RectF()
    private var rectPaint = Paint()
    private var thumbBorderPaint = Paint()
    private var thumbPaint = Paint()

    private var colorGradient: LinearGradient? = null

    private var thumbX = DEFAULT_VALUE_THUMB_POS
    private var thumbY = (canvasHeight / 2).toFloat()
    private var thumbBorder = 4f
    private var thumbRadius = minThumbRadius
    private var thumbBorderRadius = minThumbRadius + thumbBorder

    private var thumbBorderColor = Color.BLACK

    private var paddingStart = 30f
    private var paddingEnd = 30f

    private var barCornerRadius = 8f

    private var colorChangeListener: OnColorChangeListener? = null

    private var colorStopChangeListener: OnStopColorChangeListener? = null

    private var oldThumbRadius = thumbRadius
    private var oldThumbBorderRadius = thumbBorderRadius

    private val borderThumb = 3
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // Attributes are read by raw index from the CustomSeekBar styleable, so the indices must
        // match the order of its declared attributes.
        val a = context!!.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar)

        val colorId = a.getResourceId(2, 0)
        if (colorId != 0) colorSeeds = getColorsById(colorId)
        barCornerRadius = a.getDimension(3, 8f)
        barHeight = a.getDimension(0, 20f).toInt()
        thumbBorder = a.getDimension(4, 4f)
        thumbBorderColor = a.getColor(5, Color.BLACK)

        a.recycle()

        rectPaint.isAntiAlias = true

        thumbBorderPaint.isAntiAlias = true
        thumbBorderPaint.color = thumbBorderColor

        thumbPaint.isAntiAlias = true

        // The thumb radius is the larger of 16 and 1.2 × barHeight; with barHeight 20 it is 24,
        // the border radius is 28, canvasHeight is 84 and thumbY is 42.
        this.thumbRadius = if (1.2 * barHeight < minThumbRadius) minThumbRadius else (1.2 * barHeight).toFloat()
        this.thumbBorderRadius = thumbRadius + thumbBorder
        this.canvasHeight = (3 * thumbBorderRadius).toInt()
        this.thumbY = (canvasHeight / 2).toFloat()
        this.oldThumbRadius = this.thumbRadius
        this.oldThumbBorderRadius = thumbBorderRadius
    }

    private fun getColorsById(colorId: Int): IntArray {
        // The layout preview takes the string branch and parses each entry as a colour string; at
        // runtime, typed-array entries that cannot be read fall back to black.
        if (isInEditMode) {
            val colorStr = context.resources.getStringArray(colorId)
            val colors = IntArray(colorStr.size)
            for (k in colorStr.indices) {
                colors[k] = Color.parseColor(colorStr[k])
            }
            return colors
        } else {
            val typedArray = context.resources.obtainTypedArray(colorId)
            val colors = IntArray(typedArray.length())
            for (k in 0 until typedArray.length()) {
                colors[k] = typedArray.getColor(k, Color.BLACK)
            }
            typedArray.recycle()
            return colors
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val left = paddingStart
        val top = (canvasHeight / 2 - barHeight / 2).toFloat()
        val right = (width - paddingEnd).toFloat()
        val bottom = (canvasHeight / 2 + barHeight / 2).toFloat()
        rectf.set(left, top, right, bottom)
        canvas.drawRoundRect(rectf, barCornerRadius, barCornerRadius, rectPaint)

        // draw seekbar tumb
        if (thumbX < left) {
            thumbX = left
        } else if (thumbX > right) {
            thumbX = right
        }
        // The thumb is filled with the colour at its position, and getColor reads this paint, so
        // it reflects the last draw.
        val color = pickColor(thumbX, width)
        thumbPaint.color = color

        val thumbBound = RectF(
            thumbX - barHeight / 2,
            thumbY + barHeight,
            thumbX + barHeight / 2,
            thumbY - barHeight
        )
        // Insetting by borderThumb on each side leaves a 3-pixel ring of the outer rect showing as
        // the border.
        val thumbBoundC = RectF(
            thumbX - barHeight / 2 + borderThumb,
            thumbY + barHeight - borderThumb,
            thumbX + barHeight / 2 - borderThumb,
            thumbY - barHeight + borderThumb
        )

        canvas.drawRoundRect(thumbBound, 25f, 25f, thumbBorderPaint)
        canvas.drawRoundRect(thumbBoundC, 25f, 25f, thumbPaint)
    }

    /**
     * Maps x to a fraction of the padded bar, then blends the two neighbouring seeds. With padding
     * 30 + 30 and width 660, x = 180 gives 150/600 = 0.25; with 7 seeds p = 1.5, so i = 1 and the
     * result is halfway between seeds 1 and 2.
     */
    private fun pickColor(x: Float, length: Int): Int {
        val left = paddingStart
        val totalPadding = left + paddingEnd
        val dis = x - left
        val bar_width = length - totalPadding
        val percent = dis / bar_width
        // Returning the end seeds here keeps i + 1 within the array for every fraction that
        // reaches the blend.
        if (percent <= 0) return colorSeeds[0]
        if (percent >= 1) return colorSeeds[colorSeeds.size - 1]

        var p = (colorSeeds.size - 1) * percent
        var i = p.toInt()
        p -= i.toFloat()

        val c0 = colorSeeds[i]
        val c1 = colorSeeds[i + 1]

        val r = mix(Color.red(c0), Color.red(c1), p)
        val g = mix(Color.green(c0), Color.green(c1), p)
        val b = mix(Color.blue(c0), Color.blue(c1), p)

        return Color.rgb(r, g, b)
    }

    private fun mix(start: Int, end: Int, percent: Float): Int {
        // Linear blend of one channel, rounded; start 0, end 255 and percent 0.5 give 128.
        return start + (percent * (end - start)).roundToInt()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient spans the padded bar, so it is rebuilt on every size change.
        colorGradient = LinearGradient(paddingStart, 0f, w - paddingEnd, 0f, colorSeeds, null, Shader.TileMode.CLAMP)
        rectPaint.shader = colorGradient
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(widthMeasureSpec, canvasHeight)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {}
            MotionEvent.ACTION_MOVE -> {
                // Stops an enclosing scrolling parent from taking over the drag once the finger
                // moves.
                parent.requestDisallowInterceptTouchEvent(true)
                thumbX = event.x
                invalidate()
                colorChangeListener?.onColorChangeListener(pickColor(thumbX, width))
            }
            MotionEvent.ACTION_UP -> {
                thumbBorderRadius = oldThumbBorderRadius
                thumbRadius = oldThumbRadius

                colorStopChangeListener?.onStopColorChangeListener(pickColor(thumbX, width))
                invalidate()
            }
        }
        return true
    }

    fun setOnColorChangeListener(colorChangeListener: OnColorChangeListener) {
        this.colorChangeListener = colorChangeListener
    }

    fun setOnStopChangeListener(colorChangeListener: OnStopColorChangeListener) {
        this.colorStopChangeListener = colorChangeListener
    }

    fun getColor() = thumbPaint.color


    fun interface OnColorChangeListener {
        fun onColorChangeListener(color: Int)
    }

    fun interface OnStopColorChangeListener {
        fun onStopColorChangeListener(color: Int)
    }

    fun resetToDefault() {
        // The default position of 24 lies left of the 30-pixel start padding, so onDraw pins it to
        // the bar start, and getDefaultColor then returns the first seed.
        thumbX = DEFAULT_VALUE_THUMB_POS
        invalidate()
    }

    fun getDefaultColor() = pickColor(thumbX, width)
}
